// Stand-in for the repository-manager core: pages through a datastore repository's assets and reports each asset
// whose blob is missing from the store or whose name differs from its blob's name.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;

/**
 * Compares each asset with its blob by name alone, whereas the core's integrity check also
 * compares their SHA-1 values.
 */
public class DefaultIntegrityCheckStrategy
    extends ComponentSupport
    implements IntegrityCheckStrategy
{
  private final int browseBatchSize;

  public DefaultIntegrityCheckStrategy(final int browseBatchSize) {
    this.browseBatchSize = browseBatchSize;
  }

  @Override
  public void check(final Repository repository,
                    final BlobStore blobStore,
                    final BooleanSupplier isCancelled,
                    final Consumer<String> report)
  {
    ContentFacet content = repository.facet(ContentFacet.class);
    String token = null;
    Continuation<FluentAsset> page;
    while (!isCancelled.getAsBoolean() && !(page = content.assets().browse(browseBatchSize, token)).isEmpty()) {
      for (FluentAsset asset : page) {
        BlobAttributes attributes = asset.blobId() == null ? null : blobStore.getBlobAttributes(asset.blobId());
        if (attributes == null) {
          report.accept("Missing blob for asset " + asset.path());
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
          report.accept("Asset " + asset.path() + ": " + e.getMessage());
        }
      }
      token = page.nextContinuationToken();
    }
  }

  protected String getAssetName(final Asset asset) {
    return asset.path();
  }

  protected String getBlobName(final BlobAttributes blobAttributes) {
    return blobAttributes.getProperties().getProperty("@BlobStore.blob-name");
  }
}
