// Stand-in for the repository-manager core: a referenced blob is gone.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.blobstore.api.BlobRef;

public class MissingBlobException
    extends RuntimeException
{
  public MissingBlobException(final BlobRef blobRef) {
    super("Missing blob: " + blobRef);
  }
}
