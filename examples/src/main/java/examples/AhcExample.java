/*
 * Builds an in-memory host around the project's health check and application scan classes, runs
 * them end to end and prints each result. main logs in an admin user, sets up an H2-backed store
 * and a hosted maven2 repository, maven-releases, holding com.acme:app 1.0. It starts local AHC
 * and IQ servers unless their URLs are set as system properties, and wires the analyzers and the
 * health check resource by hand. Unless scanning is switched off, scans then configures scans,
 * uploads 1.1 so asset events schedule one, waits for the schedules to finish, scans directly and
 * deletes the configuration. The analyzers and any local servers are stopped last.
 */
package examples;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.ahc.ApplicationHealthCheckResource;
import com.telralix.nexus.ahc.RepositoryApplicationScanResourceV1;
import com.telralix.nexus.ahc.componentapplicationscan.datastore.ComponentApplicationScanScheduleStoreImpl;
import com.telralix.nexus.ahc.componentapplicationscan.datastore.ComponentApplicationScanStoreImpl;
import com.telralix.nexus.ahc.internal.ExecutorServiceFactory;
import com.telralix.nexus.ahc.internal.LogConfigurationCustomizerImpl;
import com.telralix.nexus.ahc.internal.ScanFactory;
import com.telralix.nexus.ahc.internal.ScanSubmitter;
import com.telralix.nexus.ahc.internal.ahc.AhcApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.ahc.AhcRequestXO;
import com.telralix.nexus.ahc.internal.datastore.DatastoreApplicationLocator;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetAnalyzer;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetEventHandlerImpl;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetFinder;
import com.telralix.nexus.ahc.internal.datastore.DatastoreComponentHelper;
import com.telralix.nexus.ahc.internal.datastore.DatastorePermissionChecker;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanConfigurationRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerDescriptor;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerManager;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerTask;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanService;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanThreadPool;
import com.telralix.nexus.clm.ClmConnector;
import com.telralix.nexus.plugins.healthcheck.service.EulaService;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.TextConfigurationRealm;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.application.scan.DefaultAttributesCoordinatesAdapter;
import org.sonatype.nexus.repository.application.scan.Maven2AttributesCoordinatesAdapter;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.search.DefaultComponentFinder;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.VariableResolverAdapterManager;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.security.SecuritySystem;
import org.sonatype.nexus.security.user.User;
import stubs.peers.AhcServer;
import stubs.peers.IqServer;

/**
 * Plays the host for 004: an in-memory maven2 repository holding the jars given on the command line
 * ({@code [jar-1.0 [jar-1.1]]}), the application health check of one asset (AHC service stand-in) and the
 * repository application scans, now and scheduled (IQ server stand-in). Peers come from the settings
 * {@code nexus.ahc.url} and {@code nexus.iq.url} (with {@code nexus.iq.username}, {@code nexus.iq.password});
 * unset, they are started on 127.0.0.1.
 */
public final class AhcExample
{
  /**
   * Classpath location of the SQL that creates the scan tables in the in-memory database.
   */
  private static final String SCHEMA = "com/telralix/nexus/ahc/componentapplicationscan/datastore/schema.sql";

