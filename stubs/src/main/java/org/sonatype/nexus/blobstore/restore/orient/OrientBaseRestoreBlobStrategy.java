// Stand-in for the repository-manager core: the restore task's per-blob procedure for orient repositories, with the
// format's hooks. The restored asset is attached to the blob where it lies (the repository's blob store), in a unit
// of work on the repository's storage facet.
package org.sonatype.nexus.blobstore.restore.orient;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.hash.HashCode;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobDataSupport;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

public abstract class OrientBaseRestoreBlobStrategy<T extends RestoreBlobDataSupport>
    extends ComponentSupport
{
  private final RepositoryManager repositoryManager;

  private final DryRunPrefix dryRunPrefix;

  /**
   * The stub keeps neither nodeAccess nor blobStoreManager, unlike the core class, which uses both
   * to build the AssetBlob of the restored asset.
   */
  protected OrientBaseRestoreBlobStrategy(final NodeAccess nodeAccess,
                                          final RepositoryManager repositoryManager,
                                          final BlobStoreManager blobStoreManager,
                                          final DryRunPrefix dryRunPrefix)
  {
    this.repositoryManager = repositoryManager;
    this.dryRunPrefix = dryRunPrefix;
  }

  public void restore(final Properties properties, final Blob blob, final BlobStore blobStore, final boolean isDryRun)
      throws IOException
  {
    T data = createRestoreData(new RestoreBlobData(blob, properties, blobStore, repositoryManager));
    if (!canAttemptRestore(data)) {
      return;
    }
    String path = getAssetPath(data);
    Repository repository = getRepository(data);
    if (assetExists(data)) {
      log.info("Skipping {} in {}: the asset already exists", path, repository.getName());
      return;
    }
    StorageFacet storage = repository.facet(StorageFacet.class);
    if (componentRequired(data)) {
      Query query = getComponentQuery(data);
      boolean exists = Transactional.operation.withDb(storage.txSupplier()).call(() -> {
        StorageTx tx = UnitOfWork.currentTx();
        return tx.findComponents(query, List.of(repository)).iterator().hasNext();
      });
      log.info("{} of {} belongs to {} component", path, repository.getName(), exists ? "an existing" : "a new");
    }
    if (isDryRun) {
      log.info("{}would restore {} in {}", dryRunPrefix.get(), path, repository.getName());
      return;
    }
    Map<HashAlgorithm, HashCode> hashes = new LinkedHashMap<>();
    try (InputStream in = blob.getInputStream()) {
      byte[] bytes = in.readAllBytes();
      getHashAlgorithms().forEach(algorithm -> hashes.put(algorithm, algorithm.function().hashBytes(bytes)));
    }
    UnitOfWork.begin(storage.txSupplier());
    try {
      StorageTx tx = UnitOfWork.currentTx();
      createAssetFromBlob(new AssetBlob(blob, hashes), data);
      tx.commit();
    }
    finally {
      UnitOfWork.end();
    }
    log.debug("Restored {} in {}", path, repository.getName());
  }

  protected abstract T createRestoreData(RestoreBlobData blobData);

  protected abstract boolean canAttemptRestore(T data);

  protected abstract String getAssetPath(T data);

  protected abstract boolean assetExists(T data) throws IOException;

  protected abstract void createAssetFromBlob(AssetBlob assetBlob, T data) throws IOException;

  protected abstract List<HashAlgorithm> getHashAlgorithms();

  protected abstract boolean componentRequired(T data) throws IOException;

  protected abstract Query getComponentQuery(T data) throws IOException;

  protected abstract Repository getRepository(T data);
}
