package examples;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.BundlerApiUtils;
import org.sonatype.nexus.repository.rubygems.internal.GemsUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsCommonUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsComponentMaintenanceImpl;
import org.sonatype.nexus.repository.rubygems.internal.SpecsIndexUtils;
import org.sonatype.nexus.repository.rubygems.marshal.BundlerDependency;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.TempBlob;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * RubyGems (034, 035): plays the host for a gem given as its YAML gemspec or as a .gem. Packs the gem, parses and
 * marshals its specification, stores it and a next version in a hosted repository with the specs indexes and the
 * Bundler API data, then deletes a component and an asset through the delete maintenance.
 */
public class RubygemsExample
{
  private interface Work<T>
  {
    T run(StorageTx tx, Bucket bucket) throws IOException;
  }

  private static final Path OUT = Paths.get("target", "rubygems-example");

  private static final Pattern VERSION =
      Pattern.compile("(?m)^(version: !ruby/object:Gem::Version\\s+version: )['\"]?([^'\"\\s]+)['\"]?$");

  private Repository repository;

  private final RubygemsComponentMaintenanceImpl maintenance = new RubygemsComponentMaintenanceImpl();

  public static void main(final String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: RubygemsExample <gemspec.yaml | file.gem>");
      System.exit(2);
    }
    new RubygemsExample().run(Paths.get(args[0]));
  }

  private void run(final Path input) throws Exception {
    Files.createDirectories(OUT);
    String yaml = input.toString().endsWith(".gem") ? metadataOf(Files.readAllBytes(input))
        : new String(Files.readAllBytes(input), StandardCharsets.UTF_8);

    System.out.println("== 1 pack");
    byte[] gem = input.toString().endsWith(".gem") ? Files.readAllBytes(input) : pack(yaml);
    GemSpecification spec = GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(gem));
    Path gemFile = OUT.resolve(spec.getCoordinate().gemPath().substring("gems/".length()));
    Files.write(gemFile, gem);
    System.out.println(gemFile);

    System.out.println("== 2 parse and marshal");
    System.out.println(spec.getName() + " " + spec.getVersion() + " " + spec.getGemPlatform());
    System.out.println("summary: " + spec.getSummary());
    for (BundlerDependency dependency : spec.getBundlerDependencies()) {
      System.out.println("runtime: " + dependency);
    }
    System.out.println("ruby " + spec.getRequiredRubyVersion().display());
    Path gemspecFile = OUT.resolve(spec.getCoordinate().gemspecPath().substring("quick/Marshal.4.8/".length()));
    try (OutputStream out = new DeflaterOutputStream(Files.newOutputStream(gemspecFile))) {
      out.write(Marshal.dumpAsBytes(spec));
    }
    try (InputStream in = new InflaterInputStream(Files.newInputStream(gemspecFile))) {
      GemSpecification loaded = (GemSpecification) Marshal.load(in.readAllBytes());
      System.out.println(gemspecFile + " reads back as " + loaded.getName() + " " + loaded.getVersion());
    }

    System.out.println("== 3 store");
    repository = hostedRepository();
    String nextVersion = next(spec.getVersion().getVersion());
    store(gem);
    Component next = store(pack(withVersion(yaml, nextVersion)));
    printRepository(spec.getName());
    String specsPath = spec.getVersion().isPrereleaseGem() ? RubygemsFile.PRERELEASE_SPECS_4_8_GZ
        : RubygemsFile.SPECS_4_8_GZ;
    Files.write(OUT.resolve(specsPath), blob(specsPath));
    System.out.println("wrote " + OUT.resolve(specsPath));

    System.out.println("== 8 delete component " + next.name() + " " + next.version());
    maintenance.deleteComponent(next.getEntityMetadata().getId());
    printRepository(spec.getName());

    String gemPath = spec.getCoordinate().gemPath();
    System.out.println("== 9 delete asset " + gemPath);
    EntityId gemId = inTx((tx, bucket) -> RubygemsCommonUtils.findAsset(tx, bucket, gemPath)).getEntityMetadata().getId();
    maintenance.deleteAsset(gemId);
    printRepository(spec.getName());
  }

  /**
   * The host: a blob store, the component database and repository "gems" (format rubygems) with its storage and the
   * delete maintenance.
   */
  private Repository hostedRepository() throws Exception {
    BlobStoreManager blobStores = new BlobStoreManager();
    BlobStoreConfiguration blobStore = blobStores.newConfiguration();
    blobStore.setName("default");
    blobStore.setType("File");
    blobStores.create(blobStore);
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    Repository gems = new Repository("gems", new Format("rubygems"), new HostedType(), configuration);
    gems.attach(new StorageFacet(new ComponentDatabase(blobStores), blobStores, new EventManager(Runnable::run), null));
    gems.attach(maintenance);
    gems.start();
    return gems;
  }

  private Component store(final byte[] gem) throws IOException {
    GemSpecification spec = GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(gem));
    GemCoordinate coordinate = spec.getCoordinate();
    return inTx((tx, bucket) -> {
      Component component = GemsUtils.getOrCreateGemComponent(tx, bucket, repository, coordinate);
      try (TempBlob blob = repository.facet(StorageFacet.class)
          .createTempBlob(new BytesPayload(gem, "application/octet-stream"), RubygemsCommonUtils.HASH_ALGORITHMS)) {
        GemsUtils.updateGem(tx, bucket, component, spec, blob);
      }
      GemsUtils.updateGemspec(tx, bucket, component, spec);
      SpecsIndexUtils.addToSpecsIndex(tx, bucket, repository, coordinate);
      BundlerApiUtils.addToBundlerApi(tx, bucket, repository, spec);
      System.out.println("stored " + coordinate.gemPath());
      return component;
    });
  }

  private void printRepository(final String gemName) throws IOException {
    inTx((tx, bucket) -> {
      Query all = Query.builder().where("attributes.rubygems.asset_kind").isNotNull().build();
      for (Asset asset : tx.browseAssets(all, bucket)) {
        Object platform = asset.formatAttributes().get("platform");
        System.out.println("  " + asset.name() + " " + asset.formatAttributes().get("asset_kind")
            + (platform == null ? "" : " platform=" + platform));
      }
      for (String path : new String[]{RubygemsFile.SPECS_4_8_GZ, RubygemsFile.PRERELEASE_SPECS_4_8_GZ,
          RubygemsFile.LATEST_SPECS_4_8_GZ}) {
        Asset specs = SpecsIndexUtils.findSpecsIndex(tx, bucket, path);
        System.out.println(path + ": " + (specs == null ? "absent" : SpecsIndexUtils.asSpecsIndex(tx, specs)));
      }
      List<String> components = new ArrayList<>();
      tx.browseComponents(bucket).forEach(c -> components.add(c.name() + " " + c.version()));
      System.out.println("components: " + components);
      return null;
    });
    System.out.println(BundlerApiUtils.BUNDLER_API_DEPENDENCIES + gemName + ": " + inTx((tx, bucket) -> {
      Asset bundler = BundlerApiUtils.findBundlerApiDependencies(tx, bucket, gemName);
      return bundler == null ? "absent" : BundlerApiUtils.asBundlerGems(tx, bundler).toString();
    }));
  }

  private byte[] blob(final String path) throws IOException {
    return inTx((tx, bucket) -> {
      try (InputStream in = tx.requireBlob(RubygemsCommonUtils.findAsset(tx, bucket, path).requireBlobRef())
          .getInputStream()) {
        return in.readAllBytes();
      }
    });
  }

  private <T> T inTx(final Work<T> work) throws IOException {
    UnitOfWork.begin(repository.facet(StorageFacet.class).txSupplier());
    try {
      StorageTx tx = UnitOfWork.currentTx();
      T result = work.run(tx, tx.findBucket(repository));
      tx.commit();
      return result;
    }
    finally {
      UnitOfWork.end();
    }
  }

  /**
   * A .gem is a POSIX tar; the code reads only its entry metadata.gz, the gemspec as YAML, gzipped.
   */
  private static byte[] pack(final String yaml) throws IOException {
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(yaml.getBytes(StandardCharsets.UTF_8));
    }
    ByteArrayOutputStream gem = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(gem)) {
      TarArchiveEntry entry = new TarArchiveEntry("metadata.gz");
      entry.setSize(gz.size());
      entry.setModTime(0);
      tar.putArchiveEntry(entry);
      tar.write(gz.toByteArray());
      tar.closeArchiveEntry();
    }
    return gem.toByteArray();
  }

  private static String metadataOf(final byte[] gem) throws IOException {
    try (TarArchiveInputStream tar = new TarArchiveInputStream(new ByteArrayInputStream(gem))) {
      for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
        if (entry.getName().equals(GemsUtils.METADATA_GZ)) {
          return new String(new GZIPInputStream(tar).readAllBytes(), StandardCharsets.UTF_8);
        }
      }
    }
    throw new IOException("not found in tar-archive: " + GemsUtils.METADATA_GZ);
  }

  private static String withVersion(final String yaml, final String version) {
    Matcher matcher = VERSION.matcher(yaml);
    if (!matcher.find()) {
      throw new IllegalArgumentException("No version in the gemspec");
    }
    return yaml.substring(0, matcher.start(2)) + version + yaml.substring(matcher.end(2));
  }

  /**
   * The version with its last number raised by one (1.0.0 gives 1.0.1).
   */
  private static String next(final String version) {
    Matcher matcher = Pattern.compile("(\\d+)(\\D*)$").matcher(version);
    if (!matcher.find()) {
      return version + ".1";
    }
    return version.substring(0, matcher.start(1)) + (Long.parseLong(matcher.group(1)) + 1) + matcher.group(2);
  }
}
