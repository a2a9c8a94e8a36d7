/*
 * Deletes Docker layer and manifest assets that nothing references and that were last updated
 * before a cutoff of now minus deployOffsetHours. deleteUnusedManifestsAndImages opens a batch
 * unit of work, and processRepository runs a v1 pass and then a v2 pass in the same transaction.
 * The v1 pass gathers layer ids from component ancestries and deletes unreferenced layer content
 * and metadata. The v2 pass collects digests referenced by tagged manifests and manifest lists,
 * deletes digest-only manifests no tag or list names, then gathers unreferenced BLOB assets up to
 * maxAssets. Candidates still referenced by another non-group docker repository are dropped.
 * Deletions are committed every batchSize assets.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.joda.time.DateTime;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerGCFacet;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.MissingBlobException;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.transaction.TransactionalDeleteBlob;
import org.sonatype.nexus.scheduling.CancelableHelper;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

@Named
public class DockerGCFacetImpl extends FacetSupport implements DockerGCFacet
{
  /**
   * Query paths into the asset and component attribute maps.
   */
  private static final String ASSET_KIND_ATTRIBUTE = "attributes.docker.asset_kind";

  private static final String LAYER_ID_ATTRIBUTE = "attributes.docker.layerId";

  private final V2ManifestUtil v2ManifestUtil;

  private final RepositoryManager repositoryManager;

  /**
   * Number of deletions per commit; it must be non-zero, since maybeCommit takes count %
   * batchSize.
   */
  private final long batchSize;

  /**
   * Caps how many unused BLOB assets one run collects. The rest are left for later runs.
   */
  private final long maxAssets;

  @Inject
  public DockerGCFacetImpl(
      final V2ManifestUtil v2ManifestUtil,
      final RepositoryManager repositoryManager,
      @Named("${nexus.removeUnusedLayers.batchSize:-500}") final long batchSize,
      @Named("${nexus.docker.gc.maxAssets:-50000}") final long maxAssets)
  {
    this.v2ManifestUtil = Preconditions.checkNotNull(v2ManifestUtil);
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
    this.batchSize = batchSize;
    this.maxAssets = maxAssets;
  }

  @Override
  @Guarded(by = "STARTED")
  public void deleteUnusedManifestsAndImages(final int deployOffsetHours) {
    Repository repository = getRepository();
    log.info("Garbage collection starting on repository: {}", repository);
    // Every delete below runs in this batch unit of work; it is ended in finally even when
    // processing throws.
    UnitOfWork.beginBatch(facet(StorageFacet.class).txSupplier());
    try {
      processRepository(repository, deployOffsetHours);
      log.info("Garbage collection completed on repository: {}", repository);
    }
    catch (IOException e) {
      // Rethrown unchecked because this method declares no checked exceptions.
      throw new RuntimeException(e);
    }
    finally {
      UnitOfWork.end();
    }
  }

  @TransactionalDeleteBlob
  protected void processRepository(final Repository repository, final int deployOffsetHours) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    // Example: deployOffsetHours 24 gives a cutoff 24 hours before now in epoch millis. Only
    // assets last updated before it can be deleted.
    long offsetTime = DateTime.now().minusHours(deployOffsetHours).getMillis();
    handleV1Assets(tx, repository, offsetTime);
    handleV2Assets(tx, repository, offsetTime);
  }

  @VisibleForTesting
  void handleV1Assets(final StorageTx tx, final Repository repository, final long offsetTime) {
    CancelableHelper.checkCancellation();
    // Only components carrying a layerId attribute are scanned for used layers.
    Iterable<Component> components = tx.findComponents(Query.builder().where(LAYER_ID_ATTRIBUTE).isNotNull().build(),
        Collections.singleton(repository));
    Set<String> usedLayerIds = new HashSet<>();
    for (Component component : components) {
      CancelableHelper.checkCancellation();
      List<String> layerAncestry = (List<String>) component.formatAttributes().get("layerAncestry");
      // When the component has no ancestry, it is taken from that layer's metadata asset instead.
      if (layerAncestry == null) {
        String layerId = (String) component.formatAttributes().get("layerId");
        if (layerId != null) {
          //no ancestry on the component, take it from the layer metadata asset
          Asset metadataAsset = DockerFacetDatabaseUtils
              .findAsset(tx, tx.findBucket(getRepository()), DockerFacetUtils.v1layerMetadataName(layerId));
          layerAncestry = (List<String>) metadataAsset.formatAttributes().get("layerAncestry");
        }
      }
      if (layerAncestry != null) {
        usedLayerIds.addAll(layerAncestry);
      }
    }
    CancelableHelper.checkCancellation();
    // Candidates are layer content and layer metadata assets alike, matched by their layerId
    // attribute.
    Iterable<Asset> assets = tx.browseAssets(Query.builder().where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.LAYER_CONTENT.name())
        .or(ASSET_KIND_ATTRIBUTE).eq(AssetKind.LAYER_METADATA.name()).build(), tx.findBucket(repository));
    long deleted = 0;
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      // An asset is deleted only if it is older than the cutoff and its layerId is absent from
      // every collected ancestry.
      if (asset.lastUpdated().isBefore(offsetTime) && !usedLayerIds.contains(
          asset.formatAttributes().get("layerId").toString())) {
        log.debug("Found layer to delete {}", asset);
        tx.deleteAsset(asset);
        // Pre-increment so that the batchSize-th deletion triggers the first commit.
        maybeCommit(++deleted, tx);
      }
    }
  }

  @VisibleForTesting
  void handleV2Assets(final StorageTx tx, final Repository repository, final long offsetTime) {
    CancelableHelper.checkCancellation();
    long deleted = 0;
    Set<String> taggedManifestDigests = new HashSet<>();
    Set<Asset> digestManifests = new HashSet<>();
    // Fills both sets as side effects and returns the layer digests referenced by tagged
    // manifests.
    Set<String> usedLayerDigests = fetchDataForRepository(repository, taggedManifestDigests, digestManifests);

    // The running count is threaded through so batch commits continue across both delete loops.
    deleted = maybeDeleteDigestManifests(tx, offsetTime, deleted, taggedManifestDigests, digestManifests);
    Iterable<Asset> assets = tx.browseAllPartiallyByLimit(
        Query.builder().where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.BLOB.name()).build(), tx.findBucket(repository));

    // Candidate selection is completed before the cross-repository check, because that check
    // commits and restarts the transaction.
    List<Asset> unusedAssets = findUnusedAssets(offsetTime, usedLayerDigests, assets);

    checkForReferencesInOtherRepositories(repository, unusedAssets);
    log.debug("Deleting {} assets", unusedAssets.size());
    for (Asset asset : unusedAssets) {
      CancelableHelper.checkCancellation();
      tx.deleteAsset(asset);
      maybeCommit(++deleted, tx);
    }
  }

  /**
   * Check docker repositories (except this one) for assets that we are considering deleting.
   */
  private void checkForReferencesInOtherRepositories(final Repository repository, final List<Asset> unusedAssets) {
    // Skips this repository, group repositories and any non-docker format.
    for (Repository repo : repositoryManager.browse()) {
      if (repo.getFormat().getValue().equals("docker") && !repo.getName().equals(repository.getName()) &&
          !repo.getType().getValue().equals("group")) {
        log.debug("Checking {} for references to {}", repo.getName(), repository.getName());
        Set<String> usedLayerDigests = getExternalUsedLayersDigests(repo);
        ListIterator<Asset> it = unusedAssets.listIterator();
        while (it.hasNext()) {
          CancelableHelper.checkCancellation();
          Asset asset = it.next();
          // A candidate is kept if any other repository's tagged manifests reference its content
          // digest. It is removed from the list in place through the iterator.
          if (usedLayerDigests.contains(asset.formatAttributes().get("content_digest").toString())) {
            log.debug("Found asset referenced in another repository {}", asset);
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Fetch used layer digests from other repositories (we are in the middle of a tx so we need to pause).
   */
  private Set<String> getExternalUsedLayersDigests(final Repository repository) {
    // The current transaction is paused and committed so another repository's storage can be read
    // in its own unit of work. Deletions made so far become durable at this point.
    StorageTx originalTx = UnitOfWork.currentTx();
    UnitOfWork currentUnitOfWork = UnitOfWork.pause();
    try {
      originalTx.commit();
      UnitOfWork.begin(repository.facet(StorageFacet.class).txSupplier());
      try {
        // Passing null sets makes fetchDataForRepository exclude digest manifests from the query
        // and return only layer digests.
        return fetchDataForRepository(repository, null, null);
      }
      finally {
        UnitOfWork.end();
      }
    }
    finally {
      // The original transaction is restarted and the outer unit of work resumed only after the
      // inner one has ended, so later deletes run in the original transaction.
      originalTx.begin();
      UnitOfWork.resume(currentUnitOfWork);
    }
  }

  private List<Asset> findUnusedAssets(final long offsetTime, final Set<String> usedLayerDigests,
                                       final Iterable<Asset> assets) {
    List<Asset> unusedAssets = new ArrayList<>();
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      if (asset.lastUpdated().isBefore(offsetTime) && !usedLayerDigests.contains(
          asset.formatAttributes().get("content_digest").toString())) {
        log.debug("Found possible asset to delete {}", asset);
        unusedAssets.add(asset);
        // Stops at maxAssets candidates even if more unused blobs remain.
        if (unusedAssets.size() >= maxAssets) {
          break;
        }
      }
    }
    return unusedAssets;
  }

  private long maybeDeleteDigestManifests(
      final StorageTx tx,
      final long offsetTime,
      final long deletedCount,
      final Set<String> taggedManifestDigests,
      final Set<Asset> digestManifests)
  {
    long deleted = deletedCount;
    for (Asset asset : digestManifests) {
      CancelableHelper.checkCancellation();
      // A digest-addressed manifest is removed if it is old and its digest is neither a tagged
      // manifest's digest nor listed by a tagged manifest list.
      if (asset.lastUpdated().isBefore(offsetTime) && !taggedManifestDigests
          .contains(asset.formatAttributes().get("content_digest").toString())) {
        log.debug("Found manifest to delete {}", asset);
        tx.deleteAsset(asset);
        maybeCommit(++deleted, tx);
      }
    }
    return deleted;
  }

  /**
   * get used layer digests from all manifests, and manifest digests
   */
  @Transactional
  protected Set<String> fetchDataForRepository(final Repository repository,
                                               @Nullable final Set<String> taggedManifestDigests,
                                               @Nullable final Set<Asset> digestManifests)
  {
    Set<String> usedLayerDigests = new HashSet<>();
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(repository);
    Query.Builder query = Query.builder().where(ASSET_KIND_ATTRIBUTE).eq(AssetKind.MANIFEST.name());
    if (digestManifests == null) {
      //if we don't care about fetching digest manifests then exclude them
      query.and("NOT (name LIKE '%manifests/sha256:%')");
    }
    Iterable<Asset> assets = tx.browseAllPartiallyByLimit(query.build(), tx.findBucket(repository));
    for (Asset asset : assets) {
      CancelableHelper.checkCancellation();
      // Digest manifests are only collected. Layer references come from tagged manifests alone,
      // plus whatever their lists name.
      if (isDigestManifest(asset.name())) {
        if (digestManifests != null) {
          digestManifests.add(asset);
        }
      }
      else {
        if (taggedManifestDigests != null) {
          taggedManifestDigests.add(asset.formatAttributes().get("content_digest").toString());
        }
        // Tagged manifests contribute their referenced digests, and lists additionally pull in
        // their listed manifests.
        fetchDataForManifest(tx, usedLayerDigests, taggedManifestDigests, bucket, asset);
      }
    }
    return usedLayerDigests;
  }

  private void fetchDataForManifest(StorageTx tx, Set<String> usedLayerDigests,
                                    @Nullable Set<String> taggedManifestDigests, Bucket bucket, Asset assetManifest)
  {
    try {
      V2Manifest manifest = v2ManifestUtil
          .readManifest(tx.requireBlob(assetManifest.blobRef())::getInputStream, assetManifest.name(),
              assetManifest.contentType());
      if ("application/vnd.docker.distribution.manifest.list.v2+json".equals(manifest.getMediaType())) {
        fetchDataForManifestList(assetManifest, manifest, tx, bucket, usedLayerDigests, taggedManifestDigests);
      }
      for (DockerDigest dockerDigest : manifest.referencedDigests()) {
        usedLayerDigests.add(dockerDigest.toString());
      }
    }
    catch (MissingBlobException | IOException | V2Exception.ManifestInvalid e) {
      log.warn("Unable to read V2 Manifest for asset {}, {}", assetManifest, e.getMessage());
      log.debug("Exception is", e);
    }
  }

  /**
   * Retrieve all manifests within the manifest list and add the digests they reference.  Also add any tagged manifests to the collection
   */
  private void fetchDataForManifestList(final Asset asset, final V2Manifest manifest, final StorageTx tx,
                                        final Bucket bucket, final Set<String> usedLayerDigests,
                                        @Nullable final Set<String> taggedManifestDigests)
  {
    List<DockerDigest> listedManifests = manifest.getListedManifests();
    for (DockerDigest listedManifest : listedManifests) {
      // Listed manifests are looked up by digest name beside the list's own path.
      String listedManifestName = getListedManifestName(asset, listedManifest);
      Asset manifestAsset = DockerFacetDatabaseUtils.findAsset(tx, bucket, listedManifestName);
      if (manifestAsset == null) {
        log.debug("Cannot find manifest with name: {}", listedManifestName);
        // A listed manifest that is missing is skipped; its digest is still recorded as tagged
        // below.
        continue;
      }
      try {
        V2Manifest v2Manifest = v2ManifestUtil
            .readManifest(tx.requireBlob(manifestAsset.blobRef())::getInputStream, manifestAsset.name(),
                manifestAsset.contentType());
        usedLayerDigests.addAll(v2Manifest.referencedDigests().stream().map(DockerDigest::toString)
            .collect(Collectors.toList()));
      }
      catch (IOException | V2Exception.ManifestInvalid e) {
        log.error("Failed to deserialize manifest with name: {}, skipping...", listedManifestName, e);
      }
    }
    if (taggedManifestDigests != null) {
      // Every listed digest counts as tagged, which protects those digest manifests from
      // maybeDeleteDigestManifests.
      taggedManifestDigests.addAll(listedManifests.stream().map(DockerDigest::toString).collect(Collectors.toList()));
    }
  }

  private boolean isDigestManifest(final String name) {
    // Digest-addressed manifests are recognized only by this name fragment, so other algorithms
    // are treated as tagged.
    return name.contains("manifests/sha256:");
  }

  private void maybeCommit(final long count, final StorageTx tx) {
    // With batchSize 500, the transaction commits and restarts after the 500th, 1000th and later
    // deletions.
    if (count % batchSize == 0) {
      log.debug("Committing batch delete");
      tx.commit();
      tx.begin();
    }
  }

  private String getListedManifestName(final Asset manifestListAsset, final DockerDigest listedManifest) {
    // Example: list "v2/foo/manifests/latest" plus digest "sha256:abc" gives
    // "v2/foo/manifests/sha256:abc".
    return manifestListAsset.name().substring(0, manifestListAsset.name().lastIndexOf("/") + 1) + listedManifest
        .toString();
  }
}
