/*
 * Builds the in-memory environment of the orient rubygems tests: a Shiro security manager over an
 * INI realm, a "default" File blob store, one component database, and an event manager that runs
 * handlers on a single daemon thread. repository() assembles a hosted rubygems repository with
 * storage, content, metadata, info, versions and maintenance facets, then registers the info and
 * versions facets for events. The helpers run work in a committed unit of work, build small gem
 * archives from a YAML resource, and wait for events and versions rebuilds through drain and
 * settle.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.config.Ini;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.IniRealm;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithmHelper;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsCommonUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsComponentMaintenanceImpl;
import org.sonatype.nexus.repository.rubygems.internal.hosted.GemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.internal.hosted.VersionsHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsContentFacetImpl;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsUploadHandler;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientGemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientRubygemsMetadataFacetImpl;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientVersionsHostedFacet;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SimpleVariableResolverAdapter;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.OrientHardLinkHelper;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.WritePolicySelector;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.upload.AssetUpload;
import org.sonatype.nexus.repository.upload.ComponentUpload;
import org.sonatype.nexus.repository.upload.UploadResponse;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * The stand-in host of the tests: events delivered in order on one event thread, a Shiro user "writer" granted add on
 * every rubygems repository (and "reader" without it), and hosted repositories (format rubygems) with the storage,
 * content, metadata, info and versions facets and the delete maintenance.
 */
final class OrientRubygemsTestHost
{
  /**
   * inTx runs this work with the current transaction and the bucket of the main repository.
   */
  interface Work<T>
  {
    T run(StorageTx tx, Bucket bucket) throws IOException;
  }

