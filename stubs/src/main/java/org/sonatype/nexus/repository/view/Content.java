// Stand-in for the repository-manager core: a payload with attributes (asset, hashes, last-modified, cache info).
package org.sonatype.nexus.repository.view;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.google.common.hash.HashCode;
import com.google.common.reflect.TypeToken;
import org.joda.time.DateTime;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.cache.CacheInfo;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.StorageTx;

public class Content
    implements Payload
{
  public static final String CONTENT_LAST_MODIFIED = "lastModified";

  public static final String CONTENT_HASH_CODES_MAP = "hashCodesMap";

  public static final TypeToken<Map<HashAlgorithm, HashCode>> T_CONTENT_HASH_CODES_MAP =
      new TypeToken<Map<HashAlgorithm, HashCode>>() { };

  private final Payload payload;

  private final AttributesMap attributes;

  public Content(final Payload payload) {
    this(payload, new AttributesMap());
  }

  public Content(final Payload payload, final AttributesMap attributes) {
    this.payload = payload;
    this.attributes = attributes;
  }

  public AttributesMap getAttributes() {
    return attributes;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return payload.openInputStream();
  }

  @Override
  public long getSize() {
    return payload.getSize();
  }

  @Override
  public String getContentType() {
    return payload.getContentType();
  }

  @Override
  public void close() throws IOException {
    payload.close();
  }

  /**
   * No etag is read here, unlike the real class, and the time is taken only when stored as epoch
   * milliseconds.
   */
  public static void extractFromAsset(final Asset asset,
                                      final Iterable<HashAlgorithm> algorithms,
                                      final AttributesMap attributes)
  {
    attributes.set(Asset.class, asset);
    Map<HashAlgorithm, HashCode> hashes = new HashMap<>();
    for (HashAlgorithm algorithm : algorithms) {
      HashCode hash = asset.getChecksum(algorithm);
      if (hash != null) {
        hashes.put(algorithm, hash);
      }
    }
    attributes.set(CONTENT_HASH_CODES_MAP, hashes);
    Object lastModified = asset.attributes().child("content").get("last_modified");
    if (lastModified instanceof Long) {
      attributes.set(CONTENT_LAST_MODIFIED, new DateTime(lastModified));
    }
    CacheInfo cacheInfo = CacheInfo.extractFromAsset(asset);
    if (cacheInfo != null) {
      attributes.set(CacheInfo.class, cacheInfo);
    }
  }

  /**
   * This stub writes hashes into the checksum map but stores no etag or cache info, unlike the
   * real class.
   */
  @SuppressWarnings("unchecked")
  public static void applyToAsset(final Asset asset, final AttributesMap attributes) {
    NestedAttributesMap content = asset.attributes().child("content");
    DateTime lastModified = attributes.get(CONTENT_LAST_MODIFIED, DateTime.class);
    if (lastModified != null) {
      content.set("last_modified", lastModified.getMillis());
    }
    Map<HashAlgorithm, HashCode> hashes = (Map<HashAlgorithm, HashCode>) attributes.get(CONTENT_HASH_CODES_MAP);
    if (hashes != null) {
      NestedAttributesMap checksum = asset.attributes().child("checksum");
      hashes.forEach((algorithm, hash) -> checksum.set(algorithm.name(), hash.toString()));
    }
  }

  /**
   * The asset argument is ignored here; a missing time just becomes now.
   */
  public static AttributesMap maintainLastModified(final Asset asset, final AttributesMap attributes) {
    AttributesMap result = attributes != null ? attributes : new AttributesMap();
    if (result.get(CONTENT_LAST_MODIFIED) == null) {
      result.set(CONTENT_LAST_MODIFIED, DateTime.now());
    }
    return result;
  }

  public static Asset findAsset(final StorageTx tx, final Bucket bucket, final Content content) {
    Asset asset = content.getAttributes().get(Asset.class);
    if (asset == null || asset.getEntityMetadata() == null) {
      return null;
    }
    return tx.findAsset(asset.getEntityMetadata().getId(), bucket);
  }
}
