/*
 * Builds a working in-process host for the tests in its constructor. It sets up security, an
 * H2-backed content store with one seeded maven2 repository, the two peer servers, the
 * health-check and repository scan services and a task scheduler, wiring them to one another by
 * hand. Tests use the static helpers to log in, store component versions and metadata, and poll
 * with await, then close the host. Field initializers run in declaration order before the
 * constructor body, so dataSessions must stay above the stores that use it, and formatStoreManager
 * must be set before repository is called.
 */
package com.telralix.nexus.ahc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.ahc.componentapplicationscan.datastore.ComponentApplicationScanScheduleStoreImpl;
import com.telralix.nexus.ahc.componentapplicationscan.datastore.ComponentApplicationScanStoreImpl;
import com.telralix.nexus.ahc.internal.ExecutorServiceFactory;
import com.telralix.nexus.ahc.internal.ScanFactory;
import com.telralix.nexus.ahc.internal.ScanSubmitter;
import com.telralix.nexus.ahc.internal.ahc.AhcApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.datastore.DatastoreApplicationLocator;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetAnalyzer;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetEventHandlerImpl;
import com.telralix.nexus.ahc.internal.datastore.DatastoreAssetFinder;
import com.telralix.nexus.ahc.internal.datastore.DatastoreComponentHelper;
import com.telralix.nexus.ahc.internal.datastore.DatastorePermissionChecker;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationAnalyzer;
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
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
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
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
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
 * The small host the 004 tests run in, wired as the container and the host would: a maven2 repository
 * "maven-releases" holding com.acme:app, the two stores on a fresh H2 database, and both peers on 127.0.0.1.
 */
