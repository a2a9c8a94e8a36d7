// Stand-in for the repository-manager core: the restore task's per-blob procedure for datastore repositories, with
// the format's hooks. The host calls restore for each blob of the store and after once per repository.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.io.IOException;
import java.util.Properties;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;

public abstract class BaseRestoreBlobStrategy<T extends DataStoreRestoreBlobData>
    extends ComponentSupport
{
  private final DryRunPrefix dryRunPrefix;

  protected BaseRestoreBlobStrategy(final DryRunPrefix dryRunPrefix) {
    this.dryRunPrefix = dryRunPrefix;
  }

  public void restore(final Properties properties, final Blob blob, final BlobStore blobStore, final boolean isDryRun)
      throws IOException
  {
    T data = createRestoreData(properties, blob, blobStore);
    if (!canAttemptRestore(data)) {
      return;
    }
    String path = getAssetPath(data);
    Repository repository = data.getRepository();
    if (repository.facet(ContentFacet.class).assets().path(path).find().isPresent()) {
      log.info("Skipping {} in {}: the asset already exists", path, repository.getName());
      return;
    }
    if (isDryRun) {
      log.info("{}would restore {} in {}", dryRunPrefix.get(), path, repository.getName());
      return;
    }
    createAssetFromBlob(blob, data);
    log.debug("Restored {} in {}", path, repository.getName());
  }

  protected abstract boolean canAttemptRestore(T data);

  protected abstract boolean isComponentRequired(T data);

  protected abstract void createAssetFromBlob(Blob blob, T data) throws IOException;

  protected abstract T createRestoreData(Properties properties, Blob blob, BlobStore blobStore);

  protected abstract String getAssetPath(T data);

  public abstract void after(boolean updateAssets, Repository repository);
}
