// Stand-in for the repository-manager core: a blob to restore into a datastore repository.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.repository.manager.RepositoryManager;

public class DataStoreRestoreBlobData
    extends RestoreBlobData
{
  public DataStoreRestoreBlobData(final Blob blob,
                                  final Properties properties,
                                  final BlobStore blobStore,
                                  final RepositoryManager repositoryManager)
  {
    super(blob, properties, blobStore, repositoryManager);
  }

  public String getBlobType() {
    return getProperty("@BlobStore.content-type");
  }
}