public class AhcTestHost
    implements AutoCloseable
{
  /**
   * Numbers each host's database so every instance gets its own in-memory H2 database,
   * "ahc-test-1" then "ahc-test-2" and so on.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();

  /**
   * Shared by all hosts and installed as the global Shiro security manager once, when the class
   * loads.
   */
  public static final DefaultSecurityManager SECURITY;

  static {
    TextConfigurationRealm realm = new TextConfigurationRealm();
    // Each user's password is the user name plus "123", which login relies on. "stranger" has the
    // admin role, but only "admin" is added to the security system in the constructor.
    realm.setUserDefinitions("admin = admin123, admin\nviewer = viewer123, viewer\nstranger = stranger123, admin");
    // The admin role grants every nexus permission, while the viewer role can only read the maven2
    // repository "other".
    realm.setRoleDefinitions("admin = nexus:*\nviewer = nexus:repository-view:maven2:other:read");
    realm.init();
    SECURITY = new DefaultSecurityManager(realm);
    SecurityUtils.setSecurityManager(SECURITY);
  }

  public final ObjectMapper mapper = new ObjectMapper();

  public final SecuritySystem securitySystem = new SecuritySystem();

  public final EventManager eventManager = new EventManager(Runnable::run);

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, and the
   * schema script is passed along with the URL.
   */
  public final DataSessionSupplier dataSessions = new DataSessionSupplier(
      "jdbc:h2:mem:ahc-test-" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1",
      "com/telralix/nexus/ahc/componentapplicationscan/datastore/schema.sql");

  public final RepositoryManager repositoryManager = new RepositoryManager();

  public final FormatStoreManager formatStoreManager;

  public final Repository repository;

  public final AhcServer ahcServer;

  public final IqServer iqServer = new IqServer("admin", "admin123");

  public final EulaService eulaService = new EulaService();

  public final ScanFactory scanFactory = new ScanFactory();

  public final AhcApplicationAnalyzer ahcAnalyzer;

  public final DatastoreApplicationLocator locator;

  public final ApplicationHealthCheckResource ahcResource;

  /**
   * Both stores share the one database, so they must be declared after dataSessions.
   */
  public final ComponentApplicationScanStoreImpl scanStore = new ComponentApplicationScanStoreImpl(dataSessions);

  public final ComponentApplicationScanScheduleStoreImpl scheduleStore =
      new ComponentApplicationScanScheduleStoreImpl(dataSessions);

  public final DatastoreAssetFinder assetFinder = new DatastoreAssetFinder(
      List.of(new Maven2AttributesCoordinatesAdapter(), new DefaultAttributesCoordinatesAdapter()));

  public final RepositoryApplicationAnalyzer repositoryAnalyzer;

  public final RepositoryApplicationScanService scanService;

  /**
   * The single pool that every scheduled task built by newTask submits to.
   */
  public final RepositoryApplicationScanThreadPool threadPool = new RepositoryApplicationScanThreadPool();

  /**
   * Records, in order, each type the scheduler asks the factory for, so tests can see which tasks
   * were created.
   */
  public final List<Class<?>> createdTaskTypes = new ArrayList<>();

  public final TaskScheduler taskScheduler;

  public final RepositoryApplicationScanSchedulerManager schedulerManager;

  /**
   * The subject is bound before any content is stored. The "default" blob store exists before the
   * repository configuration refers to it, and formatStoreManager is set before repository() uses
   * it.
   */
  public AhcTestHost() throws Exception {
    login("admin");
    securitySystem.addUser(new User("admin", "admin@example.org"));
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    formatStoreManager = new FormatStoreManager(dataSessions, blobStoreManager, eventManager);
    repository = repository("maven-releases", "maven2");
    // Seeds version 1.0 with its jar, pom, sources, javadoc and text assets.
    storeVersion("1.0", true);

    // The AHC peer gets a fresh temporary folder as its outbox.
    ahcServer = new AhcServer(Files.createTempDirectory("ahc-outbox").toFile());
    ahcServer.start();
    // Both peers are started before their URLs are read for the analyzers.
    iqServer.start();
    // One factory is shared by both analyzers.
    ExecutorServiceFactory executorServiceFactory = new ExecutorServiceFactory(2, 10);
    ahcAnalyzer = new AhcApplicationAnalyzer(scanFactory,
        new ScanSubmitter(ahcServer.url().toString(), HttpClients::createDefault, new NodeAccess()),
        executorServiceFactory);
    locator = new DatastoreApplicationLocator(repositoryManager, scanFactory,
        new DatastorePermissionChecker(new ContentPermissionChecker(), new VariableResolverAdapterManager()),
        List.of(new DefaultComponentFinder()), mapper);
    ahcResource = new ApplicationHealthCheckResource(securitySystem, eulaService,
        new DatastoreAssetAnalyzer(repositoryManager, locator, ahcAnalyzer), new DatastoreComponentHelper(locator),
        mapper);
    repositoryAnalyzer = new RepositoryApplicationAnalyzer(scanFactory, executorServiceFactory,
        new ClmConnector(iqServer.url(), "admin", "admin123"));
    scanService = new RepositoryApplicationScanService(repositoryManager, assetFinder, repositoryAnalyzer, scanStore);
    // The scheduler needs the task factory and the manager needs the scheduler, so the factory
    // reads the manager from this reference when a task is created. A task requested before the
    // set below would get a null manager.
    AtomicReference<RepositoryApplicationScanSchedulerManager> manager = new AtomicReference<>();
    taskScheduler = new TaskScheduler(List.<TaskDescriptorSupport<?>>of(new RepositoryApplicationScanSchedulerDescriptor()),
        type -> {
          createdTaskTypes.add(type);
          return newTask(manager.get());
        });
    schedulerManager = new RepositoryApplicationScanSchedulerManager(taskScheduler);
    manager.set(schedulerManager);
    // Registered only after the stores and scheduler manager exist, so events reach a handler
    // whose dependencies are all in place.
    eventManager.register(new DatastoreAssetEventHandlerImpl(scanStore, scheduleStore, schedulerManager));
    // Moves both analyzers to the TASKS phase; close stops them again.
    new ManagedLifecycleManager(List.of(ahcAnalyzer, repositoryAnalyzer)).to(ManagedLifecycle.Phase.TASKS);
  }

  /**
   * Every task shares the host's thread pool, stores, analyzer, repository manager and asset
   * finder, with only the manager passed in.
   */
  public RepositoryApplicationScanSchedulerTask newTask(final RepositoryApplicationScanSchedulerManager manager) {
    return new RepositoryApplicationScanSchedulerTask(threadPool, manager, scheduleStore, repositoryAnalyzer,
        repositoryManager, assetFinder, scanStore);
  }

  /**
   * Uses the "default" blob store for storage and a content facet backed by formatStoreManager.
   * The repository is started and registered so lookups by name find it.
   */
  public Repository repository(final String name, final String format) throws Exception {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    Repository created = new Repository(name, new Format(format), new HostedType(), configuration);
    created.attach(new ContentFacetSupport(formatStoreManager) { });
    created.start();
    repositoryManager.add(created);
    return created;
  }

  /**
   * Replaces only the subject bound to the calling thread, and logs in using the realm's password
   * convention, e.g. "viewer" with "viewer123".
   */
  public static void login(final String user) {
    ThreadContext.unbindSubject();
    Subject subject = new Subject.Builder(SECURITY).buildSubject();
    subject.login(new UsernamePasswordToken(user, user + "123"));
    ThreadContext.bind(subject);
  }

  /**
   * Stores com.acme:app at the version: its jar and pom, and with {@code others} a sources jar, a javadoc jar and
   * a text file.
   */
  public FluentComponent storeVersion(final String version, final boolean others) {
    FluentComponent component = component(repository, "com.acme", "app", version);
    // For version "1.0" the base is "/com/acme/app/1.0/app-1.0". That gives "app-1.0.jar" and
    // "app-1.0.pom", plus "-sources.jar", "-javadoc.jar" and ".txt" when others is set.
    String base = "/com/acme/app/" + version + "/app-" + version;
    // The jar's bytes depend on the version, so each version's jar has a different hash.
    store(repository, component, base + ".jar", sampleJar(version), Map.of("extension", "jar"));
    store(repository, component, base + ".pom", bytes("<project/>"), Map.of("extension", "pom"));
    if (others) {
      store(repository, component, base + "-sources.jar", sampleJar(version),
          Map.of("extension", "jar", "classifier", "sources"));
      store(repository, component, base + "-javadoc.jar", sampleJar(version),
          Map.of("extension", "jar", "classifier", "javadoc"));
      store(repository, component, base + ".txt", bytes("notes"), Map.of("extension", "txt"));
    }
    return component;
  }

  public static FluentComponent component(final Repository repository, final String namespace, final String name,
                                          final String version)
  {
    return repository.facet(ContentFacet.class).components().name(name).namespace(namespace).version(version)
        .getOrCreate();
  }

  public static FluentAsset store(final Repository repository, final FluentComponent component, final String path,
                                  final byte[] bytes, final Map<String, String> formatAttributes)
  {
    ContentFacet content = repository.facet(ContentFacet.class);
    // Every asset is stored as kind ARTIFACT, with its content ingested as a blob hashed with
    // SHA-1.
    FluentAsset asset = content.assets().path(path).kind("ARTIFACT").component(component)
        .blob(content.blobs().ingest(new BytesPayload(bytes, "application/octet-stream"), List.of(HashAlgorithm.SHA1)))
        .save();
    // Assets without a component, such as maven-metadata.xml, get no format attributes.
    if (component != null) {
      // Copied into a mutable, ordered map because callers pass immutable Map.of values. The
      // coordinates put after the format attributes replace any entries with the same names.
      Map<String, Object> attributes = new LinkedHashMap<>(formatAttributes);
      attributes.put("groupId", component.namespace());
      attributes.put("artifactId", component.name());
      attributes.put("version", component.version());
      // The attributes are stored under the repository format's value as the key.
      asset.withAttribute(repository.getFormat().getValue(), attributes);
    }
    return asset;
  }

  public FluentAsset storeMetadata(final String latest) {
    // Stored at the artifact-level path with no component, with its latest element set to the
    // given version.
    return store(repository, null, "/com/acme/app/maven-metadata.xml", bytes("<metadata><versioning><latest>"
        + latest + "</latest></versioning></metadata>"), Map.of());
  }

  public static byte[] sampleJar(final String version) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The zip stream is closed before toByteArray, so the archive's central directory is written
    // and the bytes form a complete jar.
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("com/acme/App.class"));
      // The entry's content is the text "App " followed by the version, not real class bytes.
      zip.write(bytes("App " + version));
      zip.closeEntry();
    }
    catch (IOException e) {
      // Writing to a ByteArrayOutputStream does not fail, but the checked exception still has to
      // be handled.
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  public static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static void await(final BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms for up to 20 seconds. The condition is checked before the deadline, so one
    // that turns true just after it still passes.
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("Timed out waiting");
      }
      Thread.sleep(50);
    }
  }

  @Override
  public void close() throws Exception {
    // Stops the scheduler first so no new scan tasks start while the analyzers and the peers they
    // call are being stopped.
    taskScheduler.shutdown();
    ahcAnalyzer.stop();
    repositoryAnalyzer.stop();
    ahcServer.stop();
    iqServer.stop();
  }
}
