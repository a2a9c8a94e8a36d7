// Stand-in for the repository-manager core: orient-style storage transaction over the in-memory component database.
// Writes apply at once; begin/commit only mark boundaries. The events of the changes are posted on commit and close.
// A stored blob's content type is the one the storage facet's content validator determines, else the declared one.
package org.sonatype.nexus.repository.storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.google.common.base.Supplier;
import com.google.common.hash.HashCode;
import com.orientechnologies.orient.core.db.document.ODatabaseDocument;
import org.joda.time.DateTime;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.WritePolicy;

public class StorageTx
    implements AutoCloseable
{
  private final ComponentDatabase db;

  private final EventManager eventManager;

  private final Repository repository;

  private final List<Object> pendingEvents = new ArrayList<>();

  public StorageTx(final ComponentDatabase db) {
    this(db, null, null);
  }

  StorageTx(final ComponentDatabase db, final EventManager eventManager, final Repository repository) {
    this.db = db;
    this.eventManager = eventManager;
    this.repository = repository;
  }

  public void begin() {
    // writes apply at once: nothing to open
  }

  public void commit() {
    postEvents();
  }

  /**
   * The core's close rolls back a transaction that was never committed; here writes have already
   * applied, so close cannot undo them and still posts their events.
   */
  @Override
  public void close() {
    postEvents();
  }

  private void postEvents() {
    List<Object> events;
    synchronized (pendingEvents) {
      events = new ArrayList<>(pendingEvents);
      pendingEvents.clear();
    }
    if (eventManager != null) {
      events.forEach(eventManager::post);
    }
  }

  /**
   * One AssetEvent is queued per asset per transaction, whether the asset was created, updated or
   * deleted, while the core posts distinct created, updated and deleted asset events.
   */
  private void assetChanged(final Asset asset) {
    synchronized (pendingEvents) {
      boolean pending = pendingEvents.stream()
          .anyMatch(event -> event instanceof AssetEvent && ((AssetEvent) event).getAsset() == asset);
      if (!pending) {
        pendingEvents.add(new AssetEvent(asset, asset.bucket.repository.getName(), true));
      }
    }
  }

  public Bucket findBucket(final Repository repository) {
    synchronized (db) {
      Bucket bucket = db.buckets.get(repository.getName());
      if (bucket == null) {
        bucket = new Bucket(repository);
        db.insert(bucket, 1);
        db.buckets.put(repository.getName(), bucket);
      }
      return bucket;
    }
  }

  public Iterable<Component> findComponents(final Query query, final Iterable<Repository> repositories) {
    List<EntityId> bucketIds = new ArrayList<>();
    repositories.forEach(repository -> bucketIds.add(findBucket(repository).getEntityMetadata().getId()));
    synchronized (db) {
      return db.components.stream()
          .filter(component -> bucketIds.contains(component.bucket.getEntityMetadata().getId()))
          .filter(query::matches)
          .collect(Collectors.toList());
    }
  }

  public Asset findAssetWithProperty(final String property, final Object value, final Bucket bucket) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> bucket.getEntityMetadata().getId().equals(asset.bucketId()))
          .filter(asset -> Objects.equals(Query.valueOf(asset, property), value))
          .findFirst().orElse(null);
    }
  }

  public Asset findAssetWithProperty(final String property, final Object value, final Component component) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> component.getEntityMetadata().getId().equals(asset.componentId()))
          .filter(asset -> Objects.equals(Query.valueOf(asset, property), value))
          .findFirst().orElse(null);
    }
  }

  public Component findComponentInBucket(final EntityId id, final Bucket bucket) {
    synchronized (db) {
      return db.components.stream()
          .filter(component -> component.bucket == bucket && id.equals(component.getEntityMetadata().getId()))
          .findFirst().orElse(null);
    }
  }

  public Iterable<Asset> browseAssets(final Component component) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> component.getEntityMetadata().getId().equals(asset.componentId()))
          .collect(Collectors.toList());
    }
  }

  public Iterable<Asset> browseAssets(final Query query, final Bucket bucket) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> bucket.getEntityMetadata().getId().equals(asset.bucketId()))
          .filter(query::matches)
          .collect(Collectors.toList());
    }
  }

  public Iterable<Component> browseComponents(final Bucket bucket) {
    synchronized (db) {
      return db.components.stream().filter(component -> component.bucket == bucket).collect(Collectors.toList());
    }
  }

  /**
   * Deletes the asset and its blob.
   */
  public void deleteAsset(final Asset asset) {
    synchronized (db) {
      db.assets.remove(asset);
    }
    assetChanged(asset);
    if (asset.blobRef() != null) {
      BlobStore store = db.blobStoreManager.get(asset.blobRef().getStore());
      if (store != null) {
        store.delete(asset.blobRef().getBlobId());
      }
    }
  }

  /**
   * Deletes the component with its assets.
   */
  public void deleteComponent(final Component component) {
    browseAssets(component).forEach(this::deleteAsset);
    synchronized (db) {
      db.components.remove(component);
    }
    synchronized (pendingEvents) {
      pendingEvents.add(new ComponentDeletedEvent(component, component.bucket.repository.getName(), true));
    }
  }

  public void attachBlob(final Asset asset, final AssetBlob assetBlob) {
    Repository repository = asset.bucket.repository;
    String storeName = (String) repository.getConfiguration().attributes("storage").get("blobStoreName");
    assetBlob.getHashes().forEach((algorithm, hash) -> asset.attributes().child("checksum").set(algorithm.name(),
        hash.toString()));
    asset.blobRef(new BlobRef(db.nodeAccess.getId(), storeName, assetBlob.getBlob().getId().asUniqueString()));
    asset.contentType(assetBlob.getBlob().getHeaders().get("BlobStore.content-type"));
    asset.attributes().child("content").set("size", assetBlob.getBlob().getSize());
  }

  public Asset findAsset(final EntityId id, final Bucket bucket) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> bucket.getEntityMetadata().getId().equals(asset.bucketId()))
          .filter(asset -> id.equals(asset.getEntityMetadata().getId()))
          .findFirst().orElse(null);
    }
  }

  public Asset createAsset(final Bucket bucket, final Component component) {
    Asset asset = new Asset(bucket.repository.getFormat().getValue(), bucket.getEntityMetadata().getId(),
        component.getEntityMetadata().getId());
    asset.bucket = bucket;
    return asset;
  }

  public Asset createAsset(final Bucket bucket, final Format format) {
    Asset asset = new Asset(format.getValue(), bucket.getEntityMetadata().getId(), null);
    asset.bucket = bucket;
    return asset;
  }

  public Component createComponent(final Bucket bucket, final Format format) {
    Component component = new Component(format.getValue());
    component.bucket = bucket;
    return component;
  }

  public void saveAsset(final Asset asset) {
    synchronized (db) {
      // an asset given another bucket id (a copy) belongs to that bucket
      db.buckets.values().stream().filter(bucket -> bucket.getEntityMetadata().getId().equals(asset.bucketId()))
          .findFirst().ifPresent(bucket -> asset.bucket = bucket);
    }
    save(asset, 3);
    assetChanged(asset);
  }

  /**
   * No component event is queued on save, unlike the core, which announces component creation and
   * update.
   */
  public void saveComponent(final Component component) {
    save(component, 2);
  }

  private void save(final MetadataNode<?> node, final int cluster) {
    synchronized (db) {
      node.lastUpdated = DateTime.now();
      if (node.getEntityMetadata() == null) {
        db.insert(node, cluster);
      }
    }
  }

  public AssetBlob setBlob(final Asset asset,
                           final String blobName,
                           final Supplier<InputStream> streamSupplier,
                           final Iterable<HashAlgorithm> hashAlgorithms,
                           final Map<String, String> headers,
                           final String contentType,
                           final boolean skipContentVerification) throws IOException
  {
    Repository repository = asset.bucket.repository;
    if (asset.blobRef() != null) {
      checkWritePolicy(asset, repository);
    }
    byte[] bytes;
    try (InputStream in = streamSupplier.get()) {
      bytes = in.readAllBytes();
    }
    Map<HashAlgorithm, HashCode> hashes = new LinkedHashMap<>();
    for (HashAlgorithm algorithm : hashAlgorithms) {
      hashes.put(algorithm, algorithm.function().hashBytes(bytes));
    }
    String storedType = contentType;
    ContentValidator validator = repository.optionalFacet(StorageFacet.class)
        .map(StorageFacet::contentValidator).orElse(null);
    if (validator != null && !skipContentVerification) {
      boolean strict = Boolean.parseBoolean(
          String.valueOf(repository.getConfiguration().attributes("storage").get("strictContentTypeValidation")));
      storedType = validator.determineContentType(strict, () -> new ByteArrayInputStream(bytes), null, blobName,
          contentType);
    }
    AssetBlob assetBlob = new AssetBlob(
        createBlob(repository, blobName, new ByteArrayInputStream(bytes), headers, storedType), hashes);
    attachBlob(asset, assetBlob);
    return assetBlob;
  }

  /**
   * Stores the temporary blob's bytes with the hashes it carries.
   */
  public AssetBlob setBlob(final Asset asset,
                           final String blobName,
                           final org.sonatype.nexus.repository.view.payloads.TempBlob tempBlob,
                           final Map<String, String> headers,
                           final String contentType,
                           final boolean skipContentVerification) throws IOException
  {
    return setBlob(asset, blobName, tempBlob, tempBlob.getHashes().keySet(), headers, contentType,
        skipContentVerification);
  }

  /**
   * Replacing a blob needs ALLOW: the configured {@code storage.writePolicy} (ALLOW when absent), passed through the
   * write-policy selector registered with the repository's storage facet.
   */
  private static void checkWritePolicy(final Asset asset, final Repository repository) {
    Map<String, Object> storage = repository.getConfiguration().getAttributes().get("storage");
    Object configured = storage == null ? null : storage.get("writePolicy");
    WritePolicy policy = configured == null ? WritePolicy.ALLOW : WritePolicy.valueOf(configured.toString());
    WritePolicySelector selector = repository.optionalFacet(StorageFacet.class)
        .map(StorageFacet::writePolicySelector).orElse(null);
    if (selector != null) {
      policy = selector.select(asset, policy);
    }
    // The core rejects the update with IllegalOperationException; this stub throws
    // IllegalStateException instead.
    if (policy != WritePolicy.ALLOW) {
      throw new IllegalStateException(
          "Repository " + repository.getName() + " does not allow updating " + asset.name() + " (" + policy + ")");
    }
  }

  /**
   * The bucket's assets as a snapshot, so that the caller may delete while iterating.
   */
  public Iterable<Asset> browseAllPartiallyByLimit(final Bucket bucket) {
    synchronized (db) {
      return db.assets.stream()
          .filter(asset -> bucket.getEntityMetadata().getId().equals(asset.bucketId()))
          .collect(Collectors.toList());
    }
  }

  /**
   * No document database backs the in-memory store; its reader, {@link AssetEntityAdapter}, does not use it.
   */
  public ODatabaseDocument getDb() {
    return null;
  }

  /**
   * Stores bytes in the blob store of the repository this transaction was opened for.
   */
  Blob createBlob(final String blobName, final InputStream in, final String contentType) {
    return createBlob(repository, blobName, in, null, contentType);
  }

  private Blob createBlob(final Repository repository,
                          final String blobName,
                          final InputStream in,
                          final Map<String, String> headers,
                          final String contentType)
  {
    String storeName = (String) repository.getConfiguration().attributes("storage").get("blobStoreName");
    BlobStore store = db.blobStoreManager.get(storeName);
    if (store == null) {
      throw new IllegalStateException("Unknown blob store: " + storeName);
    }
    Map<String, String> blobHeaders = new LinkedHashMap<>();
    if (headers != null) {
      blobHeaders.putAll(headers);
    }
    blobHeaders.put("BlobStore.blob-name", blobName);
    blobHeaders.put("BlobStore.content-type", contentType);
    blobHeaders.put("Bucket.repo-name", repository.getName());
    return store.create(in, blobHeaders);
  }

  public Blob requireBlob(final BlobRef blobRef) {
    BlobStore store = db.blobStoreManager.get(blobRef.getStore());
    Blob blob = store == null ? null : store.get(blobRef.getBlobId());
    if (blob == null) {
      throw new MissingBlobException(blobRef);
    }
    return blob;
  }

}
