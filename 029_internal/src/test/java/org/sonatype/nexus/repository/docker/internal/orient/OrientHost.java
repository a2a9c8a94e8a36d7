/*
 * Sets up a host for the Docker tests. Construction registers two blob stores, and all
 * repositories share one component database. repository() wires each repository to that database
 * and registers it with the repository manager. The static helpers write content through a
 * repository's storage transaction. put saves one asset with its blob, kind and sha256 digest;
 * blob and store build on put to lay down blobs, digest-addressed manifests and tag components;
 * manifest assembles the JSON bytes that store saves; names lists what the bucket holds. A
 * repository must carry the StorageFacet that repository() attaches before any static helper can
 * reach its transaction.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.common.hash.Hashing;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;

/**
 * The tests' host: blob stores {@code default} and {@code second}, one component database, orient Docker
 * repositories filled as the orient hosted facet would.
 */
class OrientHost
{
  /**
   * Docker schema 2 manifest media type, usable as the mediaType for manifest() and the
   * contentType for store().
   */
  static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  final BlobStoreManager blobStoreManager = new BlobStoreManager();

  final RepositoryManager repositoryManager = new RepositoryManager();

  /**
   * One component database over the blob stores above; every repository made by repository()
   * stores into it.
   */
  final ComponentDatabase db = new ComponentDatabase(blobStoreManager);

  OrientHost() {
    // Only these two names are registered, so a repository's blobStoreName must be one of them.
    for (String name : Arrays.asList("default", "second")) {
      BlobStoreConfiguration configuration = blobStoreManager.newConfiguration();
      configuration.setName(name);
      blobStoreManager.add(new BlobStore(configuration));
    }
  }

  /**
   * Creates, starts and registers a repository. Its storage attributes hold blobStoreName plus
   * every entry of the storage map.
   */
  Repository repository(final String name, final String blobStore, final Type type, final Map<String, Object> storage)
      throws Exception
  {
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", blobStore);
    // Copied after blobStoreName, so a blobStoreName key in the map replaces the blobStore
    // argument.
    storage.forEach(configuration.attributes("storage")::set);
    Repository repository = new Repository(name, new Format("docker"), type, configuration);
    // The event manager is given Runnable::run, which runs any task handed to it on the calling
    // thread.
    repository.attach(new StorageFacet(db, new EventManager(Runnable::run), null, null));
    repository.start();
    repositoryManager.add(repository);
    return repository;
  }

  /**
   * Fetches a transaction from the storage facet's supplier; repositories built without
   * repository() need their own StorageFacet for this to work.
   */
  static StorageTx tx(final Repository repository) {
    return repository.facet(StorageFacet.class).txSupplier().get();
  }

  /**
   * Guava's HashCode prints 64 lowercase hex characters, prefixed here with sha256:, the form used
   * both for blob names and for the content_digest attribute.
   */
  static String digest(final byte[] bytes) {
    return "sha256:" + Hashing.sha256().hashBytes(bytes);
  }

  /**
   * Saves one asset that records its kind by enum name, its blob from the bytes hashed with
   * SHA-256 under the given content type, and the sha256: digest of the same bytes.
   */
  static Asset put(final Repository repository, final Component component, final String name, final byte[] bytes,
                   final String contentType, final AssetKind kind) throws Exception
  {
    StorageTx tx = tx(repository);
    Bucket bucket = tx.findBucket(repository);
    // A null component makes a bucket-level asset, as for blobs and digest-addressed manifests;
    // tag assets pass their component.
    Asset asset = component == null ? tx.createAsset(bucket, repository.getFormat()) : tx.createAsset(bucket, component);
    asset.name(name);
    asset.formatAttributes().set("asset_kind", kind.name());
    // The lambda opens a fresh stream on each call, so the blob bytes can be read more than once.
    tx.setBlob(asset, name, () -> new ByteArrayInputStream(bytes), Collections.singletonList(HashAlgorithm.SHA256),
        null, contentType, false);
    // Set after setBlob and before saveAsset, so the digest is part of the saved record.
    asset.formatAttributes().set("content_digest", digest(bytes));
    tx.saveAsset(asset);
    return asset;
  }

  /**
   * Stores the text's UTF-8 bytes as a blob asset named by their digest and returns that digest,
   * ready to list in manifest().
   */
  static String blob(final Repository repository, final String text) throws Exception {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    put(repository, null, DockerFacetUtils.blobName(digest(bytes)), bytes, "application/octet-stream", AssetKind.BLOB);
    return digest(bytes);
  }

  /**
   * A manifest of the media type (none when null) with the config and layers given; with {@code listed} an index
   * of those manifests.
   */
  static byte[] manifest(final String mediaType, final boolean listed, final String... digests) {
    // Every entry, config included, is typed application/octet-stream; only the digest differs
    // between entries.
    List<String> entries = new ArrayList<>();
    for (String digest : digests) {
      entries.add("{\"mediaType\":\"application/octet-stream\",\"digest\":\"" + digest + "\"}");
    }
    // When listed, all digests go under manifests. Otherwise the first digest is the config and
    // the rest are layers: digests a, b, c give config a and layers [b, c]. With no digests,
    // entries.get(0) throws.
    String body = listed ? "\"manifests\":[" + String.join(",", entries) + "]"
        : "\"config\":" + entries.get(0) + ",\"layers\":[" + String.join(",", entries.subList(1, entries.size())) + "]";
    // schemaVersion is always 2; the mediaType field appears only when one is given.
    return ("{\"schemaVersion\":2," + (mediaType == null ? "" : "\"mediaType\":\"" + mediaType + "\",") + body + "}")
        .getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Stores the manifest by digest and, with a tag, as the tag asset of a new tag component (returned).
   */
  static Component store(final Repository repository, final String name, final String tag, final byte[] manifest,
                         final String contentType) throws Exception
  {
    // The manifest is always saved under its digest name first, so a tagless call still leaves a
    // digest-addressed manifest.
    put(repository, null, DockerFacetUtils.manifestName(name, digest(manifest)), manifest, contentType,
        AssetKind.MANIFEST);
    // Without a tag nothing more is created and null is returned.
    if (tag == null) {
      return null;
    }
    StorageTx tx = tx(repository);
    // A new component on every call, named by the image and versioned by the tag; storing the same
    // tag again creates another component.
    Component component = tx.createComponent(tx.findBucket(repository), repository.getFormat()).name(name).version(tag);
    tx.saveComponent(component);
    // The same bytes are saved again under the tag name, attached to the component, so the tag
    // asset and the digest asset carry the same content_digest.
    put(repository, component, DockerFacetUtils.tagName(name, tag), manifest, contentType, AssetKind.MANIFEST);
    return component;
  }

  /**
   * Collects the names of the assets in the repository's bucket, in the order
   * browseAllPartiallyByLimit yields them.
   */
  static List<String> names(final Repository repository) {
    StorageTx tx = tx(repository);
    List<String> names = new ArrayList<>();
    tx.browseAllPartiallyByLimit(tx.findBucket(repository)).forEach(asset -> names.add(asset.name()));
    return names;
  }
}
