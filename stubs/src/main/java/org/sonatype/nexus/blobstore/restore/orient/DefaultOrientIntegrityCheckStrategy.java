// Stand-in for the repository-manager core: checks an orient repository's assets that have a blob, reporting each
// asset whose blob is missing from the store or whose name differs from its blob's name.
package org.sonatype.nexus.blobstore.restore.orient;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Compares each asset with its blob by name alone, whereas the core's integrity check also
 * compares their SHA-1 values.
 */
public class DefaultOrientIntegrityCheckStrategy
    extends ComponentSupport
    implements OrientIntegrityCheckStrategy
{
  @Override
  public void check(final Repository repository,
                    final BlobStore blobStore,
                    final BooleanSupplier isCancelled,
                    final Consumer<String> report)
  {
    for (Asset asset : getAssets(repository)) {
      if (isCancelled.getAsBoolean()) {
        return;
      }
      BlobAttributes attributes = blobStore.getBlobAttributes(asset.requireBlobRef().getBlobId());
      if (attributes == null) {
        report.accept("Missing blob for asset " + asset.name());
        continue;
      }
      try {
        String assetName = getAssetName(asset);
        String blobName = getBlobName(attributes);
        if (!Objects.equals(assetName, blobName)) {
          report.accept("Name mismatch: asset " + assetName + ", blob " + blobName);
        }
      }
      catch (RuntimeException e) {
        report.accept("Asset " + asset.name() + ": " + e.getMessage());
      }
    }
  }

  protected String getAssetName(final Asset asset) {
    return asset.name();
  }

  protected String getBlobName(final BlobAttributes blobAttributes) {
    return blobAttributes.getProperties().getProperty("@BlobStore.blob-name");
  }

  protected Iterable<Asset> getAssets(final Repository repository) {
    return Transactional.operation.withDb(repository.facet(StorageFacet.class).txSupplier()).call(() -> {
      StorageTx tx = UnitOfWork.currentTx();
      return tx.browseAssets(Query.builder().where("blob_ref").isNotNull().build(), tx.findBucket(repository));
    });
  }
}
