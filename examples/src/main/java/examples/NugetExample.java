/*
 * Drives the NuGet blob-restore and integrity-check strategies over blobs read from disk, once for
 * the datastore generation and once for the orient generation. main picks one folder per
 * generation from the arguments and runs a generation only when its restore strategy's feature
 * flag is on. Each generation has its own blob store manager and loads every .properties/.bytes
 * pair into a store named "input", writing a sample set first if the folder has no .properties
 * file. It then sets up its repositories and passes the same ordered blob list to restoreAll
 * twice, first as a dry run and then for real, printing the assets after each pass. checkAll runs
 * the integrity check on every repository before and after the first asset that has a component is
 * renamed, so the findings of the two passes can be compared.
 */
package examples;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.telralix.nexus.blobstore.restore.nuget.internal.NugetIntegrityCheckStrategy;
import com.telralix.nexus.blobstore.restore.nuget.internal.NugetRestoreBlobStrategy;
import com.telralix.nexus.blobstore.restore.nuget.internal.orient.NugetOrientIntegrityCheckStrategy;
import com.telralix.nexus.blobstore.restore.nuget.internal.orient.OrientNugetRestoreBlobStrategy;
import com.telralix.nexus.repository.nuget.datastore.ContentNugetV3HostedFacet;
import com.telralix.nexus.repository.nuget.datastore.NugetContentFacet;
import com.telralix.nexus.repository.nuget.orient.OrientNugetRestoreFacet;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.FeatureFlags;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.payloads.TempBlob;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Plays the host's "restore metadata from blob store" and "integrity check" tasks for NuGet. Each folder holds one
 * pair of files per blob, {@code <id>.bytes} and {@code <id>.properties} (its headers BlobStore.blob-name,
 * BlobStore.content-type, Bucket.repo-name); an empty or missing folder first gets a sample set. The datastore
 * blobs are restored into nuget-hosted and nuget-proxy, the orient blobs into nuget-orient: a dry run first, then
 * the restore, then the integrity check before and after the host renames an asset.
 *
 * Usage: NugetExample [datastore-blob-folder [orient-blob-folder]]
 */
public class NugetExample
{
  /**
   * Passed to both restore strategies as their dry-run prefix; one instance serves both
   * generations.
   */
  private static final DryRunPrefix DRY_RUN = new DryRunPrefix("DRY RUN: ");

  /**
   * The common shape of the two strategies' restore methods, so restoreAll can take either one as
   * a method reference and walk the blobs the same way.
   */
  private interface Restore
  {
    void restore(Properties properties, Blob blob, BlobStore store, boolean isDryRun) throws IOException;
  }

  /**
   * Argument 0 replaces the datastore folder and argument 1 the orient folder; with a single
   * argument only the datastore folder changes. If a generation's flag is off, that generation is
   * skipped entirely and its folder is neither read nor given a sample.
   */
  public static void main(final String[] args) throws Exception {
    // the host builds each generation's strategies only while its feature flag is on
    if (FeatureFlags.enabled(NugetRestoreBlobStrategy.class)) {
      datastore(Paths.get(args.length > 0 ? args[0] : "nuget-blobs/datastore"));
    }
    if (FeatureFlags.enabled(OrientNugetRestoreBlobStrategy.class)) {
      orient(Paths.get(args.length > 1 ? args[1] : "nuget-blobs/orient"));
    }
  }

