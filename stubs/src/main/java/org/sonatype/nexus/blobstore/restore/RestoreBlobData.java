// Stand-in for the repository-manager core: a blob to restore with its properties (its headers with '@' in front);
// the repository is the one named by @Bucket.repo-name.
package org.sonatype.nexus.blobstore.restore;

import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

public class RestoreBlobData
{
  private final Blob blob;

  private final Properties properties;

  private final RepositoryManager repositoryManager;

  public RestoreBlobData(final Blob blob,
                         final Properties properties,
                         final BlobStore blobStore,
                         final RepositoryManager repositoryManager)
  {
    this.blob = blob;
    this.properties = properties;
    this.repositoryManager = repositoryManager;
  }

  public String getBlobName() {
    return getProperty("@BlobStore.blob-name");
  }

  public Blob getBlob() {
    return blob;
  }

  public String getProperty(final String key) {
    return properties.getProperty(key);
  }

  public Repository getRepository() {
    return repositoryManager.get(getProperty("@Bucket.repo-name"));
  }
}
