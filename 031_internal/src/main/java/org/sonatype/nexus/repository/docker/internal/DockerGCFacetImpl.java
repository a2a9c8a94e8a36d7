/*
 * Removes Docker layers, manifests and blobs that nothing references, inside one batch unit of
 * work whose start time is the cut-off: only assets last updated before it are deleted. The V1
 * pass gathers every layer id in the ancestry of components carrying a layerId, falling back to
 * the layer metadata asset when needed, and then deletes older layer assets outside that set. The
 * V2 pass reads every tag-addressed manifest to collect its digests. It then deletes older
 * digest-addressed manifests that no tag shares, and older blobs that no tagged manifest
 * references. Deletions are committed every batchSize items, and cancellation is checked
 * throughout.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerGCFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.transaction.TransactionalDeleteBlob;
import org.sonatype.nexus.scheduling.CancelableHelper;
import org.sonatype.nexus.transaction.UnitOfWork;

@Named
public class DockerGCFacetImpl
    extends FacetSupport
    implements DockerGCFacet
{
  /**
   * Query paths into the docker format attributes, used to select assets by kind and components by
   * layer id.
   */
  private static final String ASSET_KIND_ATTRIBUTE = "attributes.docker.asset_kind";

  private static final String LAYER_ID_ATTRIBUTE = "attributes.docker.layerId";

  private final V2ManifestUtil v2ManifestUtil;

  /**
   * Number of deletions between commits, read from nexus.removeUnusedLayers.batchSize with a
   * default of 500; zero makes the modulo in maybeCommit throw ArithmeticException.
   */
  private final long batchSize;

  @Inject
  public DockerGCFacetImpl(final V2ManifestUtil v2ManifestUtil,
                           @Named("${nexus.removeUnusedLayers.batchSize:-500}") final long batchSize) {
    this.v2ManifestUtil = Preconditions.checkNotNull(v2ManifestUtil);
    this.batchSize = batchSize;
  }

  /**
   * Deletes unused layers, manifests and images.
   */
  @Override
  @Guarded(by = "STARTED")
  public void deleteUnusedManifestsAndImages() {
    Repository repository = getRepository();
    log.info("Garbage collection starting on repository: {}", repository);

    // All work runs in one batch unit of work, which the finally block ends even when processing
    // throws.
    UnitOfWork.beginBatch(facet(StorageFacet.class).txSupplier());
    try {
      processRepository(repository);
      log.info("Garbage collection completed on repository: {}", repository);
    }
    catch (IOException e) {
      // IOException is rethrown unchecked, because this method declares none.
      throw new RuntimeException(e);
    }
    finally {
      UnitOfWork.end();
    }
  }

  /**
   * Processes the repository deleting unused layers, manifests and images.
   *
   * @param repository to process
   */
  @TransactionalDeleteBlob
  protected void processRepository(final Repository repository) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();

    // Taken once and shared by both passes, so an asset updated after garbage collection began is
    // never deleted.
    final long startTime = System.currentTimeMillis();

    // V1 runs before V2; the two passes share the transaction but keep separate deletion counters.
    handleV1Assets(tx, repository, startTime);
    handleV2Assets(tx, repository, startTime);
  }

  /**
   * Deletes unused V1 layers and images
   */
  @VisibleForTesting
  void handleV1Assets(final StorageTx tx, final Repository repository, final long startTime) {
    CancelableHelper.checkCancellation();
    Iterable<Component> components = tx.findComponents(
        Query.builder()
            .where(LAYER_ID_ATTRIBUTE).isNotNull()
            .build(),
        Collections.singleton(repository));
    Set<String> usedLayerIds = new HashSet<>();
    for (Component component : components) {
      CancelableHelper.checkCancellation();
      // The ancestry list is taken as the full set of layers this component depends on.
      List<String> layerAncestry = (List<String>) component.formatAttributes().get("layerAncestry");
      // maybe look for a metadata asset if there is one
      if (layerAncestry == null) {
        String layerId = (String) component.formatAttributes().get("layerId");
        if (layerId != null) {
          // The metadata asset is looked up in this facet's own repository bucket by its v1
          // metadata name.
          Asset metadataAsset = DockerFacetUtils.findAsset(tx, tx.findBucket(getRepository()),
              DockerFacetUtils.v1layerMetadataName(layerId));
          layerAncestry = (List<String>) metadataAsset.formatAttributes().get("layerAncestry");
        }
      }
      if (layerAncestry != null) {
        usedLayerIds.addAll(layerAncestry);
      }
    }

    CancelableHelper.checkCancellation();
    Iterable<Asset> assets = tx.findAssets(
        Query.builder()
            .where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.LAYER_CONTENT.name())
            .or(ASSET_KIND_ATTRIBUTE).eq(AssetKind.LAYER_METADATA.name())
            .build(),
        Collections.singleton(repository));
    long deleted = 0;
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      // A layer is removed only when it is older than the cut-off and its layerId appears in no
      // component's ancestry.
      if (asset.lastUpdated().isBefore(startTime) &&
          !usedLayerIds.contains(asset.formatAttributes().get("layerId").toString())) {
        log.debug("Found layer to delete {}", asset);
        tx.deleteAsset(asset);
        maybeCommit(++deleted, tx);
      }
    }
  }

  /**
   * Deletes unused V2 manifests and blobs.
   */
  @VisibleForTesting
  void handleV2Assets(final StorageTx tx, final Repository repository, final long startTime) throws IOException {
    CancelableHelper.checkCancellation();
    Iterable<Asset> assets = tx.findAssets(
        Query.builder()
            .where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.MANIFEST.name())
            .build(),
        Collections.singleton(repository));
    // These hold, in order: the digests of tag-addressed manifests, the digest-addressed manifests
    // awaiting a decision, and the digests that tagged manifests reference.
    Set<String> taggedManifestDigests = new HashSet<>();
    Set<Asset> digestManifests = new HashSet<>();
    Set<String> usedLayerDigests = new HashSet<>();
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      // Every tagged manifest, older or newer than startTime, is kept and supplies the used digests.
      // Digest-addressed manifests older than startTime are decided after all tags are known.
      if (asset.lastUpdated().isBefore(startTime) || !isDigestManifest(asset.name())) {
        if (isDigestManifest(asset.name())) {
          // manifest accessed via digest
          digestManifests.add(asset);
        }
        else {
          // manifest accessed via tag
          taggedManifestDigests.add(asset.formatAttributes().get("content_digest").toString());
          // If a tagged manifest cannot be read, its referenced digests are not recorded, so those
          // blobs are kept only if another tagged manifest names them.
          try {
            V2Manifest manifest = v2ManifestUtil
                .readManifest(Suppliers.ofInstance(tx.requireBlob(asset.blobRef()).getInputStream()), asset.name(),
                    null);
            for (DockerDigest dockerDigest : manifest.referencedDigests()) {
              usedLayerDigests.add(dockerDigest.toString());
            }
          }
          catch (Exception e) {
            log.warn("Unable to read V2 Manifest for asset {}, {}", asset, e.getMessage());
            log.debug("Exception is", e);
          }
        }
      }
    }

    // One counter spans manifest and blob deletions, so a commit happens on every batchSize-th
    // deletion of either kind.
    long deleted = 0;
    for (Asset asset : digestManifests) {
      CancelableHelper.checkCancellation();
      // A digest manifest is kept only when some tagged manifest has the same content digest.
      if (!taggedManifestDigests.contains(asset.formatAttributes().get("content_digest").toString())) {
        log.debug("Found manifest to delete {}", asset);
        tx.deleteAsset(asset);
        maybeCommit(++deleted, tx);
      }
    }

    CancelableHelper.checkCancellation();
    assets = tx.findAssets(
        Query.builder()
            .where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.BLOB.name())
            .build(),
        Collections.singleton(repository));
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      // Blobs are judged only against the references of tagged manifests; digest-addressed
      // manifests kept above add no digests.
      if (asset.lastUpdated().isBefore(startTime) &&
          !usedLayerDigests.contains(asset.formatAttributes().get("content_digest").toString())) {
        log.debug("Found blob to delete {}", asset);
        tx.deleteAsset(asset);
        maybeCommit(++deleted, tx);
      }
    }
  }

  /**
   * Detects whether the manifest asset is addressed by digest rather than by tag.
   *
   * @param name from the asset's name
   * @return true if the name references a sha256 manifest digest
   */
  private boolean isDigestManifest(String name) {
    // v2/app/manifests/sha256:1a2b gives true and v2/app/manifests/latest gives false; a name
    // using any other digest algorithm counts as a tag.
    return name.contains("manifests/sha256:");
  }

  /**
   * With batchSize 500, counts 500 and 1000 commit and restart the transaction; deletions after
   * the last multiple stay in the open transaction.
   */
  private void maybeCommit(long count, StorageTx tx) {
    if (count % batchSize == 0) {
      log.debug("Committing batch delete");
      tx.commit();
      tx.begin();
    }
  }
}