  /**
   * One mapper parses every JSON request below and is shared with the locator and the health check
   * resource.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private AhcExample() {
  }

  public static void main(final String[] args) throws Exception {
    // With no arguments both versions get generated jars; with one argument, 1.1 reuses the 1.0
    // bytes; with two, each version reads its own file.
    byte[] jar10 = args.length > 0 ? Files.readAllBytes(new File(args[0]).toPath()) : sampleJar("1.0");
    byte[] jar11 = args.length > 1 ? Files.readAllBytes(new File(args[1]).toPath()) : args.length > 0 ? jar10
        : sampleJar("1.1");
    // Only the exact value "false" disables the scans; leaving the property unset or giving any
    // other value keeps them on.
    boolean scanEnabled = !"false".equals(System.getProperty("nexus.app.scan.enabled"));

    // the host: security, events, stores and one maven2 repository
    TextConfigurationRealm realm = new TextConfigurationRealm();
    // One user, admin, in the role admin, which is granted the wildcard permission nexus:*.
    realm.setUserDefinitions("admin = admin123, admin");
    realm.setRoleDefinitions("admin = nexus:*");
    realm.init();
    SecurityUtils.setSecurityManager(new DefaultSecurityManager(realm));
    // The subject is logged in on the main thread before any resource call, so the permission
    // checks in those calls find an authenticated admin.
    SecurityUtils.getSubject().login(new UsernamePasswordToken("admin", "admin123"));
    SecuritySystem securitySystem = new SecuritySystem();
    // The security system knows the user by the mail address that the health check request below
    // uses.
    securitySystem.addUser(new User("admin", "admin@example.org"));
    NodeAccess nodeAccess = new NodeAccess();
    // Runnable::run runs each task it is given immediately on the calling thread rather than on a
    // pool.
    EventManager eventManager = new EventManager(Runnable::run);
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    // The store is named default because the repository's storage attribute below refers to it by
    // that name.
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database until the JVM ends instead of dropping it
    // when its last connection closes, so the separate stores built on these sessions see the same
    // tables.
    DataSessionSupplier dataSessions = new DataSessionSupplier("jdbc:h2:mem:ahc;DB_CLOSE_DELAY=-1", SCHEMA);
    FormatStoreManager formatStoreManager = new FormatStoreManager(dataSessions, blobStoreManager, eventManager);
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    Repository repository = new Repository("maven-releases", new Format("maven2"), new HostedType(), configuration);
    // The empty anonymous subclass gives the repository a content facet over the format store
    // manager, and it is attached before the repository starts.
    repository.attach(new ContentFacetSupport(formatStoreManager) { });
    repository.start();
    RepositoryManager repositoryManager = new RepositoryManager();
    repositoryManager.add(repository);
    // Version 1.0 is stored with a sources jar, and the metadata names 1.0 as both latest and
    // release.
    storeVersion(repository, "1.0", jar10, true);
    storeMetadata(repository, "1.0");

    // the outside peers, from the settings or started here on 127.0.0.1
    AhcServer ahcServer = null;
    String ahcUrl = System.getProperty("nexus.ahc.url");
    // Without nexus.ahc.url a local server is started with a fresh temporary outbox; if ahcServer
    // stays null, the peer is external, and the wait for submissions and the final stop are
    // skipped.
    if (ahcUrl == null) {
      ahcServer = new AhcServer(Files.createTempDirectory("ahc-outbox").toFile());
      ahcServer.start();
      ahcUrl = ahcServer.url().toString();
    }
    IqServer iqServer = null;
    String iqUrl = System.getProperty("nexus.iq.url");
    String iqUser = System.getProperty("nexus.iq.username", "admin");
    String iqPassword = System.getProperty("nexus.iq.password", "admin123");
    // Without nexus.iq.url a local server takes the same credentials the connector uses and knows
    // the application acme-app, which the scan requests name.
    if (iqUrl == null) {
      iqServer = new IqServer(iqUser, iqPassword);
      iqServer.addApplication("acme-app");
      iqServer.start();
      iqUrl = iqServer.url().toString();
    }
    System.out.println("AHC service at " + ahcUrl + ", IQ server at " + iqUrl);

    // the project's classes, wired as the container would
    ScanFactory scanFactory = new ScanFactory();
    ExecutorServiceFactory executorServiceFactory = new ExecutorServiceFactory(2, 10);
    AhcApplicationAnalyzer ahcAnalyzer = new AhcApplicationAnalyzer(scanFactory,
        new ScanSubmitter(ahcUrl, HttpClients::createDefault, nodeAccess), executorServiceFactory);
    DatastoreApplicationLocator locator = new DatastoreApplicationLocator(repositoryManager, scanFactory,
        new DatastorePermissionChecker(new ContentPermissionChecker(), new VariableResolverAdapterManager()),
        List.of(new DefaultComponentFinder()), MAPPER);
    ApplicationHealthCheckResource ahcResource = new ApplicationHealthCheckResource(securitySystem,
        new EulaService(), new DatastoreAssetAnalyzer(repositoryManager, locator, ahcAnalyzer),
        new DatastoreComponentHelper(locator), MAPPER);
    RepositoryApplicationAnalyzer repositoryAnalyzer = new RepositoryApplicationAnalyzer(scanFactory,
        executorServiceFactory, new ClmConnector(URI.create(iqUrl), iqUser, iqPassword));
    // The list is mutable so the repository analyzer can be added only when scans are enabled.
    List<Object> managed = new ArrayList<>(List.of(ahcAnalyzer));
    if (scanEnabled) {
      managed.add(repositoryAnalyzer);
    }
    // The lifecycle is moved to the TASKS phase with only the listed components, before any
    // analysis is requested.
    new ManagedLifecycleManager(managed).to(ManagedLifecycle.Phase.TASKS);

    // the health check of one asset
    String component = "{\"repositoryName\":\"maven-releases\",\"group\":\"com.acme\",\"name\":\"app\","
        + "\"version\":\"1.0\",\"format\":\"maven2\"}";
    // The component JSON names the same repository, coordinates and version that storeVersion
    // wrote for 1.0.
    System.out.println("J2 GET internal/ui/ahc -> " + RestHost.call(ahcResource, "getPredefinedValues", component));
    // The asset id is the path of the 1.0 jar written by storeVersion.
    AhcRequestXO request = MAPPER.readValue("{\"repositoryName\":\"maven-releases\","
        + "\"assetId\":\"/com/acme/app/1.0/app-1.0.jar\",\"emailAddress\":\"admin@example.org\","
        + "\"reportPassword\":\"s3cret\",\"reportLabel\":\"acme app 1.0\"}", AhcRequestXO.class);
    // analyzeAsset is called once before and once after acceptTermsOfService, so the output shows
    // both outcomes.
    System.out.println("J1 POST internal/ui/ahc -> " + RestHost.call(ahcResource, "analyzeAsset", request));
    System.out.println("J3 PUT internal/ui/ahc -> " + RestHost.call(ahcResource, "acceptTermsOfService"));
    System.out.println("J1 POST internal/ui/ahc -> " + RestHost.call(ahcResource, "analyzeAsset", request));
    if (ahcServer != null) {
      AhcServer server = ahcServer;
      // Only a local server can be polled, and await gives the first submission up to 60 seconds
      // to arrive.
      await(() -> !server.received().isEmpty());
      AhcServer.Submission submission = server.received().get(0);
      System.out.println("   AHC service received: " + submission);
      System.out.println("   mail " + submission.mail + ":");
      List<String> mail = Files.readAllLines(submission.mail.toPath());
      // At most 12 lines of the mail are printed; a 20-line mail prints 12 and then "... 8 more
      // lines".
      mail.stream().limit(12).forEach(line -> System.out.println("     " + line));
      if (mail.size() > 12) {
        System.out.println("     ... " + (mail.size() - 12) + " more lines");
      }
    }

    if (scanEnabled) {
      scans(repository, repositoryManager, dataSessions, eventManager, repositoryAnalyzer, jar11, iqServer);
    }
    else {
      System.out.println("J4-J10 skipped: nexus.app.scan.enabled=false");
    }

    // the logger levels, set in the example's logging backend (here: printed)
    new LogConfigurationCustomizerImpl().customize((name, level) -> System.out.println("J11 logger " + name + " " + level));

    // Both analyzers are stopped, including the repository analyzer when scans were off.
    ahcAnalyzer.stop();
    repositoryAnalyzer.stop();
    if (ahcServer != null) {
      ahcServer.stop();
    }
    if (iqServer != null) {
      iqServer.stop();
    }
  }

  /**
   * Runs the repository application scan calls against the repository set up in main. Both stores
   * share main's data sessions, the scan resource works through the scan service, and the
   * scheduler builds its task from a factory on demand. The asset event handler is registered
   * before 1.1 is stored, so that upload can lead to a schedule.
   */
  private static void scans(final Repository repository,
                            final RepositoryManager repositoryManager,
                            final DataSessionSupplier dataSessions,
                            final EventManager eventManager,
                            final RepositoryApplicationAnalyzer repositoryAnalyzer,
                            final byte[] jar11,
                            final IqServer iqServer) throws Exception
  {
    ComponentApplicationScanStoreImpl scanStore = new ComponentApplicationScanStoreImpl(dataSessions);
    ComponentApplicationScanScheduleStoreImpl scheduleStore = new ComponentApplicationScanScheduleStoreImpl(dataSessions);
    DatastoreAssetFinder assetFinder = new DatastoreAssetFinder(
        List.of(new Maven2AttributesCoordinatesAdapter(), new DefaultAttributesCoordinatesAdapter()));
    RepositoryApplicationScanResourceV1 scanResource = new RepositoryApplicationScanResourceV1(
        new RepositoryApplicationScanService(repositoryManager, assetFinder, repositoryAnalyzer, scanStore));
    RepositoryApplicationScanThreadPool threadPool = new RepositoryApplicationScanThreadPool();
    // The task factory needs the scheduler manager, but the manager needs the task scheduler built
    // with that factory; the factory reads this reference only when it builds a task, by which
    // time the manager has been set just below.
    AtomicReference<RepositoryApplicationScanSchedulerManager> manager = new AtomicReference<>();
    RepositoryApplicationScanSchedulerDescriptor descriptor = new RepositoryApplicationScanSchedulerDescriptor();
    TaskScheduler taskScheduler = new TaskScheduler(List.<TaskDescriptorSupport<?>>of(descriptor),
        type -> new RepositoryApplicationScanSchedulerTask(threadPool, manager.get(), scheduleStore, repositoryAnalyzer,
            repositoryManager, assetFinder, scanStore));
    manager.set(new RepositoryApplicationScanSchedulerManager(taskScheduler));
    // Prints the descriptor's id and name to show the task type handed to the scheduler.
    System.out.println("J10 task type " + descriptor.getId() + " (" + descriptor.getName() + ") registered");
    // Registered after the manager is set, so the handler gets the manager rather than null.
    eventManager.register(new DatastoreAssetEventHandlerImpl(scanStore, scheduleStore, manager.get()));

    // configure scans of com.acme:app, then list the configurations
    RepositoryApplicationScanConfigurationRequestXO configure = MAPPER.readValue("{\"applicationPublicId\":"
        + "\"acme-app\",\"stageTypeId\":\"build\",\"scanTargetRegex\":\"app-[0-9.]+\\\\.jar\"}",
        RepositoryApplicationScanConfigurationRequestXO.class);
    System.out.println("J5 PUT /v1/scan/configure/maven-releases/com/acme/app -> "
        + RestHost.call(scanResource, "configure", "maven-releases", "/com/acme/app", configure));
    System.out.println("J6 GET /v1/scan/configure/maven-releases -> "
        + RestHost.call(scanResource, "getAllConfigurations", "maven-releases"));

    // an upload of 1.1 schedules a scan; the scheduler runs the task, which scans on the scan pool
    storeVersion(repository, "1.1", jar11, false);
    storeMetadata(repository, "1.1");
    // The count adds pending and running schedules right after the upload.
    System.out.println("J8 stored 1.1 and its maven-metadata.xml; schedules pending or running: "
        + (scheduleStore.countToBeProcessed() + scheduleStore.countBeingProcessed()));
    // Waits up to 60 seconds until the schedule store has nothing pending or running.
    await(() -> scheduleStore.countToBeProcessed() + scheduleStore.countBeingProcessed() == 0);
    if (iqServer != null) {
      printEvaluations("J9 IQ server evaluations: ", iqServer);
    }
    System.out.println("J9 GET /v1/scan/configure/maven-releases -> "
        + RestHost.call(scanResource, "getAllConfigurations", "maven-releases"));
    // The 1.1 metadata is stored once more and the count printed again, to show what a repeated
    // metadata store schedules.
    storeMetadata(repository, "1.1");
    System.out.println("J8 stored the 1.1 maven-metadata.xml again; schedules pending or running: "
        + (scheduleStore.countToBeProcessed() + scheduleStore.countBeingProcessed()));

    // scan the newest version now
    RepositoryApplicationScanRequestXO scan = MAPPER.readValue("{\"applicationPublicId\":\"acme-app\","
        + "\"stageTypeId\":\"build\",\"scanTargetRegex\":\"app-[0-9.]+\\\\.jar\"}",
        RepositoryApplicationScanRequestXO.class);
    // The same application, stage and regex as the configuration are sent for an immediate scan.
    System.out.println("J4 POST /v1/scan/execute/maven-releases/com/acme/app -> "
        + RestHost.call(scanResource, "scan", "maven-releases", "/com/acme/app", scan));
    if (iqServer != null) {
      printEvaluations("J4 IQ server evaluations: ", iqServer);
    }

    // delete the configuration, then list again
    System.out.println("J7 DELETE /v1/scan/configure/maven-releases/com/acme/app -> "
        + RestHost.call(scanResource, "deleteConfiguration", "maven-releases", "/com/acme/app"));
    System.out.println("J6 GET /v1/scan/configure/maven-releases -> "
        + RestHost.call(scanResource, "getAllConfigurations", "maven-releases"));
    // Shuts the scheduler down before returning to main, which then stops the analyzers.
    taskScheduler.shutdown();
  }