  /**
   * The blobs are read from the store "input", while both repositories are configured with the
   * blob store "default"; the integrity checks below are run against defaultStore.
   */
  private static void datastore(final Path folder) throws Exception {
    System.out.println("== datastore generation, blobs from " + folder);
    // Each generation builds its own manager, so the "input" store that load creates here is
    // separate from the orient generation's store of the same name.
    BlobStoreManager blobStores = new BlobStoreManager();
    BlobStore defaultStore = blobStores.create(configuration("default"));
    List<Blob> blobs = new ArrayList<>();
    BlobStore input = load(blobStores, folder, false, blobs);
    // Both content facets below are built on this one format store manager, which wraps this
    // generation's blob stores.
    FormatStoreManager formatStores = new FormatStoreManager(null, blobStores, null);
    RepositoryManager repositories = new RepositoryManager();
    // These repository names are the ones the sample's Bucket.repo-name headers use, so both
    // repositories must be registered before the first restore pass. Only nuget-hosted gets the V3
    // hosted facet.
    Repository hosted = repository(repositories, "nuget-hosted", new HostedType(), "default",
        new ContentFacetSupport(formatStores) { }, new NugetContentFacet(), new ContentNugetV3HostedFacet());
    repository(repositories, "nuget-proxy", new ProxyType(), "default",
        new ContentFacetSupport(formatStores) { }, new NugetContentFacet());

    // The dry run goes first over the same blob list, so the print between the two passes shows
    // what the repositories hold before the real restore.
    NugetRestoreBlobStrategy strategy = new NugetRestoreBlobStrategy(DRY_RUN, repositories);
    restoreAll("dry run", input, blobs, strategy::restore, true);
    printDatastoreAssets(repositories);
    restoreAll("restore", input, blobs, strategy::restore, false);
    // after(true, ...) is called once per registered repository, and only after the real pass, not
    // after the dry run.
    repositories.browse().forEach(repository -> strategy.after(true, repository));
    printDatastoreAssets(repositories);

    NugetIntegrityCheckStrategy check = new NugetIntegrityCheckStrategy(1000);
    // The check receives defaultStore, a supplier that always returns false, and a callback that
    // prints each finding tagged with the repository's name.
    checkAll("integrity check", repositories, repository -> check.check(repository, defaultStore, () -> false,
        finding -> System.out.println("  finding in " + repository.getName() + ": " + finding)));
    // the host renames the first package asset: same component and content, new path
    for (Repository repository : repositories.browse()) {
      ContentFacet content = repository.facet(ContentFacet.class);
      // Takes the first browsed asset that has a component; assets without a component are passed
      // over.
      FluentAsset asset = content.assets().browse(1000, null).stream().filter(a -> a.component().isPresent())
          .findFirst().orElse(null);
      if (asset != null) {
        // The content is copied into a new temp blob before the old asset is deleted, so the
        // renamed asset keeps the same bytes; try-with-resources closes the temp blob once the new
        // asset is saved.
        try (TempBlob blob = content.blobs().ingest(asset.download(), List.of())) {
          content.assets().path(asset.path() + "-renamed").kind(asset.kind()).component(asset.component().get())
              .blob(blob).save();
        }
        // The delete comes after the save, so the content is already reachable under the new path
        // when the old asset goes.
        asset.delete();
        System.out.println("renamed " + asset.path() + " to " + asset.path() + "-renamed in " + repository.getName());
        // Only one asset is renamed in all: the first qualifying one in the first repository that
        // has one.
        break;
      }
    }
    // Same check, store and callback as before the rename, so any change in the findings comes
    // from the rename alone.
    checkAll("integrity check after the rename", repositories, repository -> check.check(repository, defaultStore,
        () -> false, finding -> System.out.println("  finding in " + repository.getName() + ": " + finding)));
  }

  /**
   * Unlike the datastore generation, there is a single hosted repository, nuget-orient, and it is
   * configured with the very store that load fills; no separate default store exists.
   */
  private static void orient(final Path folder) throws Exception {
    System.out.println("== orient generation, blobs from " + folder);
    BlobStoreManager blobStores = new BlobStoreManager();
    List<Blob> blobs = new ArrayList<>();
    BlobStore input = load(blobStores, folder, true, blobs);
    // The component database is built over this generation's blob stores and backs nuget-orient's
    // storage facet.
    ComponentDatabase database = new ComponentDatabase(blobStores);
    RepositoryManager repositories = new RepositoryManager();
    Repository repository = repository(repositories, "nuget-orient", new HostedType(), "input",
        new StorageFacet(database, null, null, null), new OrientNugetRestoreFacet());

    // Unlike the datastore strategy, this strategy is also given the blob store manager, along
    // with a freshly made NodeAccess.
    OrientNugetRestoreBlobStrategy strategy = new OrientNugetRestoreBlobStrategy(new NodeAccess(), repositories,
        blobStores, DRY_RUN);
    restoreAll("dry run", input, blobs, strategy::restore, true);
    printOrientAssets(repository);
    restoreAll("restore", input, blobs, strategy::restore, false);
    printOrientAssets(repository);

    // the restored assets point at the input blobs, so the input store is the one checked
    NugetOrientIntegrityCheckStrategy check = new NugetOrientIntegrityCheckStrategy();
    checkAll("integrity check", repositories, r -> check.check(r, input, () -> false,
        finding -> System.out.println("  finding in " + r.getName() + ": " + finding)));
    // the host renames the first package asset
    Transactional.operation.withDb(repository.facet(StorageFacet.class).txSupplier()).call(() -> {
      StorageTx tx = UnitOfWork.currentTx();
      // A query built with no conditions, limited to this repository's bucket.
      for (Asset asset : tx.browseAssets(Query.builder().build(), tx.findBucket(repository))) {
        if (asset.componentId() != null) {
          String name = asset.name();
          tx.saveAsset(asset.name(name + "-renamed"));
          System.out.println("renamed " + name + " to " + name + "-renamed in " + repository.getName());
          break;
        }
      }
      // The callable has to return a value; null is returned because only the saved asset matters.
      return null;
    });
    checkAll("integrity check after the rename", repositories, r -> check.check(r, input, () -> false,
        finding -> System.out.println("  finding in " + r.getName() + ": " + finding)));
  }