  /**
   * A single thread handles events one at a time in the order they were posted, which drain relies
   * on.
   */
  private final ExecutorService events = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "events");
    thread.setDaemon(true);
    return thread;
  });

  final EventManager eventManager = new EventManager(events);

  final OrientRubygemsUploadHandler handler = new OrientRubygemsUploadHandler(new ContentPermissionChecker(),
      new SimpleVariableResolverAdapter(), Set.of(), new OrientHardLinkHelper(), new HashAlgorithmHelper());

  final Repository repository;

  final RubygemsComponentMaintenanceImpl maintenance = new RubygemsComponentMaintenanceImpl();

  final ComponentDatabase db;

  private final BlobStoreManager blobStores = new BlobStoreManager();

  OrientRubygemsTestHost(final String writePolicy, final WritePolicySelector selector) throws Exception {
    Ini ini = new Ini();
    // Each INI user value reads as "password, roles": writer gets the writer role, and reader has
    // a password but no role.
    ini.addSection("users").put("writer", "secret, writer");
    ini.getSection("users").put("reader", "secret");
    // The wildcard grants add on any rubygems repository name.
    ini.addSection("roles").put("writer", "nexus:repository-view:rubygems:*:add");
    SecurityUtils.setSecurityManager(new DefaultSecurityManager(new IniRealm(ini)));
    // The tests start logged in as writer.
    login("writer");
    BlobStoreConfiguration blobStore = blobStores.newConfiguration();
    blobStore.setName("default");
    blobStore.setType("File");
    blobStores.create(blobStore);
    db = new ComponentDatabase(blobStores);
    // The main repository is named "gems", the name that the event tests put into their events.
    repository = repository("gems", writePolicy, selector, maintenance);
  }

  Repository repository(final String name,
                        final String writePolicy,
                        final WritePolicySelector selector,
                        final RubygemsComponentMaintenanceImpl maintenance) throws Exception
  {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("storage").set("writePolicy", writePolicy);
    Repository repository = new Repository(name, new Format("rubygems"), new HostedType(), configuration);
    repository.attach(new StorageFacet(db, eventManager, selector, null));
    repository.attach(new OrientRubygemsContentFacetImpl());
    repository.attach(new OrientRubygemsMetadataFacetImpl());
    OrientGemInfoHostedFacet gemInfo = new OrientGemInfoHostedFacet(new Cooperation2Factory(), true, Duration.ZERO,
        Duration.ofSeconds(30), 100);
    OrientVersionsHostedFacet versions = new OrientVersionsHostedFacet();
    // The factory is set before the repository starts, because doInit throws without it.
    versions.setCooperationFactory(new Cooperation2Factory());
    repository.attach(gemInfo);
    repository.attach(versions);
    repository.attach(maintenance);
    // The facets are registered only after start, so events reach facets that are already
    // initialized.
    repository.start();
    eventManager.register(gemInfo);
    eventManager.register(versions);
    return repository;
  }

  static void login(final String user) {
    // Logging out first makes the new login replace whichever subject was current.
    SecurityUtils.getSubject().logout();
    SecurityUtils.getSubject().login(new UsernamePasswordToken(user, "secret"));
  }

  UploadResponse upload(final byte[] gem) throws Exception {
    // Unlike handle, upload also waits for events and the versions rebuild.
    UploadResponse response = handle(gem);
    settle();
    return response;
  }

  UploadResponse handle(final byte[] gem) throws IOException {
    // The gem bytes go in as a single asset upload of type application/octet-stream.
    return handler.handle(repository,
        new ComponentUpload(List.of(new AssetUpload(new BytesPayload(gem, "application/octet-stream")))));
  }

  /**
   * Waits until the events posted so far are handled.
   */
  void drain() throws Exception {
    // The empty task finishes only after every task posted before it on the single event thread,
    // so get returns once those events are handled.
    events.submit(() -> { }).get();
  }

  /**
   * Waits (at most 10 s) until the events are handled and the background rebuild of versions is done.
   */
  void settle() throws Exception {
    // Draining first lets events that schedule a rebuild do so; then needsRebuild is polled every
    // 20 ms until a deadline of 10 s, and the final drain handles events the rebuild posted.
    drain();
    VersionsHostedFacet versions = repository.facet(VersionsHostedFacet.class);
    long end = System.currentTimeMillis() + 10_000;
    while (versions.needsRebuild()) {
      if (System.currentTimeMillis() > end) {
        throw new IOException("versions not rebuilt");
      }
      Thread.sleep(20);
    }
    drain();
  }

  <T> T inTx(final Work<T> work) throws IOException {
    // The transaction is committed only when the work returns normally; end always runs, so an
    // exception leaves the work uncommitted.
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

  Asset asset(final String path) throws IOException {
    // Each helper call runs in its own transaction.
    return inTx((tx, bucket) -> RubygemsCommonUtils.findAsset(tx, bucket, path));
  }

  String info(final String gemName) throws IOException {
    return inTx((tx, bucket) -> {
      // An empty Optional, meaning the gem has no version to list, becomes null.
      Content content = repository.facet(GemInfoHostedFacet.class).get(gemName).orElse(null);
      return content == null ? null : text(content);
    });
  }

  String file(final String path) throws IOException {
    return inTx((tx, bucket) -> {
      Content content = repository.facet(OrientRubygemsContentFacet.class).get(RubygemsFile.create(path));
      return content == null ? null : text(content);
    });
  }

  static String text(final Content content) throws IOException {
    try (InputStream in = content.openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static String yaml(final String name, final String version) throws IOException {
    // The replacements need the exact leading newline and the two-space indent; a line laid out
    // differently stays as it is, so the gem keeps the demo values.
    try (InputStream in = OrientRubygemsTestHost.class.getResourceAsStream("/demo-1.0.0.yaml")) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8)
          .replace("\nname: demo\n", "\nname: " + name + "\n")
          .replace("\n  version: 1.0.0\n", "\n  version: " + version + "\n");
    }
  }

  static byte[] gem(final String name, final String version) throws IOException {
    return gem(yaml(name, version));
  }

  /**
   * A .gem as gem build writes it, reduced to its metadata.gz entry.
   */
  static byte[] gem(final String yaml) throws IOException {
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    // Closing the GZIP stream writes its trailer, so the bytes are read only after the try block
    // ends.
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(yaml.getBytes(StandardCharsets.UTF_8));
    }
    return tar("metadata.gz", gz.toByteArray());
  }

  static byte[] tar(final String entryName, final byte[] content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
      TarArchiveEntry entry = new TarArchiveEntry(entryName);
      entry.setSize(content.length);
      // A fixed modification time makes the same YAML give the same bytes, and so the same SHA256,
      // on every run.
      entry.setModTime(0);
      tar.putArchiveEntry(entry);
      tar.write(content);
      tar.closeArchiveEntry();
    }
    return bytes.toByteArray();
  }
}
