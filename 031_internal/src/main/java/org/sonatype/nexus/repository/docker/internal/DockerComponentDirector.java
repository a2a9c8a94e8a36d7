/*
 * Governs moves of Docker components between repositories: every source and destination repository
 * is allowed, but a component carrying a layerId format attribute is refused. Before a move,
 * beforeMove works inside the current transaction. getAssetsToCopy reads the component's single
 * manifest asset and lists the manifest name plus one blob asset name for each digest the manifest
 * references. maybeCopyAssets then looks up each name in the source and destination buckets, and
 * copyBlob writes a fresh blob for each one that exists only in the source. The small lookup
 * helpers throw IllegalStateException whenever a bucket, blob store or blob cannot be found.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.orientechnologies.orient.core.id.ORID;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.entity.Entity;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.entity.EntityMetadata;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEntityAdapter;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDirector;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Defines rules for docker components' life-cycle.
 *
 */
@Named("docker")
@Singleton
public class DockerComponentDirector
    extends ComponentSupport
    implements ComponentDirector
{
  /**
   * Parses the manifest blob to find the digests a component depends on.
   */
  private final V2ManifestUtil v2ManifestUtil;

  /**
   * Resolves bucket record identities and finds assets by bucket and name, without a component.
   */
  private final AssetEntityAdapter assetEntityAdapter;

  /**
   * Looks up the source and destination blob stores by name when copying blobs.
   */
  private final BlobStoreManager blobStoreManager;

  private final NodeAccess nodeAccess;

  @Inject
  public DockerComponentDirector(
      final V2ManifestUtil v2ManifestUtil,
      final AssetEntityAdapter assetEntityAdapter,
      final BlobStoreManager blobStoreManager,
      final NodeAccess nodeAccess)
  {
    this.v2ManifestUtil = Preconditions.checkNotNull(v2ManifestUtil);
    this.assetEntityAdapter = Preconditions.checkNotNull(assetEntityAdapter);
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.nodeAccess = Preconditions.checkNotNull(nodeAccess);
  }

  /**
   * Moving default components to all repositories allowed for Docker
   */
  @Override
  public boolean allowMoveTo(final Repository destination) {
    return true;
  }

  /**
   * Dependent layers makes components using the v1 API unmovable.
   */
  @Override
  public boolean allowMoveTo(final Component component, final Repository destination) {
    // Only the presence of the layerId key is checked, so any value blocks the move, while every
    // component without it may move.
    return !component.formatAttributes().contains("layerId");
  }

  /**
   * Moving components from all repositories allowed for Docker
   */
  @Override
  public boolean allowMoveFrom(final Repository source) {
    return true;
  }

  /**
   * Copies assets from the specified component, to the specified destination repository.
   */
  @Override
  @Transactional
  public Component beforeMove(final Component component,
                              final List<Asset> assets,
                              final Repository source,
                              final Repository destination)
  {
    // Relies on the @Transactional annotation having opened a transaction; the helpers below all
    // work within it.
    final StorageTx tx = UnitOfWork.currentTx();

    // Names are computed first, so a bad component fails before anything is written to the
    // destination.
    final List<String> assetNamesToCopy = getAssetsToCopy(tx, component, assets);

    maybeCopyAssets(tx, source, destination, assetNamesToCopy);
    return component;
  }

  /**
   * Returns a list of asset names including a "manifest asset" and asset names that are corresponding to manifest's
   * referenced digests.
   */
  private List<String> getAssetsToCopy(final StorageTx tx,
                                       final Component component,
                                       final List<Asset> assets)
  {
    // An empty list or more than one asset fails here, with the component's external form in the
    // message.
    Preconditions.checkState(assets.size() == 1, "Docker component must have exactly one asset; component: %s",
        component.toStringExternal());

    final Asset manifestAsset = assets.get(0);

    // The content_digest attribute ties this asset to its manifest; without it no names can be
    // derived.
    final String manifestDigest = manifestAsset.formatAttributes().get("content_digest", String.class);

    Preconditions.checkState(manifestDigest != null,
        "Docker component asset must reference the manifest digest; component: %s, asset: %s",
        component.toStringExternal(), manifestAsset.name());

    // For component name library/app and digest sha256:1a2b this yields
    // v2/library/app/manifests/sha256:1a2b, the digest-addressed name, whatever name the given
    // asset itself has.
    final String manifestAssetName = String.format("v2/%s/manifests/%s", component.name(), manifestDigest);
    try {
      // The manifest is parsed from the given asset's own blob.
      final V2Manifest manifest = v2ManifestUtil.readManifest(Suppliers.ofInstance(tx.requireBlob(manifestAsset.blobRef())
          .getInputStream()), manifestAsset.name(), null);
      // The manifest name comes first, followed by one shared-namespace blob name per referenced
      // digest, such as v2/-/blobs/sha256:9f0e.
      return Stream.concat(Stream.of(manifestAssetName),
          manifest.referencedDigests().stream().map(digest -> String.format("v2/-/blobs/%s", digest.toString())))
              .collect(Collectors.toList());
    }
    catch (IOException e) {
      // An IOException while reading the blob becomes an IllegalStateException that propagates out
      // of beforeMove.
      throw new IllegalStateException(
          String.format("Unable read manifest for component: %s", component.toStringExternal()), e);
    }
  }

  /**
   * Copies assets defined by names from the source repository, if it's not already associated with the destination
   * repository.
   */
  private void maybeCopyAssets(final StorageTx tx,
                               final Repository source,
                               final Repository destination,
                               final List<String> assetNamesToCopy)
  {
    // Bucket entity ids are turned into record identities because the name lookups query by bucket
    // record id.
    final ORID sourceBucketId = assetEntityAdapter.recordIdentity(bucketEntityIdOf(tx, source));

    final EntityId destBucketEntityId = bucketEntityIdOf(tx, destination);
    final ORID destBucketId = assetEntityAdapter.recordIdentity(destBucketEntityId);

    for (String assetName : assetNamesToCopy) {
      // The component argument is null, so assets are matched by bucket and name alone.
      final Asset asset = assetEntityAdapter.findByBucketComponentName(
          tx.getDb(), sourceBucketId, null, assetName);

      log.debug("Maybe copying asset: {}, from repository: {}, to repository: {}",
          assetName, source.getName(), destination.getName());

      final Asset destAsset = assetEntityAdapter.findByBucketComponentName(
          tx.getDb(), destBucketId, null, assetName);

      // Names missing from the source, or already present in the destination, are skipped, so an
      // asset already in the destination is neither copied nor replaced.
      if (asset != null && destAsset == null) {
        // The source blob reference is captured before the blob ref is overwritten below, because
        // copyBlob needs it.
        final BlobRef blobRef = asset.blobRef();

        // The source asset object is reused as the destination record: its entity metadata is
        // cleared and its bucket and blob ref are switched before it is saved.
        asset.setEntityMetadata(null);
        asset.bucketId(destBucketEntityId);
        asset.blobRef(copyBlob(blobRef, destination));

        tx.saveAsset(asset);
      }
    }
  }

  /**
   * Copies a BLOB based on specified BLOB reference and blob destination repository.
   * <p>
   * This includes saving original headers and blob content in the destination blob store.
   * <p>
   * Returns {@link BlobRef} for the destination blob.
   */
  private BlobRef copyBlob(final BlobRef srcBlobRef, final Repository destRepo) {
    Preconditions.checkNotNull(srcBlobRef);
    Preconditions.checkNotNull(destRepo);

    // The destination store comes from the repository's storage configuration and the source store
    // from the existing blob reference, so the two may differ.
    final String destBlobStoreName = blobStoreNameOf(destRepo);
    final String srcBlobStoreName = srcBlobRef.getStore();

    final BlobStore srcBlobStore = blobStoreOf(srcBlobStoreName, "source");
    final BlobStore destBlobStore = blobStoreOf(destBlobStoreName, "destination");

    final BlobAttributes blobAttributes = srcBlobStore.getBlobAttributes(srcBlobRef.getBlobId());

    // The copy keeps the source blob's headers, except that the repository name header now names
    // the destination.
    blobAttributes.getHeaders().put("Bucket.repo-name", destRepo.getName());

    final InputStream srcInputStream = inputStreamOf(srcBlobStore, srcBlobRef);

    final Blob blob = destBlobStore.create(srcInputStream, blobAttributes.getHeaders());

    // The returned reference joins this node's id, the destination store name and the new blob's
    // id.
    return new BlobRef(nodeAccess.getId(), destBlobStoreName, blob.getId().asUniqueString());
  }

  /**
   * Obtains an entity id of a bucket represented by the given repository, in a current transaction context.
   */
  private EntityId bucketEntityIdOf(final StorageTx storageTx, final Repository repository) {
    // Any null step (no bucket, no metadata or no id) ends in IllegalStateException naming the
    // repository configuration.
    return Optional.of(storageTx)
        .map(tx -> tx.findBucket(repository))
        .map(Entity::getEntityMetadata)
        .map(EntityMetadata::getId)
        .orElseThrow(
            () -> new IllegalStateException("Unable to obtain bucket entity id for repository: " + repository
                .getConfiguration()));
  }

  /**
   * Obtains blob store name from the given repository.
   */
  private String blobStoreNameOf(final Repository repository) {
    // A repository without a storage attributes section or without a blobStoreName entry fails
    // with IllegalStateException.
    return Optional.of(repository)
        .map(Repository::getConfiguration)
        .map(c -> c.attributes("storage"))
        .map(a -> a.get("blobStoreName", String.class))
        .orElseThrow(() -> new IllegalStateException(
            String.format("Unable to find blob store name for destination repository: %s", repository.getName())));
  }

  /**
   * Obtains blob store from blob store manager, for a give name.
   */
  private BlobStore blobStoreOf(final String blobStoreName, final String identifier) {
    // A name unknown to the blob store manager fails with IllegalStateException; identifier labels
    // the store as source or destination in the message.
    return Optional.of(blobStoreName)
        .map(blobStoreManager::get)
        .orElseThrow(
            () -> new IllegalStateException(String.format("Unable to find %s blob store: %s", identifier,
                blobStoreName)));
  }

  /**
   * Obtains an input stream of the source blob from the blob store.
   */
  private InputStream inputStreamOf(final BlobStore blobStore, final BlobRef blobRef) {
    // A missing blob or stream yields IllegalStateException with the blob ref in the message.
    return Optional.of(blobRef)
        .map(BlobRef::getBlobId)
        .map(r -> blobStore.get(r, true))
        .map(Blob::getInputStream)
        .orElseThrow(() -> new IllegalStateException(
            String.format("Unable to get input stream for source blob ref: %s", blobRef)));
  }
}
