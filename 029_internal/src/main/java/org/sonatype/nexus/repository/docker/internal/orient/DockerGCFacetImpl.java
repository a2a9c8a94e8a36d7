/*
 * Garbage-collects one Docker repository by deleting stale assets that nothing references. Stale
 * means last updated before a cutoff. After checking that the repository's blob store is
 * available, it opens a batch unit of work and handles v1 layer assets first, then v2 content. For
 * v2, a scan of manifests collects the digests they reference and the digests of tagged manifests.
 * Digest-addressed manifests and blobs outside those sets are then deleted. Blobs still referenced
 * by other non-group Docker repositories can optionally be kept; those repositories are read in
 * their own unit of work. Deletes are committed every batchSize deletions through maybeCommit, and
 * most loops check for task cancellation.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.joda.time.DateTime;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.entity.EntityMetadata;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.logging.task.ProgressLogIntervalHelper;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.DockerGCFacet;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.MediaType;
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
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

import static org.sonatype.nexus.scheduling.CancelableHelper.checkCancellation;

@Named
public class DockerGCFacetImpl
    extends FacetSupport
    implements DockerGCFacet
{
  /**
   * Interval handed to every ProgressLogIntervalHelper, throttling the progress messages emitted
   * during long asset scans.
   */
  private static final int PROGRESS_LOG_INTERVAL = 60;

  /**
   * Query path used to find v1 components; only components with a non-null layer id are examined
   * for ancestry.
   */
  private static final String LAYER_ID_ATTRIBUTE = "attributes.docker.layerId";

  private final V2ManifestUtil v2ManifestUtil;

  private final RepositoryManager repositoryManager;

  private final BlobStoreManager blobStoreManager;

  /**
   * Number of deletions between commits. maybeCommit takes count % batchSize, so a zero value
   * would throw ArithmeticException on the first deletion.
   */
  private final long batchSize;

  /**
   * Upper bound on stale v2 blobs collected per run; findUnusedAssets stops scanning once it is
   * reached, so leftover candidates wait for a later run.
   */
  private final long maxAssets;

  @Inject
  public DockerGCFacetImpl(
      final V2ManifestUtil v2ManifestUtil,
      final RepositoryManager repositoryManager,
      final BlobStoreManager blobStoreManager,
      @Named("${nexus.removeUnusedLayers.batchSize:-500}") final long batchSize,
      @Named("${nexus.docker.gc.maxAssets:-50000}") final long maxAssets)
  {
    this.v2ManifestUtil = Preconditions.checkNotNull(v2ManifestUtil);
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.batchSize = batchSize;
    this.maxAssets = maxAssets;
  }

  @Override
  @Guarded(by = "STARTED")
  @SuppressWarnings({ "squid:S1141", "squid:S1192" })
  public void deleteUnusedManifestsAndImages(final int deployOffsetHours, final boolean onlyUnusedBySameRepo) {
    Repository repository = getRepository();
    log.info("Garbage collection starting on repository: {}", repository);

    // Any null on the lookup path (no attributes, no storage map, unknown blob store) is
    // swallowed, leaving the flag false so the run is skipped instead of failing.
    boolean isStorageAvailable = false;
    try {
      String blobStoreName = ((String) Objects.requireNonNull(repository.getConfiguration().getAttributes())
          .get("storage").get("blobStoreName"));
      isStorageAvailable = Objects.requireNonNull(blobStoreManager.get(blobStoreName)).isStorageAvailable();
    }
    catch (NullPointerException ignored) { } // NOSONAR

    if (!isStorageAvailable) {
      log.error("Garbage collection skipped for repository: {} (its Blob Store is unavailable)", repository);
      return;
    }

    // The batch unit of work is bound to this repository's storage, and the finally block ends it
    // even when processing throws.
    UnitOfWork.beginBatch(facet(StorageFacet.class).txSupplier());

    try {
      processRepository(repository, deployOffsetHours, onlyUnusedBySameRepo);
      log.info("Garbage collection completed on repository: {}", repository);
    }
    catch (IOException e) {
      log.error("Garbage collection failed on repository: {}", repository, e);
      throw new UncheckedIOException(e);
    }
    finally {
      UnitOfWork.end();
    }
  }

  @TransactionalDeleteBlob
  protected void processRepository(
      final Repository repository,
      final int deployOffsetHours,
      final boolean onlyUnusedBySameRepo) throws IOException
  {
    StorageTx tx = UnitOfWork.currentTx();
    // Cutoff in epoch millis: with deployOffsetHours 24, only assets last updated more than 24
    // hours ago qualify; with 0, anything updated before now does.
    long offsetTime = DateTime.now().minusHours(deployOffsetHours).getMillis();

    // v1 and v2 passes share one transaction, and each commits as it goes through maybeCommit.
    handleV1Assets(tx, repository, offsetTime);

    handleV2Assets(tx, repository, offsetTime, onlyUnusedBySameRepo);
  }

  @VisibleForTesting
  void handleV1Assets(final StorageTx tx, final Repository repository, final long offsetTime) {
    checkCancellation();
    ProgressLogIntervalHelper progressLogger = new ProgressLogIntervalHelper(log, PROGRESS_LOG_INTERVAL);

    log.info("Running GC for v1 assets on {}", repository.getName());

    // collect the layer ancestry of the components so that the layers still in use are kept
    Iterable<Component> components = tx.findComponents(
        Query.builder().where(LAYER_ID_ATTRIBUTE).isNotNull().build(),
        Collections.singleton(repository));

    // Layer ids that must survive: the union of the ancestries of all v1 components.
    Set<String> usedLayerIds = new HashSet<>();
    for (Component component : components) {
      checkCancellation();
      @SuppressWarnings("unchecked")
      List<String> layerAncestry = (List<String>) component.formatAttributes().get("layerAncestry");
      // Components without stored ancestry fall back to the ancestry list on their v1 layer
      // metadata asset; if neither exists, the component protects no layers.
      if (layerAncestry == null) {
        // component doesn't store ancestry so we need to look up its metadata asset
        String layerId = (String) component.formatAttributes().get("layerId");
        if (layerId != null) {
          Asset metadataAsset = DockerFacetDatabaseUtils.findAsset(tx, tx.findBucket(getRepository()),
              DockerFacetUtils.v1layerMetadataName(layerId));
          layerAncestry = metadataAsset == null ? null : (List<String>) metadataAsset.formatAttributes().get("ancestry");
        }
      }
      if (layerAncestry != null) {
        usedLayerIds.addAll(layerAncestry);
      }
    }

    checkCancellation();

    // Every asset in the bucket is visited; only v1 layer content and metadata can match the
    // delete condition below.
    Iterable<Asset> assets = tx.browseAllPartiallyByLimit(tx.findBucket(repository));

    long count = 0L;
    long deleted = 0L;
    for (Asset asset : assets) {
      checkCancellation();
      // Thanks to short-circuiting, the layerId attribute is read only after the kind and age
      // checks pass.
      if (isV1Asset(asset) && asset.lastUpdated().isBefore(offsetTime) &&
          !usedLayerIds.contains(asset.formatAttributes().get("layerId").toString())) {
        log.debug("Found layer to delete {}", asset);
        EntityMetadata metadata = asset.getEntityMetadata();
        tx.deleteAsset(asset);
        deleted++;
        maybeCommit(deleted, tx);
        // put back the entity metadata the asset had before it was deleted
        asset.setEntityMetadata(metadata);
      }

      // count grows for every visited asset and deleted only for removed ones, so the log shows
      // both scanned and deleted totals.
      progressLogger.info("Deleting unused V1 assets on {}. checked {}, deleted {}", repository.getName(),
          ++count, deleted);
    }

    log.info("Finished GC for v1 assets on {}. checked {}, deleted {}", repository.getName(), count, deleted);
  }

  @VisibleForTesting
  void handleV2Assets(
      final StorageTx tx, final Repository repository, final long offsetTime, final boolean onlyUnusedBySameRepo)
  {
    checkCancellation();
    log.info("Running GC for v2 assets on {}", repository.getName());
    ProgressLogIntervalHelper progressLogger = new ProgressLogIntervalHelper(log, PROGRESS_LOG_INTERVAL);

    long deleted = 0L;

    Set<String> taggedManifestDigests = new HashSet<>();
    Set<Asset> digestManifests = new HashSet<>();

    // Fills the two sets as side effects and returns the layer digests referenced by tagged
    // manifests and by the manifests their indexes list.
    Set<String> usedLayerDigests = fetchDataForRepository(repository, taggedManifestDigests, digestManifests);
    // The running total is threaded through so batch commits continue across phases. With
    // batchSize 500, 300 manifest deletes followed by 200 blob deletes commit at the 500th
    // overall.
    deleted = maybeDeleteDigestManifests(tx, offsetTime, deleted, taggedManifestDigests, digestManifests);

    Iterable<Asset> assets = tx.browseAllPartiallyByLimit(tx.findBucket(repository));
    // Blob candidates are judged against the digest set gathered before the manifest deletions, so
    // only tagged manifests protect blobs.
    List<Asset> unusedAssets = findUnusedAssets(offsetTime, usedLayerDigests, assets, repository);

    log.debug("Found {} v2 assets to delete on {} without checking other Docker repos", unusedAssets.size(),
        repository.getName());

    // Removes from the list, in place, any candidate whose digest another Docker repository still
    // references.
    if (!onlyUnusedBySameRepo) {
      discardUnusedAssetsToDeleteWithReferencesInOtherRepositories(tx, repository, unusedAssets);
    }

    log.debug("Found {} v2 assets to delete on {} after checking other Docker repos", unusedAssets.size(),
        repository.getName());

    for (Asset asset : unusedAssets) {
      checkCancellation();
      tx.deleteAsset(asset);
      deleted++;
      maybeCommit(deleted, tx);
      progressLogger.info("Deleting unused V2 assets on {}. deleted {}", repository.getName(), deleted);
    }

    log.info("Finished GC for v2 assets on {}. deleted {}", repository.getName(), deleted);
  }

  // keeps the assets that are still referenced by other non-group Docker repositories
  private void discardUnusedAssetsToDeleteWithReferencesInOtherRepositories(
      final StorageTx tx,
      final Repository repository,
      final List<Asset> unusedAssets)
  {
    // Each qualifying repository costs a full scan of its assets, and candidates are pruned with
    // the iterator's remove to avoid concurrent modification of the list.
    for (Repository repo : repositoryManager.browse()) {
      if (repo.getFormat().getValue().equals("docker") &&
          !repo.getName().equals(repository.getName()) &&
          !repo.getType().getValue().equals("group"))
      {
        log.debug("Checking {} for references to {}", repo.getName(), repository.getName());

        Set<String> usedLayerDigests = getExternalUsedLayersDigests(tx, repo);
        ListIterator<Asset> it = unusedAssets.listIterator();
        while (it.hasNext()) {
          checkCancellation();
          Asset asset = it.next();

          if (usedLayerDigests.contains(asset.formatAttributes().get("content_digest").toString())) {
            log.debug("Found asset referenced in another repository {}", asset);
            it.remove();
          }
        }
      }
    }
  }

  private Set<String> getExternalUsedLayersDigests(final StorageTx tx, final Repository repository) {
    // The current unit of work is paused and its pending deletes committed before a separate one
    // is opened for the other repository. The finally blocks restore the original and begin a new
    // transaction on it, so later deletes in the caller run in a live transaction.
    UnitOfWork currentUnitOfWork = UnitOfWork.pause();
    try {
      // temporary commit to make sure we use the newest data
      tx.commit();
      UnitOfWork.begin(repository.facet(StorageFacet.class).txSupplier());
      try {
        // Null sets make the scan collect only referenced layer digests, skipping tag and
        // digest-manifest bookkeeping.
        return fetchDataForRepository(repository, null, null);
      }
      finally {
        UnitOfWork.end();
      }
    }
    finally {
      UnitOfWork.resume(currentUnitOfWork);
      tx.begin();
    }
  }

  /**
   * A candidate is a blob-kind asset older than the cutoff whose content digest is absent from the
   * used set. The list is returned early once it holds maxAssets entries.
   */
  private List<Asset> findUnusedAssets(
      final long offsetTime,
      final Set<String> usedLayerDigests,
      final Iterable<Asset> assets,
      final Repository repository)
  {
    ProgressLogIntervalHelper progressLogger = new ProgressLogIntervalHelper(log, PROGRESS_LOG_INTERVAL);
    List<Asset> unusedAssets = new ArrayList<>();
    long count = 0;
    for (Asset asset : assets) {
      checkCancellation();
      if (isBlob(asset) &&
          asset.lastUpdated().isBefore(offsetTime) &&
          !usedLayerDigests.contains(asset.formatAttributes().get("content_digest").toString()))
      {
        log.debug("Found possible asset to delete {}", asset);
        unusedAssets.add(asset);
        if (unusedAssets.size() >= maxAssets) {
          return unusedAssets; // NOSONAR
        }
      }
      progressLogger.info("Finding v2 assets to delete on {}. checked {}, found {}", repository.getName(), ++count,
          unusedAssets.size());
    }
    return unusedAssets;
  }

  /**
   * Deletes digest-addressed manifests older than the cutoff whose content digest is neither a
   * tag's digest nor listed by a tagged index. Returns the updated deletion count for continued
   * batching.
   */
  private long maybeDeleteDigestManifests(
      final StorageTx tx,
      final long offsetTime,
      long deleted,
      final Set<String> taggedManifestDigests,
      final Set<Asset> digestManifests)
  {
    for (Asset asset : digestManifests) {
      checkCancellation();

      if (asset.lastUpdated().isBefore(offsetTime) &&
          !taggedManifestDigests.contains(asset.formatAttributes().get("content_digest").toString()))
      {
        log.debug("Found manifest to delete {}", asset);

        tx.deleteAsset(asset);
        deleted++;
        maybeCommit(deleted, tx);
      }
    }
    return deleted;
  }

  /**
   * Runs in whatever unit of work is current: the GC batch for this repository, or the fresh one
   * opened in getExternalUsedLayersDigests for another repository.
   */
  @Transactional
  protected Set<String> fetchDataForRepository(
      final Repository repository,
      @Nullable final Set<String> taggedManifestDigests,
      @Nullable final Set<Asset> digestManifests)
  {
    ProgressLogIntervalHelper progressLogger = new ProgressLogIntervalHelper(log, PROGRESS_LOG_INTERVAL);

    Set<String> usedLayerDigests = new HashSet<>();

    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(repository);
    Iterable<Asset> assets = tx.browseAllPartiallyByLimit(bucket);

    long count = 0L;
    for (Asset asset : assets) {
      checkCancellation();
      if (isManifest(asset)) {
        // Digest-addressed manifests are only collected, never read, so the layers they reference
        // do not count as used here.
        if (isDigestManifest(asset.name())) {
          if (digestManifests != null) {
            digestManifests.add(asset);
          }
        }
        else {
          if (taggedManifestDigests != null) {
            taggedManifestDigests.add(asset.formatAttributes().get("content_digest").toString());
          }
          // taggedManifestDigests is passed on so that manifests listed by a tagged index are also
          // treated as tagged.
          fetchDataForManifest(tx, usedLayerDigests, taggedManifestDigests, bucket, asset);
        }
      }
      progressLogger.info("Fetching data for {}. checked {}", repository.getName(), ++count);
    }

    log.info("Fetched data for {}. checked {}", repository, count);
    return usedLayerDigests;
  }

  private void fetchDataForManifest(
      final StorageTx tx,
      final Set<String> usedLayerDigests,
      @Nullable final Set<String> taggedManifestDigests,
      final Bucket bucket,
      final Asset asset)
  {
    try {
      // If the blob is missing or the manifest cannot be parsed, it is logged and skipped, and its
      // layers are not marked used.
      V2Manifest manifest = v2ManifestUtil.readManifest(
          tx.requireBlob(asset.blobRef())::getInputStream, asset.name(), asset.contentType());

      // For an index, the child manifests' layers are collected too; the index's own referenced
      // digests are still added below.
      if (MediaType.IMAGE_INDEX.matches(manifest.getMediaType())) {
        fetchDataForManifestList(asset, manifest, tx, bucket, usedLayerDigests, taggedManifestDigests);
      }

      for (DockerDigest dockerDigest : manifest.referencedDigests()) {
        usedLayerDigests.add(dockerDigest.toString());
      }
    }
    catch (MissingBlobException | IOException | V2Exception.ManifestInvalid e) {
      log.warn("Unable to read V2 Manifest for asset {}, {}", asset, e.getMessage());
      log.debug("Exception is", e);
    }
  }

  private void fetchDataForManifestList(
      final Asset asset,
      final V2Manifest manifest,
      final StorageTx tx,
      final Bucket bucket,
      final Set<String> usedLayerDigests,
      @Nullable final Set<String> taggedManifestDigests)
  {
    List<DockerDigest> listedManifests = manifest.getListedManifests();
    for (DockerDigest listedManifest : listedManifests) {
      // The child name reuses the index's path up to the last slash: "v2/foo/manifests/latest"
      // with "sha256:abc" gives "v2/foo/manifests/sha256:abc".
      String listedManifestName = getListedManifestName(asset, listedManifest);
      Asset manifestAsset = DockerFacetDatabaseUtils.findAsset(tx, bucket, listedManifestName);
      // Absent children are skipped; their digests are still marked tagged below.
      if (manifestAsset == null) {
        log.debug("Cannot find manifest with name: {}", listedManifestName);
        continue;
      }

      try {
        V2Manifest v2Manifest = v2ManifestUtil.readManifest(
            tx.requireBlob(manifestAsset.blobRef())::getInputStream, manifestAsset.name(), manifestAsset.contentType());
        usedLayerDigests.addAll(v2Manifest.referencedDigests().stream()
            .map(DockerDigest::toString)
            .collect(Collectors.toList()));
      }
      catch (MissingBlobException | IOException | V2Exception.ManifestInvalid e) {
        log.error("Failed to deserialize manifest with name: {}, skipping...", listedManifestName, e);
      }
    }

    // Every listed digest is marked tagged, whether or not it was found or readable, so
    // maybeDeleteDigestManifests keeps those manifests.
    if (taggedManifestDigests != null) {
      taggedManifestDigests.addAll(listedManifests.stream()
          .map(DockerDigest::toString)
          .collect(Collectors.toList()));
    }
  }

  private boolean isDigestManifest(final String name) {
    // Digest-addressed manifests are recognised purely by a sha256 digest in the manifests path
    // segment of the asset name.
    return name.contains("manifests/sha256:");
  }

  /**
   * Commits and reopens the transaction whenever the count is a multiple of batchSize, e.g. at
   * 500, 1000, 1500 with the default.
   */
  private void maybeCommit(final long count, final StorageTx tx) {
    if (count % batchSize == 0) {
      log.debug("Committing batch delete");
      tx.commit();
      tx.begin();
    }
  }

  private String getListedManifestName(final Asset manifestListAsset, final DockerDigest listedManifest) {
    return manifestListAsset.name().substring(0, manifestListAsset.name().lastIndexOf("/") + 1)
        + listedManifest.toString();
  }

  /**
   * Only layer content and layer metadata asset kinds count as v1; everything else is left to the
   * v2 pass.
   */
  private boolean isV1Asset(final Asset asset) {
    String assetKind = asset.formatAttributes().get("asset_kind", String.class);
    if (!AssetKind.LAYER_CONTENT.name().equals(assetKind) && !AssetKind.LAYER_METADATA.name().equals(assetKind)) {
      return false;
    }

    return true;
  }

  /**
   * Blob-kind assets are the only v2 deletion candidates besides digest-addressed manifests.
   */
  private boolean isBlob(final Asset asset) {
    String assetKind = asset.formatAttributes().get("asset_kind", String.class);
    return AssetKind.BLOB.name().equals(assetKind);
  }

  /**
   * Manifest-kind assets drive the reference scan in fetchDataForRepository.
   */
  private boolean isManifest(final Asset asset) {
    String assetKind = asset.formatAttributes().get("asset_kind", String.class);
    return AssetKind.MANIFEST.name().equals(assetKind);
  }

}