  /**
   * Prints how many evaluations the server received and, for each one, the archive names found in
   * its paths.
   */
  private static void printEvaluations(final String title, final IqServer iqServer) {
    System.out.println(title + iqServer.evaluations().size());
    for (IqServer.Evaluation evaluation : iqServer.evaluations()) {
      System.out.println("   " + evaluation + " archives "
          + evaluation.paths.stream().map(path -> path.replaceFirst("!/.*", "").replaceFirst(".*/", ""))
          .distinct().toList());
    }
  }

  /**
   * Stores a version of com.acme:app through the content API: its jar and pom, and (when asked) a sources jar.
   */
  private static void storeVersion(final Repository repository, final String version, final byte[] jar,
                                   final boolean sources)
  {
    ContentFacet content = repository.facet(ContentFacet.class);
    // getOrCreate reuses the component if this version already exists, so all assets of a version
    // hang off one component.
    FluentComponent component = content.components().name("app").namespace("com.acme").version(version)
        .getOrCreate();
    // For version 1.1, base is /com/acme/app/1.1/app-1.1.
    String base = "/com/acme/app/" + version + "/app-" + version;
    store(content, component, base + ".jar", jar, version, "jar", null);
    store(content, component, base + ".pom", ("<project><groupId>com.acme</groupId><artifactId>app</artifactId>"
        + "<version>" + version + "</version></project>").getBytes(StandardCharsets.UTF_8), version, "pom", null);
    // The sources jar reuses the main jar's bytes under the sources classifier.
    if (sources) {
      store(content, component, base + "-sources.jar", jar, version, "jar", "sources");
    }
  }

