/*
 * Runs one gem through a hosted RubyGems repository built on an OrientDB component database, in
 * the numbered steps that run prints. The gem is read from a .gem file or packed from gemspec
 * YAML; its specification is read, marshalled to disk and loaded back, then uploaded by a
 * logged-in Shiro user, after which the compact index and the specs indexes are printed. A second
 * version is packed from the same YAML with the last version number raised and uploaded; that
 * version is later deleted as a component, and the first gem is deleted as an asset. awaitVersions
 * lets the event-driven versions rebuild finish before each print, and the write policy, imports
 * into a second repository and the model upgrades on a fresh config database follow.
 */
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.record.impl.ODocument;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarFile;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.config.Ini;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.IniRealm;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.hash.HashAlgorithmHelper;
import org.sonatype.nexus.common.upgrade.Upgrades;
import org.sonatype.nexus.orient.DatabaseInstance;
import org.sonatype.nexus.orient.DatabaseUpgradeSupport;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.importtask.ImportFileConfiguration;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.BundlerApiUtils;
import org.sonatype.nexus.repository.rubygems.internal.GemsUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsCommonUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsComponentMaintenanceImpl;
import org.sonatype.nexus.repository.rubygems.internal.SpecsIndexUtils;
import org.sonatype.nexus.repository.rubygems.internal.hosted.GemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.internal.hosted.VersionsHostedFacet;
import org.sonatype.nexus.repository.rubygems.marshal.BundlerDependency;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.marshal.GemVersion;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsContentFacetImpl;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsUploadHandler;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsWritePolicySelector;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientGemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientRubygemsMetadataFacetImpl;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientVersionsHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.upgrade.RubygemsHashAndAttributesUpgrade_1_2;
import org.sonatype.nexus.repository.rubygems.orient.upgrade.RubygemsHashAndAttributesUpgrade_1_3;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SimpleVariableResolverAdapter;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.OrientHardLinkHelper;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.upload.AssetUpload;
import org.sonatype.nexus.repository.upload.ComponentUpload;
import org.sonatype.nexus.repository.upload.UploadResponse;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.scheduling.PostStartupTaskScheduler;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * RubyGems (034, 035, 036): plays the host for a gem given as its YAML gemspec or as a .gem. Packs the gem, parses and
 * marshals its specification, uploads it through the orient upload handler as a permitted user, serves the compact
 * index (info/&lt;gem&gt;, versions) and shows it rebuilt on the store's events after a next version, the write
 * policy, imports (copied and hard-linked), deletes a component and an asset through the delete maintenance, and runs
 * the model upgrades against an in-memory OrientDB.
 */
public class RubygemsExample
{
  /**
   * The work that inTx runs, given the open transaction and the repository's bucket; an
   * IOException it throws is passed on by inTx.
   */
  private interface Work<T>
  {
    T run(StorageTx tx, Bucket bucket) throws IOException;
  }

  /**
   * Every file the run writes goes under this folder, which run creates first.
   */
  private static final Path OUT = Paths.get("target", "rubygems-example");

  /**
   * Matches the version line inside the Gem::Version object, where \s+ spans the line break
   * between the two "version:" keys. Group 2 is the bare version, quoted or not, so withVersion
   * can replace just that and keep any quotes; (?m) makes ^ and $ match at each line.
   */
  private static final Pattern VERSION =
      Pattern.compile("(?m)^(version: !ruby/object:Gem::Version\\s+version: )['\"]?([^'\"\\s]+)['\"]?$");

  private final BlobStoreManager blobStores = new BlobStoreManager();

  /**
   * A single thread handles events one at a time, so awaitVersions can wait for all earlier events
   * by submitting an empty task and waiting on it.
   */
  private final ExecutorService events = Executors.newSingleThreadExecutor();

  private final EventManager eventManager = new EventManager(events);

  /**
   * Shared by every storage facet and called directly in step 6.
   */
  private final OrientRubygemsWritePolicySelector writePolicySelector = new OrientRubygemsWritePolicySelector();

  /**
   * One handler serves both the uploads into gems and the imports into gems-import.
   */
  private final OrientRubygemsUploadHandler handler = new OrientRubygemsUploadHandler(new ContentPermissionChecker(),
      new SimpleVariableResolverAdapter(), Set.of(), new OrientHardLinkHelper(), new HashAlgorithmHelper());

  /**
   * Set by host(); hostedRepository needs it, so host must run first.
   */
  private ComponentDatabase db;

  /**
   * The gems repository, used by inTx(work), upload, printing and awaitVersions; it is null until
   * step 3.
   */
  private Repository repository;

