// Stand-in for the repository-manager core: identifier of a blob.
package org.sonatype.nexus.blobstore.api;

import java.util.Objects;

public class BlobId
{
  private final String id;

  public BlobId(final String id) {
    this.id = Objects.requireNonNull(id);
  }

  public String asUniqueString() {
    return id;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof BlobId && ((BlobId) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
