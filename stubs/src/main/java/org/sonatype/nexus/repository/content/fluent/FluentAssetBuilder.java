// Stand-in for the repository-manager core: creates or updates an asset of the in-memory content store.
package org.sonatype.nexus.repository.content.fluent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.event.asset.AssetCreatedEvent;
import org.sonatype.nexus.repository.content.event.asset.AssetUpdatedEvent;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public class FluentAssetBuilder
{
  private final ContentStore store;

  private final String path;

  private String kind;

  private Component component;

  private TempBlob blob;

  FluentAssetBuilder(final ContentStore store, final String path) {
    this.store = store;
    this.path = path;
  }

  public FluentAssetBuilder kind(final String kind) {
    this.kind = kind;
    return this;
  }

  public FluentAssetBuilder component(final Component component) {
    this.component = component;
    return this;
  }

  public FluentAssetBuilder blob(final TempBlob blob) {
    this.blob = blob;
    return this;
  }

  public Optional<FluentAsset> find() {
    synchronized (store) {
      return Optional.ofNullable(store.assets.get(path));
    }
  }

  public FluentAsset save() {
    FluentAsset asset;
    boolean created;
    synchronized (store) {
      asset = store.assets.get(path);
      created = asset == null;
      if (created) {
        asset = new FluentAsset(store, path);
      }
      WritePolicy policy = store.writePolicy.apply(asset);
      if (policy == WritePolicy.DENY || (!created && blob != null && asset.blobId != null && policy != WritePolicy.ALLOW)) {
        throw new IllegalStateException("Repository does not allow updating assets: " + path + " (" + policy + ")");
      }
      if (kind != null) {
        asset.kind = kind;
      }
      if (component != null) {
        asset.component = store.components.get(ContentStore.componentKey(component.namespace(), component.name(),
            component.version()));
      }
      if (blob != null) {
        // Nexus also writes the repository name and creator into the blob headers; this stub sets
        // only the blob name and content type.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("BlobStore.blob-name", path);
        headers.put("BlobStore.content-type", blob.getContentType());
        Blob stored = store.stores.blobStore.create(blob.get(), headers);
        if (asset.blobId != null) {
          store.stores.blobStore.delete(asset.blobId);
        }
        asset.blobId = stored.getId();
        asset.contentType = blob.getContentType();
        asset.hashes = blob.getHashes();
      }
      store.assets.put(path, asset);
    }
    store.post(created ? new AssetCreatedEvent(store.repository.get(), asset)
        : new AssetUpdatedEvent(store.repository.get(), asset));
    return asset;
  }
}