  /**
   * Saves one artifact asset for the component, with a blob hashed with SHA1 and maven2
   * coordinates attached after the save.
   */
  private static void store(final ContentFacet content, final FluentComponent component, final String path,
                            final byte[] bytes, final String version, final String extension,
                            final String classifier)
  {
    // LinkedHashMap keeps the attributes in insertion order, and classifier is added only when one
    // is given.
    Map<String, Object> maven2 = new LinkedHashMap<>();
    maven2.put("groupId", "com.acme");
    maven2.put("artifactId", "app");
    maven2.put("version", version);
    maven2.put("extension", extension);
    if (classifier != null) {
      maven2.put("classifier", classifier);
    }
    // The blob is ingested first, then the asset is saved with it, and the attributes are set on
    // the saved asset.
    content.assets().path(path).kind("ARTIFACT").component(component)
        .blob(content.blobs().ingest(new BytesPayload(bytes, "application/octet-stream"), List.of(HashAlgorithm.SHA1)))
        .save()
        .withAttribute("maven2", maven2);
  }

  /**
   * Writes the artifact's maven-metadata.xml as repository metadata tied to no component, naming
   * the given version as both latest and release; every call writes the same path.
   */
  private static void storeMetadata(final Repository repository, final String latest) {
    ContentFacet content = repository.facet(ContentFacet.class);
    String xml = "<metadata><groupId>com.acme</groupId><artifactId>app</artifactId><versioning><latest>" + latest
        + "</latest><release>" + latest + "</release></versioning></metadata>";
    content.assets().path("/com/acme/app/maven-metadata.xml").kind("REPOSITORY_METADATA")
        .blob(content.blobs().ingest(new BytesPayload(xml.getBytes(StandardCharsets.UTF_8), "application/xml"),
            List.of(HashAlgorithm.SHA1)))
        .save();
  }

  /**
   * A small jar holding a few com/acme class entries.
   */
  private static byte[] sampleJar(final String version) throws IOException {
    // The entries hold plain text rather than class bytes and embed the version, so the 1.0 and
    // 1.1 jars differ.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (String name : List.of("App", "Service", "Util")) {
        zip.putNextEntry(new ZipEntry("com/acme/" + name + ".class"));
        zip.write(("class " + name + " of app " + version).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  /**
   * Polls every 100 ms for up to 60 seconds and throws IllegalStateException when the time runs
   * out; a condition that is already true returns at once.
   */
  private static void await(final BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 60_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new IllegalStateException("Timed out waiting");
      }
      Thread.sleep(100);
    }
  }
}