  /**
   * Only the name is set; every other field keeps its default.
   */
  private static BlobStoreConfiguration configuration(final String name) {
    BlobStoreConfiguration configuration = new BlobStoreConfiguration();
    configuration.setName(name);
    return configuration;
  }

  /**
   * Builds a nuget repository of the given type, with blobStoreName set in its storage attributes,
   * and attaches the facets in the order given. The repository is added to the manager only after
   * start() returns, so a repository whose start throws never appears in browse().
   */
  private static Repository repository(final RepositoryManager repositories,
                                       final String name,
                                       final Type type,
                                       final String blobStoreName,
                                       final Facet... facets) throws Exception
  {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", blobStoreName);
    Repository repository = new Repository(name, new Format("nuget"), type, configuration);
    for (Facet facet : facets) {
      repository.attach(facet);
    }
    repository.start();
    repositories.add(repository);
    return repository;
  }

  /**
   * Loads each blob of the folder into the store "input"; the list gets them in the order of the file names.
   */
  private static BlobStore load(final BlobStoreManager blobStores,
                                final Path folder,
                                final boolean orient,
                                final List<Blob> loaded) throws Exception
  {
    // A sample is written only when the folder is missing or has no .properties file. A folder
    // that already has .properties files is used as it is; if a matching .bytes file is absent,
    // newInputStream throws and the load stops.
    if (!Files.isDirectory(folder) || listProperties(folder).isEmpty()) {
      writeSample(folder, orient);
      System.out.println("wrote a sample blob set to " + folder);
    }
    // The name "input" is fixed; the orient repository refers to this store by that name.
    BlobStore input = blobStores.create(configuration("input"));
    for (Path propertiesFile : listProperties(folder)) {
      Properties headers = new Properties();
      try (Reader reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
        headers.load(reader);
      }
      // The headers are copied into a plain string map for the store's create. stringPropertyNames
      // has no defined order, so the insertion order here is arbitrary.
      Map<String, String> headerMap = new LinkedHashMap<>();
      headers.stringPropertyNames().forEach(key -> headerMap.put(key, headers.getProperty(key)));
      // The id is the file name without its trailing .properties; for example, 1-foo.properties
      // gives 1-foo, whose content is read from 1-foo.bytes.
      String id = propertiesFile.getFileName().toString().replaceFirst("\\.properties$", "");
      try (InputStream in = Files.newInputStream(folder.resolve(id + ".bytes"))) {
        loaded.add(input.create(in, headerMap));
      }
    }
    return input;
  }

  /**
   * Only names ending in .properties count. Sorting the paths as strings fixes the order in which
   * blobs are loaded and restored, for example 1-foo before 2-bar; note that an id 10-x would sort
   * before 2-bar.
   */
  private static List<Path> listProperties(final Path folder) throws IOException {
    try (Stream<Path> files = Files.list(folder)) {
      return files.filter(file -> file.toString().endsWith(".properties")).sorted().collect(Collectors.toList());
    }
  }

  /**
   * Datastore samples are spread over nuget-hosted and nuget-proxy, with blob names starting with
   * a slash, plus one blob whose bytes are plain text under a zip content type. Orient samples all
   * go to nuget-orient, with names that have no leading slash, one of them in the file-name form
   * Foo-1.0.0.nupkg.
   */
  private static void writeSample(final Path folder, final boolean orient) throws IOException {
    Files.createDirectories(folder);
    if (orient) {
      writeBlob(folder, "1-foo", nupkg("Foo", "1.0.0"), "Foo-1.0.0.nupkg", "application/zip", "nuget-orient");
      writeBlob(folder, "2-bar", nupkg("Bar", "2.1.0"), "Bar/2.1.0", "application/x-nupkg", "nuget-orient");
      writeBlob(folder, "3-index", "{\"version\":\"3.0.0\",\"resources\":[]}".getBytes(StandardCharsets.UTF_8),
          "v3/index.json", "application/json", "nuget-orient");
    }
    else {
      writeBlob(folder, "1-foo", nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "nuget-hosted");
      writeBlob(folder, "2-bar", nupkg("Bar", "2.1.0"), "/Bar/2.1.0", "application/x-nupkg", "nuget-proxy");
      writeBlob(folder, "3-index", "{\"version\":\"3.0.0\",\"resources\":[]}".getBytes(StandardCharsets.UTF_8),
          "/v3/index.json", "application/json", "nuget-proxy");
      writeBlob(folder, "4-broken", "not a zip".getBytes(StandardCharsets.UTF_8), "/Broken/0.1", "application/zip",
          "nuget-hosted");
    }
  }

