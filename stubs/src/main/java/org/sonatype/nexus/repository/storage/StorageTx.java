// Stand-in for the repository-manager core: orient-style storage transaction over the in-memory component database.
// Writes apply at once; begin/commit only mark boundaries.
package org.sonatype.nexus.repository.storage;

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
import org.joda.time.DateTime;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;

public class StorageTx
    implements AutoCloseable
{
  private final ComponentDatabase db;

  private boolean active;

  public StorageTx(final ComponentDatabase db) {
    this.db = db;
  }

  public void begin() {
    active = true;
  }

  public void commit() {
    active = false;
  }

  @Override
  public void close() {
    active = false;
  }

  public boolean isActive() {
    return active;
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
    save(asset, 3);
  }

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
    byte[] bytes;
    try (InputStream in = streamSupplier.get()) {
      bytes = in.readAllBytes();
    }
    Repository repository = asset.bucket.repository;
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
    Blob blob = store.create(new java.io.ByteArrayInputStream(bytes), blobHeaders);
    Map<HashAlgorithm, HashCode> hashes = new LinkedHashMap<>();
    for (HashAlgorithm algorithm : hashAlgorithms) {
      HashCode hash = algorithm.function().hashBytes(bytes);
      hashes.put(algorithm, hash);
      asset.attributes().child("checksum").set(algorithm.name(), hash.toString());
    }
    asset.blobRef(new BlobRef(db.nodeAccess.getId(), storeName, blob.getId().asUniqueString()));
    asset.contentType(contentType);
    asset.attributes().child("content").set("size", (long) bytes.length);
    return new AssetBlob(blob, hashes);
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

  public Blob requireBlob(final BlobRef blobRef) {
    BlobStore store = db.blobStoreManager.get(blobRef.getStore());
    Blob blob = store == null ? null : store.get(blobRef.getBlobId());
    if (blob == null) {
      throw new MissingBlobException(blobRef);
    }
    return blob;
  }

}
