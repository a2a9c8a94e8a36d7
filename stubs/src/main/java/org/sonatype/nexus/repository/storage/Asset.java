// Stand-in for the repository-manager core: an asset of the orient-style component database.
package org.sonatype.nexus.repository.storage;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.hash.HashAlgorithm;

public class Asset
    extends MetadataNode<Asset>
{
  private EntityId bucketId;

  private EntityId componentId;

  private String contentType;

  private BlobRef blobRef;

  private long lastAccessed;

  Asset(final String format, final EntityId bucketId, final EntityId componentId) {
    super(format);
    this.bucketId = bucketId;
    this.componentId = componentId;
  }

  public String contentType() {
    return contentType;
  }

  Asset contentType(final String contentType) {
    this.contentType = contentType;
    return this;
  }

  public String requireContentType() {
    if (contentType == null) {
      throw new IllegalStateException("Missing content type: " + name());
    }
    return contentType;
  }

  public BlobRef blobRef() {
    return blobRef;
  }

  public BlobRef requireBlobRef() {
    if (blobRef == null) {
      throw new IllegalStateException("Missing blob reference: " + name());
    }
    return blobRef;
  }

  public Asset blobRef(final BlobRef blobRef) {
    this.blobRef = blobRef;
    return this;
  }

  public Asset bucketId(final EntityId bucketId) {
    this.bucketId = bucketId;
    return this;
  }

  EntityId bucketId() {
    return bucketId;
  }

  public EntityId componentId() {
    return componentId;
  }

  /**
   * A detached copy of this record, as reading the record again gives.
   */
  Asset copy() {
    Asset copy = new Asset(format(), bucketId, componentId);
    copyTo(copy);
    copy.contentType = contentType;
    copy.blobRef = blobRef;
    return copy;
  }

  public boolean markAsAccessed() {
    long now = System.currentTimeMillis();
    boolean changed = now != lastAccessed;
    lastAccessed = now;
    return changed;
  }

  public void markAsDownloaded() {
    attributes().child("content").set("last_downloaded", System.currentTimeMillis());
  }

  public HashCode getChecksum(final HashAlgorithm algorithm) {
    String hex = attributes().child("checksum").get(algorithm.name(), String.class);
    return hex == null ? null : HashCode.fromString(hex);
  }

  @Override
  public String toString() {
    return "Asset{name=" + name() + ", contentType=" + contentType + ", blobRef=" + blobRef + "}";
  }
}