  /**
   * Attached to gems only; gems-import gets its own instance.
   */
  private final RubygemsComponentMaintenanceImpl maintenance = new RubygemsComponentMaintenanceImpl();

  public static void main(final String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: RubygemsExample <gemspec.yaml | file.gem>");
      System.exit(2);
    }
    new RubygemsExample().run(Paths.get(args[0]));
    // orientdb-core leaves a non-daemon timer thread running
    System.exit(0);
  }

  private void run(final Path input) throws Exception {
    Files.createDirectories(OUT);
    // A path ending in .gem is read as a finished gem, and any other path as YAML text to be
    // packed. For a .gem, text stays null and the YAML is recovered from the gem's metadata
    // instead.
    boolean gemInput = input.toString().endsWith(".gem");
    String text = gemInput ? null : new String(Files.readAllBytes(input), StandardCharsets.UTF_8);

    System.out.println("== 1 pack");
    byte[] gem = gemInput ? Files.readAllBytes(input) : pack(text);
    // the project's code reads the gem (and refuses a file that is no gem)
    GemSpecification spec = GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(gem));
    String yaml = gemInput ? yamlOf(gem) : text;
    // gemPath starts with gems/, which is dropped so the gem is written straight into OUT; for
    // example, gems/x.gem is written as OUT/x.gem.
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
    // The specification is stored deflated, and the quick/Marshal.4.8/ prefix of its path is
    // dropped the same way.
    Path gemspecFile = OUT.resolve(spec.getCoordinate().gemspecPath().substring("quick/Marshal.4.8/".length()));
    try (OutputStream out = new DeflaterOutputStream(Files.newOutputStream(gemspecFile))) {
      out.write(Marshal.dumpAsBytes(spec));
    }
    // Reading the file back through an inflater checks that what was written loads as a
    // specification.
    try (InputStream in = new InflaterInputStream(Files.newInputStream(gemspecFile))) {
      GemSpecification loaded = (GemSpecification) Marshal.load(in.readAllBytes());
      System.out.println(gemspecFile + " reads back as " + loaded.getName() + " " + loaded.getVersion());
    }

    System.out.println("== 3 upload");
    host();
    repository = hostedRepository("gems", maintenance);
    upload(gem);
    printRepository(spec.getName());
    // A prerelease version goes to the prerelease specs index and any other version to the main
    // one; that index's blob is then copied to OUT under the same relative path.
    String specsPath = spec.getVersion().isPrereleaseGem() ? RubygemsFile.PRERELEASE_SPECS_4_8_GZ
        : RubygemsFile.SPECS_4_8_GZ;
    Files.write(OUT.resolve(specsPath), blob(specsPath));
    System.out.println("wrote " + OUT.resolve(specsPath));

    System.out.println("== 4 compact index");
    printCompactIndex(spec.getName());

    // next raises the last number of the version, so the second upload is a new version of the
    // same gem.
    String nextVersion = next(spec.getVersion().getVersion());
    System.out.println("== 5 events: upload " + spec.getName() + " " + nextVersion);
    // Packed from the YAML, which is why yamlOf is needed for .gem input; withVersion throws if
    // the YAML has no version line.
    byte[] nextGem = pack(withVersion(yaml, nextVersion));
    upload(nextGem);
    printCompactIndex(spec.getName());

    System.out.println("== 6 write policy");
    // Prints what the selector makes of ALLOW_ONCE for each asset that has a rubygems asset_kind.
    inTx((tx, bucket) -> {
      for (Asset asset : tx.browseAssets(Query.builder().where("attributes.rubygems.asset_kind").isNotNull().build(),
          bucket)) {
        System.out.println("  ALLOW_ONCE for " + asset.formatAttributes().get("asset_kind") + " " + asset.name()
            + " -> " + writePolicySelector.select(asset, WritePolicy.ALLOW_ONCE));
      }
      return null;
    });
    // The policy lives in the repository's storage attributes and is set back to ALLOW after this
    // step. A refusal of the repeated upload surfaces as an IllegalStateException and is printed;
    // any other exception ends the run.
    repository.getConfiguration().attributes("storage").set("writePolicy", WritePolicy.ALLOW_ONCE.name());
    try {
      upload(gem);
    }
    catch (IllegalStateException e) {
      System.out.println("upload again refused: " + e.getMessage());
    }
    // rebuild(true) is called while ALLOW_ONCE is still set.
    Content rebuilt = repository.facet(VersionsHostedFacet.class).rebuild(true);
    System.out.println("versions rebuilt under ALLOW_ONCE (" + rebuilt.getSize() + " bytes)");
    repository.getConfiguration().attributes("storage").set("writePolicy", WritePolicy.ALLOW.name());

    System.out.println("== 7 import into gems-import");
    // A second repository with its own maintenance; the deploy role also grants add on
    // gems-import.
    Repository imports = hostedRepository("gems-import", new RubygemsComponentMaintenanceImpl());
    Path nextGemFile = OUT.resolve(spec.getName() + "-" + nextVersion + ".gem");
    Files.write(nextGemFile, nextGem);
    Path readme = Files.writeString(OUT.resolve("readme.txt"), "not a gem");
    // Three files: the first gem copied, the next gem with hard linking turned on by the fourth
    // argument, and a text file that is not a gem.
    for (ImportFileConfiguration configuration : List.of(
        new ImportFileConfiguration(imports, gemFile.toFile(), gemFile.getFileName().toString()),
        new ImportFileConfiguration(imports, nextGemFile.toFile(), nextGemFile.getFileName().toString(), true),
        new ImportFileConfiguration(imports, readme.toFile(), "readme.txt"))) {
      // Each import runs in a transaction on gems-import, not on gems; a null result means the
      // handler skipped the file.
      Content content = inTx(imports, (tx, bucket) -> handler.handle(configuration));
      if (content == null) {
        System.out.println("skipped " + configuration.getFile().getName());
        continue;
      }
      Asset asset = content.getAttributes().require(Asset.class);
      System.out.println((configuration.isHardLinkingEnabled() ? "hard-linked " : "copied ") + asset.name()
          + " sha256=" + asset.getChecksum(HashAlgorithm.SHA256));
    }

    // Looks up the next version's component in gems by name and version; iterator().next() throws
    // if there is none.
    Component nextComponent = inTx((tx, bucket) -> tx.findComponents(Query.builder().where("name")
        .eq(spec.getName()).and("version").eq(nextVersion).build(), List.of(repository)).iterator().next());
    System.out.println("== 8 delete component " + nextComponent.name() + " " + nextComponent.version());
    maintenance.deleteComponent(nextComponent.getEntityMetadata().getId());
    // The delete triggers index work through events, so the code waits before printing.
    awaitVersions();
    printRepository(spec.getName());
    printCompactIndex(spec.getName());

    String gemPath = spec.getCoordinate().gemPath();
    System.out.println("== 9 delete asset " + gemPath);
    // The asset is found by its gem path inside the transaction, and its entity id is read after
    // the commit.
    EntityId gemId = inTx((tx, bucket) -> RubygemsCommonUtils.findAsset(tx, bucket, gemPath)).getEntityMetadata().getId();
    maintenance.deleteAsset(gemId);
    awaitVersions();
    printRepository(spec.getName());
    printCompactIndex(spec.getName());

    System.out.println("== 10 upgrades");
    upgrade();
  }

  /**
   * The host: a blob store, the component database, the event manager and a Shiro user granted add on gems and
   * gems-import.
   */
  private void host() throws Exception {
    BlobStoreConfiguration blobStore = blobStores.newConfiguration();
    blobStore.setName("default");
    blobStore.setType("File");
    // Every repository's storage attributes name this File blob store, "default".
    blobStores.create(blobStore);
    db = new ComponentDatabase(blobStores);
    Ini ini = new Ini();
    ini.addSection("users").put("deployer", "deployer, deploy");
    // The deploy role holds add permission on exactly two repositories, gems and gems-import, and
    // the deployer user has that role.
    ini.addSection("roles").put("deploy",
        "nexus:repository-view:rubygems:gems:add, nexus:repository-view:rubygems:gems-import:add");
    // The security manager has to be set before getSubject and login can work.
    SecurityUtils.setSecurityManager(new DefaultSecurityManager(new IniRealm(ini)));
    SecurityUtils.getSubject().login(new UsernamePasswordToken("deployer", "deployer"));
  }

  /**
   * A hosted rubygems repository with its storage (given the write-policy selector), the content, metadata, info and
   * versions facets and the delete maintenance; the event-aware facets are registered with the event manager.
   */
  private Repository hostedRepository(final String name, final RubygemsComponentMaintenanceImpl maintenance)
      throws Exception
  {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    Repository hosted = new Repository(name, new Format("rubygems"), new HostedType(), configuration);
    hosted.attach(new StorageFacet(db, eventManager, writePolicySelector, null));
    hosted.attach(new OrientRubygemsContentFacetImpl());
    hosted.attach(new OrientRubygemsMetadataFacetImpl());
    OrientGemInfoHostedFacet gemInfo = new OrientGemInfoHostedFacet(new Cooperation2Factory(), true, Duration.ZERO,
        Duration.ofSeconds(30), 100);
    OrientVersionsHostedFacet versions = new OrientVersionsHostedFacet();
    versions.setCooperationFactory(new Cooperation2Factory());
    hosted.attach(gemInfo);
    hosted.attach(versions);
    hosted.attach(maintenance);
    // Registering the two facets with the event manager is what lets the store's events reach them
    // and rebuild info and versions after uploads and deletes.
    hosted.start();
    eventManager.register(gemInfo);
    eventManager.register(versions);
    return hosted;
  }

  /**
   * Uploads one gem as a single-asset component into gems, prints the stored paths, and waits for
   * the rebuild so the next print sees the updated index.
   */
  private void upload(final byte[] gem) throws Exception {
    UploadResponse response = handler.handle(repository,
        new ComponentUpload(List.of(new AssetUpload(new BytesPayload(gem, "application/octet-stream")))));
    System.out.println("uploaded " + String.join(", ", response.getAssetPaths()));
    awaitVersions();
  }

  /**
   * Waits until the store's events are handled and the background rebuild of versions they started is done.
   */
  private void awaitVersions() throws Exception {
    // The empty task completes only after every event queued before it on the single event thread.
    events.submit(() -> { }).get();
    // Polls every 20 ms for at most 10 seconds; on timeout it carries on without an error.
    long end = System.currentTimeMillis() + 10_000;
    while (repository.facet(VersionsHostedFacet.class).needsRebuild() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    // A second drain handles events queued while polling.
    events.submit(() -> { }).get();
  }

  /**
   * Reads both files inside a transaction on gems. A missing info file prints as absent, but a
   * missing versions file makes the Optional's get() throw.
   */
  private void printCompactIndex(final String gemName) throws IOException {
    inTx((tx, bucket) -> {
      Content info = repository.facet(GemInfoHostedFacet.class).get(gemName).orElse(null);
      System.out.println("info/" + gemName + ":" + (info == null ? " absent" : "\n" + text(info)));
      System.out.print("versions:\n" + text(repository.facet(VersionsHostedFacet.class).get().get()));
      return null;
    });
  }

  /**
   * Builds a config database holding three repository records, two rubygems and one maven2. It
   * then applies the two upgrade steps in the order of the model version each starts from, and
   * prints each post-startup task they scheduled along with its repositoryName.
   */
  private void upgrade() throws Exception {
    DatabaseInstance config = new DatabaseInstance("config");
    try (ODatabaseDocumentTx odb = config.connect()) {
      odb.getMetadata().getSchema().createClass("repository");
      String[][] repositories = {{"rubygems-hosted", "gems"}, {"rubygems-proxy", "gems-proxy"}, {"maven2-hosted", "m2"}};
      for (String[] recipeAndName : repositories) {
        odb.save(new ODocument("repository").field("recipe_name", recipeAndName[0])
            .field("repository_name", recipeAndName[1]));
      }
    }
    // the host's task catalogue names the two task types; their tasks are not part of the project and never run here
    List<TaskDescriptorSupport<?>> descriptors = new ArrayList<>();
    for (String typeId : new String[]{"repository.ruby.rebuild.attributes",
        "repository.rubygems.generate-sha256-checksums"}) {
      // An anonymous descriptor per type id, so the scheduler knows both task types.
      descriptors.add(new TaskDescriptorSupport<TaskSupport>(typeId, TaskSupport.class, typeId, false, false) { });
    }
    TaskScheduler taskScheduler = new TaskScheduler(descriptors, type -> null);
    PostStartupTaskScheduler postStartup = new PostStartupTaskScheduler();
    List<DatabaseUpgradeSupport> steps = new ArrayList<>(List.of(
        new RubygemsHashAndAttributesUpgrade_1_3(postStartup, taskScheduler, () -> config),
        new RubygemsHashAndAttributesUpgrade_1_2()));
    // Ordered by the from version in each step's Upgrades annotation, compared as GemVersion
    // values rather than as strings.
    steps.sort(Comparator.comparing(step -> new GemVersion(step.getClass().getAnnotation(Upgrades.class).from())));
    for (DatabaseUpgradeSupport step : steps) {
      Upgrades upgrades = step.getClass().getAnnotation(Upgrades.class);
      step.apply();
      System.out.println(upgrades.model() + " " + upgrades.from() + " -> " + upgrades.to());
    }
    for (TaskConfiguration scheduled : postStartup.pending()) {
      System.out.println("scheduled " + scheduled.getTypeId() + " \"" + scheduled.getName() + "\" repositoryName="
          + scheduled.getString("repositoryName"));
    }
  }

  /**
   * In one transaction on gems, prints each asset that has a rubygems asset_kind (GEM assets with
   * platform, dependencies and SHA-256), the three specs indexes as parsed or absent, and the
   * components. The gem's Bundler API dependencies follow in a second transaction.
   */
  private void printRepository(final String gemName) throws IOException {
    inTx((tx, bucket) -> {
      Query all = Query.builder().where("attributes.rubygems.asset_kind").isNotNull().build();
      for (Asset asset : tx.browseAssets(all, bucket)) {
        Object kind = asset.formatAttributes().get("asset_kind");
        System.out.println("  " + asset.name() + " " + kind + (!"GEM".equals(kind) ? ""
            : " platform=" + asset.formatAttributes().get("platform") + " dependencies="
            + asset.formatAttributes().get("dependencies") + " sha256=" + asset.getChecksum(HashAlgorithm.SHA256)));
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
      // findAsset's result is used directly, so the asset at path must exist; the whole blob is
      // read into memory.
      try (InputStream in = tx.requireBlob(RubygemsCommonUtils.findAsset(tx, bucket, path).requireBlobRef())
          .getInputStream()) {
        return in.readAllBytes();
      }
    });
  }

  private <T> T inTx(final Work<T> work) throws IOException {
    // Shorthand for a transaction on gems.
    return inTx(repository, work);
  }

  /**
   * Opens a unit of work on the repository's storage, runs the work with its bucket and commits.
   * If the work throws, the commit is skipped, and end() always closes the unit of work, so the
   * next call on this thread starts clean.
   */
  private <T> T inTx(final Repository repository, final Work<T> work) throws IOException {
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

  private static String text(final Content content) throws IOException {
    // Decodes the whole content as UTF-8.
    try (InputStream in = content.openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * A .gem is a POSIX tar; the code reads only its entry metadata.gz, the gemspec as YAML, gzipped.
   */
  private static byte[] pack(final String yaml) throws IOException {
    // The YAML is gzipped first because the tar entry's size must be set before its bytes are
    // written.
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(yaml.getBytes(StandardCharsets.UTF_8));
    }
    ByteArrayOutputStream gem = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(gem)) {
      TarArchiveEntry entry = new TarArchiveEntry("metadata.gz");
      entry.setSize(gz.size());
      // A fixed modification time keeps the tar header independent of the clock.
      entry.setModTime(0);
      tar.putArchiveEntry(entry);
      tar.write(gz.toByteArray());
      tar.closeArchiveEntry();
    }
    return gem.toByteArray();
  }

  /**
   * The gemspec YAML of a gem the project has read, to make its next version from.
   */
  private static String yamlOf(final byte[] gem) throws IOException {
    // Returns the text of the first metadata.gz entry, or null when the gem has none.
    try (TarFile tar = new TarFile(gem)) {
      for (TarArchiveEntry entry : tar.getEntries()) {
        if (entry.getName().equals(GemsUtils.METADATA_GZ)) {
          try (InputStream in = new GZIPInputStream(tar.getInputStream(entry))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
          }
        }
      }
    }
    return null;
  }

  private static String withVersion(final String yaml, final String version) {
    Matcher matcher = VERSION.matcher(yaml);
    if (!matcher.find()) {
      throw new IllegalArgumentException("No version in the gemspec");
    }
    // Replaces only group 2 of the first match, so quotes and the surrounding text stay; for
    // example, version: '1.0.0' with 1.0.1 becomes version: '1.0.1'.
    return yaml.substring(0, matcher.start(2)) + version + yaml.substring(matcher.end(2));
  }

  /**
   * The version with its last number raised by one (1.0.0 gives 1.0.1).
   */
  private static String next(final String version) {
    // Takes the last run of digits and any non-digit tail: 1.0.0 gives 1.0.1, 2.0.rc9 gives
    // 2.0.rc10, and 1.0.pre gives 1.1.pre. A version with no digit gets .1 appended, and a digit
    // run too long for a long makes parseLong throw.
    Matcher matcher = Pattern.compile("(\\d+)(\\D*)$").matcher(version);
    if (!matcher.find()) {
      return version + ".1";
    }
    return version.substring(0, matcher.start(1)) + (Long.parseLong(matcher.group(1)) + 1) + matcher.group(2);
  }
}
