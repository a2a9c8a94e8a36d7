// Stand-in for the repository-manager core: base of a format's restore data.
package org.sonatype.nexus.blobstore.restore;

public abstract class RestoreBlobDataSupport
{
  private final RestoreBlobData blobData;

  protected RestoreBlobDataSupport(final RestoreBlobData blobData) {
    this.blobData = blobData;
  }

  public RestoreBlobData getBlobData() {
    return blobData;
  }
}