  /**
   * Writes the content as <id>.bytes and the three headers as <id>.properties, the pair that load
   * later reads back by id.
   */
  private static void writeBlob(final Path folder,
                                final String id,
                                final byte[] bytes,
                                final String blobName,
                                final String contentType,
                                final String repositoryName) throws IOException
  {
    Files.write(folder.resolve(id + ".bytes"), bytes);
    Properties headers = new Properties();
    headers.setProperty("BlobStore.blob-name", blobName);
    headers.setProperty("BlobStore.content-type", contentType);
    headers.setProperty("Bucket.repo-name", repositoryName);
    try (OutputStream out = Files.newOutputStream(folder.resolve(id + ".properties"))) {
      // With a null comment, store writes only its date line before the entries.
      headers.store(out, null);
    }
  }

  /**
   * Builds a minimal zip with a .nuspec entry holding the id and version, and one small dll entry
   * under lib/net45.
   */
  private static byte[] nupkg(final String id, final String version) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(id + ".nuspec"));
      zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
          + "<package xmlns=\"http://schemas.microsoft.com/packaging/2013/05/nuspec.xsd\"><metadata>"
          + "<id>" + id + "</id><version>" + version + "</version><authors>Example Author</authors>"
          + "<description>Sample package " + id + "</description></metadata></package>")
          .getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
      zip.putNextEntry(new ZipEntry("lib/net45/" + id + ".dll"));
      zip.write(new byte[]{0x4d, 0x5a});
      zip.closeEntry();
    }
    // Read only after the try has closed the zip stream, because the archive is complete only once
    // the stream is closed.
    return bytes.toByteArray();
  }

  /**
   * Each blob's properties are taken from the store's attributes for its id, not from the loaded
   * headers. A failing blob is printed under its blob name and the loop moves on, so one bad blob
   * does not stop the others.
   */
  private static void restoreAll(final String title,
                                 final BlobStore input,
                                 final List<Blob> blobs,
                                 final Restore restore,
                                 final boolean isDryRun)
  {
    System.out.println("-- " + title);
    for (Blob blob : blobs) {
      try {
        restore.restore(input.getBlobAttributes(blob.getId()).getProperties(), blob, input, isDryRun);
      }
      catch (Exception e) {
        System.out.println("  " + blob.getHeaders().get("BlobStore.blob-name") + " failed: " + e);
      }
    }
  }

  /**
   * Lets checkAll take either generation's check as a lambda over one repository.
   */
  private interface Check
  {
    void check(Repository repository);
  }

  /**
   * Runs the check on every registered repository in browse order, then prints "done". An
   * exception thrown by a check is not caught here and ends the run.
   */
  private static void checkAll(final String title, final RepositoryManager repositories, final Check check) {
    System.out.println("-- " + title);
    repositories.browse().forEach(check::check);
    System.out.println("  done");
  }

  /**
   * For each repository, prints the asset count, then each asset's path, kind, component name and
   * version (or "no component"), and its raw attribute map.
   */
  private static void printDatastoreAssets(final RepositoryManager repositories) {
    for (Repository repository : repositories.browse()) {
      List<FluentAsset> assets = repository.facet(ContentFacet.class).assets().browse(1000, null).stream()
          .collect(Collectors.toList());
      System.out.println("  " + repository.getName() + ": " + assets.size() + " asset(s)");
      for (FluentAsset asset : assets) {
        System.out.println("    " + asset.path() + " " + asset.kind()
            + asset.component().map(c -> " component " + c.name() + " " + c.version()).orElse(" no component")
            + " " + asset.attributes().backing());
      }
    }
  }

  /**
   * Prints nuget-orient's assets, each with whether it has a component, its format attributes, and
   * the keys of its checksum attribute child.
   */
  private static void printOrientAssets(final Repository repository) {
    Iterable<Asset> assets = Transactional.operation.withDb(repository.facet(StorageFacet.class).txSupplier())
        .call(() -> {
          StorageTx tx = UnitOfWork.currentTx();
          return tx.browseAssets(Query.builder().build(), tx.findBucket(repository));
        });
    List<Asset> list = new ArrayList<>();
    assets.forEach(list::add);
    System.out.println("  " + repository.getName() + ": " + list.size() + " asset(s)");
    for (Asset asset : list) {
      System.out.println("    " + asset.name() + (asset.componentId() != null ? " with component" : " no component")
          + " " + asset.formatAttributes().backing() + " hashes "
          + asset.attributes().child("checksum").backing().keySet());
    }
  }
}
