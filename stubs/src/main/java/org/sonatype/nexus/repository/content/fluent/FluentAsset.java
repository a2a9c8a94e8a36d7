// Stand-in for the repository-manager core: an asset record of the in-memory content store.
package org.sonatype.nexus.repository.content.fluent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.cache.CacheInfo;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.BlobPayload;

/**
 * In Nexus FluentAsset is an interface over a database record; this stub is an in-memory object,
 * so markAsDownloaded and withAttribute change only these fields.
 */
public class FluentAsset
    implements Asset
{
  private final ContentStore store;

  private final String path;

  private final Map<String, Object> attributes = new LinkedHashMap<>();

  String kind;

  FluentComponent component;

  BlobId blobId;

  String contentType;

  Map<HashAlgorithm, HashCode> hashes;

  long lastDownloaded;

  CacheInfo cacheInfo;

  FluentAsset(final ContentStore store, final String path) {
    this.store = store;
    this.path = path;
  }

  public Repository repository() {
    return store.repository.get();
  }

  @Override
  public String path() {
    return path;
  }

  @Override
  public String kind() {
    return kind;
  }

  @Override
  public Optional<Component> component() {
    return Optional.ofNullable(component);
  }

  @Override
  public NestedAttributesMap attributes() {
    return new NestedAttributesMap("attributes", attributes);
  }

  public NestedAttributesMap attributes(final String key) {
    return attributes().child(key);
  }

  public BlobId blobId() {
    return blobId;
  }

  public FluentAsset markAsDownloaded() {
    lastDownloaded = System.currentTimeMillis();
    return this;
  }

  public FluentAsset markAsCached(final Payload payload) {
    if (payload instanceof Content) {
      CacheInfo info = ((Content) payload).getAttributes().get(CacheInfo.class);
      if (info != null) {
        cacheInfo = info;
      }
    }
    return this;
  }

  public Content download() {
    Blob blob = blobId == null ? null : store.stores.blobStore.get(blobId);
    if (blob == null) {
      throw new IllegalStateException("Missing blob for asset " + path);
    }
    Content content = new Content(new BlobPayload(blob, contentType));
    content.getAttributes().set(Asset.class, this);
    if (hashes != null) {
      content.getAttributes().set(Content.CONTENT_HASH_CODES_MAP, hashes);
    }
    return content;
  }

  @SuppressWarnings("unchecked")
  public FluentAsset withAttribute(final String key, final Object value) {
    Object unwrapped = value instanceof AttributesMap ? ((AttributesMap) value).backing() : value;
    synchronized (store) {
      attributes.put(key, unwrapped instanceof Map ? new LinkedHashMap<>((Map<String, Object>) unwrapped) : unwrapped);
    }
    return this;
  }

  public boolean delete() {
    synchronized (store) {
      if (store.assets.remove(path) == null) {
        return false;
      }
    }
    if (blobId != null) {
      store.stores.blobStore.delete(blobId);
    }
    return true;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof FluentAsset && ((FluentAsset) o).path.equals(path)
        && Objects.equals(((FluentAsset) o).repository(), repository());
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return "FluentAsset{path=" + path + ", kind=" + kind + "}";
  }
}
