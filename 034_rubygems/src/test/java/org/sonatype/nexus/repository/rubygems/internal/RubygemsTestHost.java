/*
 * Builds a hosted repository named gems in the rubygems format, backed by a File blob store named
 * default, with a storage facet and the delete maintenance attached, and gives the tests helpers
 * around it. inTx wraps each piece of work in a unit of work and commits it, so every helper call
 * is its own transaction and sees what earlier calls committed. The static builders make gemspec
 * YAML from a bundled resource, a minimal .gem holding only a gzipped metadata.gz, and
 * single-entry tar archives; store pushes such a gem through the steps an upload takes.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.TempBlob;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * The stand-in host of the tests: repository "gems" (format rubygems) with its storage and the delete maintenance.
 */
final class RubygemsTestHost
{
  /**
   * Work that inTx runs with the current transaction and the repository's bucket; an IOException
   * it throws propagates out of inTx.
   */
  interface Work<T>
  {
    T run(StorageTx tx, Bucket bucket) throws IOException;
  }

  final Repository repository;

  /**
   * Created up front so that the instance attached to the repository is the same one the tests
   * call for deletions.
   */
  final RubygemsComponentMaintenanceImpl maintenance = new RubygemsComponentMaintenanceImpl();

  RubygemsTestHost() throws Exception {
    // The blob store named default is registered first, because the storage configuration below
    // refers to it by that name.
    BlobStoreManager blobStores = new BlobStoreManager();
    BlobStoreConfiguration blobStore = blobStores.newConfiguration();
    blobStore.setName("default");
    blobStore.setType("File");
    blobStores.create(blobStore);
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    repository = new Repository("gems", new Format("rubygems"), new HostedType(), configuration);
    // The EventManager gets Runnable::run as its executor, so any task it hands to that executor
    // runs at once on the calling thread.
    repository.attach(new StorageFacet(new ComponentDatabase(blobStores), new EventManager(Runnable::run), null,
        null));
    repository.attach(maintenance);
    repository.start();
  }

  <T> T inTx(final Work<T> work) throws IOException {
    // begin binds a transaction from the storage facet's supplier to the current thread, and
    // currentTx reads that bound transaction back.
    UnitOfWork.begin(repository.facet(StorageFacet.class).txSupplier());
    try {
      StorageTx tx = UnitOfWork.currentTx();
      T result = work.run(tx, tx.findBucket(repository));
      // Commit happens only when the work returns normally; if the work throws, nothing is
      // committed.
      tx.commit();
      return result;
    }
    finally {
      // In finally so that the unit of work is ended even when the work or the commit throws,
      // leaving no transaction bound to the thread for the next call.
      UnitOfWork.end();
    }
  }

  /**
   * Stores a gem as the upload does: component, gem asset, gemspec, specs index entry and Bundler API entry.
   */
  Component store(final String yaml) throws IOException {
    byte[] gem = gem(yaml);
    // The specification is parsed from the built gem bytes before the transaction starts, so a
    // malformed gem fails before anything is written.
    GemSpecification spec = GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(gem));
    // All writes share one transaction, so the component, assets and index entries are committed
    // together.
    return inTx((tx, bucket) -> {
      Component component = GemsUtils.getOrCreateGemComponent(tx, bucket, repository, spec.getCoordinate());
      // The temporary blob holds the gem bytes with the hashes in HASH_ALGORITHMS;
      // try-with-resources closes it once updateGem has run.
      try (TempBlob blob = repository.facet(StorageFacet.class)
          .createTempBlob(new BytesPayload(gem, "application/octet-stream"), RubygemsCommonUtils.HASH_ALGORITHMS)) {
        GemsUtils.updateGem(tx, bucket, component, spec, blob);
      }
      GemsUtils.updateGemspec(tx, bucket, component, spec);
      // The specs index is updated with the coordinate alone, while the Bundler API entry needs
      // the whole specification for its dependencies.
      SpecsIndexUtils.addToSpecsIndex(tx, bucket, repository, spec.getCoordinate());
      BundlerApiUtils.addToBundlerApi(tx, bucket, repository, spec);
      return component;
    });
  }

  Asset asset(final String path) throws IOException {
    // Returns null when no asset has that path, which is what the tests use to check deletions.
    return inTx((tx, bucket) -> RubygemsCommonUtils.findAsset(tx, bucket, path));
  }

  String specs(final String path) throws IOException {
    return inTx((tx, bucket) -> {
      Asset asset = SpecsIndexUtils.findSpecsIndex(tx, bucket, path);
      // Null when the index asset does not exist; otherwise the index list as text, for example
      // "[[demo, 1.0.0, ruby]]".
      return asset == null ? null : SpecsIndexUtils.asSpecsIndex(tx, asset).toString();
    });
  }

  String bundler(final String name) throws IOException {
    return inTx((tx, bucket) -> {
      Asset asset = BundlerApiUtils.findBundlerApiDependencies(tx, bucket, name);
      return asset == null ? null : BundlerApiUtils.asBundlerGems(tx, asset).toString();
    });
  }

  byte[] blob(final Asset asset) throws IOException {
    return inTx((tx, bucket) -> {
      // The asset may come from an earlier transaction, so its blob is resolved again and read in
      // full inside a new one.
      try (InputStream in = tx.requireBlob(asset.requireBlobRef()).getInputStream()) {
        return in.readAllBytes();
      }
    });
  }

  static byte[] gunzip(final byte[] bytes) throws IOException {
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
      return in.readAllBytes();
    }
  }

  static String yaml(final String name, final String version) throws IOException {
    try (InputStream in = RubygemsTestHost.class.getResourceAsStream("/demo-1.0.0.yaml")) {
      // Only the exact top-level name line and the two-space indented version line are replaced;
      // other occurrences of "demo" or "1.0.0" elsewhere in the YAML stay unchanged. For example,
      // yaml("demo", "1.0.1") changes only the version line.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8)
          .replace("\nname: demo\n", "\nname: " + name + "\n")
          .replace("\n  version: 1.0.0\n", "\n  version: " + version + "\n");
    }
  }

  static Map<String, Object> yamlMap(final String name, final String version) throws IOException {
    // Parses the adjusted YAML into the map that the GemSpecification constructor takes.
    return new YamlParser().load(new ByteArrayInputStream(yaml(name, version).getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * A .gem as gem build writes it, reduced to its metadata.gz entry.
   */
  static byte[] gem(final String yaml) throws IOException {
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    // The YAML is gzipped on its own and then stored as metadata.gz, the one entry
    // retrieveGemSpecification searches for.
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(yaml.getBytes(StandardCharsets.UTF_8));
    }
    return tar("metadata.gz", gz.toByteArray());
  }

  static byte[] tar(final String entryName, final byte[] content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
      TarArchiveEntry entry = new TarArchiveEntry(entryName);
      // The tar header carries the entry size, so it is set before putArchiveEntry writes that
      // header.
      entry.setSize(content.length);
      // A fixed modification time keeps the archive bytes the same on every run.
      entry.setModTime(0);
      tar.putArchiveEntry(entry);
      tar.write(content);
      tar.closeArchiveEntry();
    }
    return bytes.toByteArray();
  }
}
