// Stand-in for the repository-manager core: reference to a blob in a named store.
package org.sonatype.nexus.blobstore.api;

public class BlobRef
{
  private final String store;

  private final BlobId blobId;

  public BlobRef(final String node, final String store, final String blobId) {
    this.store = store;
    this.blobId = new BlobId(blobId);
  }

  public String getStore() {
    return store;
  }

  public BlobId getBlobId() {
    return blobId;
  }

  @Override
  public String toString() {
    return store + "@" + blobId;
  }
}
