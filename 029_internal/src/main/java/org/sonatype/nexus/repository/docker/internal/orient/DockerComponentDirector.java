/*
 * Moves Docker components between repositories by copying the manifest graph a component depends
 * on. `beforeMove` starts from the component's single asset and looks up its manifest by content
 * digest. It then walks the graph breadth-first with a queue. Manifest lists expand into child
 * manifests, and plain manifests expand into the blobs they reference. Each visited asset is
 * re-homed into the destination bucket with a freshly copied blob, unless the destination already
 * holds an asset of that name. The other methods are policy checks: components carrying `layerId`
 * are refused, and a `latest` version may be redeployed under an allow-once policy with
 * `latestPolicy` set.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import com.orientechnologies.orient.core.id.ORID;
import com.telralix.nexus.repository.group.deploy.GroupWriteFacet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.entity.Entity;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.entity.EntityMetadata;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.error.MissingAssetException;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEntityAdapter;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDirector;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Docker {@link ComponentDirector}; when moving a component it copies the manifest and the assets it references
 * into the destination repository.
 */
@Named("docker")
@Singleton
public class DockerComponentDirector
    extends ComponentSupport
    implements ComponentDirector
{
  private final V2ManifestUtil v2ManifestUtil;
  private final RepositoryManager repositoryManager;
  private final AssetEntityAdapter assetEntityAdapter;
  private final BlobStoreManager blobStoreManager;
  /**
   * `nodeAccess` supplies the node id written into every new `BlobRef` created by `copyBlob`.
   */
  private final NodeAccess nodeAccess;

  @Inject
  public DockerComponentDirector(
      final V2ManifestUtil v2ManifestUtil,
      final RepositoryManager repositoryManager,
      final AssetEntityAdapter assetEntityAdapter,
      final BlobStoreManager blobStoreManager,
      final NodeAccess nodeAccess)
  {
    this.v2ManifestUtil = checkNotNull(v2ManifestUtil);
    this.repositoryManager = checkNotNull(repositoryManager);
    this.assetEntityAdapter = checkNotNull(assetEntityAdapter);
    this.blobStoreManager = checkNotNull(blobStoreManager);
    this.nodeAccess = checkNotNull(nodeAccess);
  }

  @Override
  public boolean allowMoveTo(final Repository destination) {
    return true;
  }

  @Override
  public boolean allowMoveTo(final Component component, final Repository destination) {
    // Only components whose format attributes carry `layerId` are refused; every other component
    // may move.
    return !component.formatAttributes().contains("layerId");
  }

  @Override
  public boolean allowMoveFrom(final Repository source) {
    return true;
  }

  @Transactional
  @Override
  public Component beforeMove(
      final Component component,
      final List<Asset> assets,
      final Repository source,
      final Repository destination)
  {
    // All lookups and saves use the storage transaction opened by `@Transactional`. Record ids
    // serve the bucket queries, and the destination entity id is assigned to copied assets.
    StorageTx tx = UnitOfWork.currentTx();
    ORID sourceBucketId = assetEntityAdapter.recordIdentity(bucketEntityIdOf(tx, source));
    EntityId destBucketEntityId = bucketEntityIdOf(tx, destination);
    ORID destBucketId = assetEntityAdapter.recordIdentity(destBucketEntityId);

    Queue<Asset> queue = new LinkedList<>();
    // The queue is seeded with the asset named by digest rather than the asset passed in. That
    // name is the one that manifest-list children and the search code use.
    queue.add(componentAssetByDigest(component, assets, tx, sourceBucketId));

    while (!queue.isEmpty()) {
      Asset asset = queue.remove();

      // Only manifests are expanded; blob assets are copied without further lookup.
      if ("MANIFEST".equals(asset.formatAttributes().get("asset_kind"))) {
        V2Manifest manifest = parseManifest(asset, tx);
        // Children are resolved from the source before `maybeCopyAsset` runs. The copy repoints
        // this asset's bucket and blob ref, so parsing afterwards would read the destination copy.
        List<Asset> childAssets = manifestChildrenAssets(manifest, component, tx, source, sourceBucketId);

        queue.addAll(childAssets);
      }

      maybeCopyAsset(asset, source, destination, tx, destBucketId, destBucketEntityId);
    }

    // The component itself is returned unchanged; only its assets have been copied.
    return component;
  }

  @Override
  public boolean redeployAllowed(final Repository repository, final Component component) {
    // Redeploy is allowed when the default rule allows it, or when the version is `latest` in any
    // case and `canUpdateLatest` holds.
    return ComponentDirector.super.redeployAllowed(repository, component)
        || ("latest".equalsIgnoreCase(component.version()) && canUpdateLatest(repository)); // NOSONAR
  }

  /**
   * Returns true only when `writePolicy` equals `ALLOW_ONCE` and `latestPolicy` is true; a missing
   * `latestPolicy` counts as false. For example, `writePolicy` `ALLOW` yields false.
   */
  private boolean canUpdateLatest(final Repository destination) {
    NestedAttributesMap storage = destination.getConfiguration().attributes("storage");
    boolean allowOnce = WritePolicy.ALLOW_ONCE.name().equals(storage.get("writePolicy"));
    if (allowOnce && storage.get("latestPolicy", Boolean.class, false)) { // NOSONAR
      return true;
    }
    return false;
  }

  /**
   * Find the asset for the component by the content digest of the asset.
   */
  private Asset componentAssetByDigest(
      final Component component,
      final List<Asset> assets,
      final StorageTx tx,
      final ORID bucketId)
  {
    String componentName = component.toStringExternal();
    // Zero or several assets throw `IllegalStateException` and abort the move.
    checkState(assets.size() == 1, "Docker component must have exactly one asset; component: %s", componentName);

    Asset manifestAsset = assets.get(0);
    String manifestDigest = manifestAsset.formatAttributes().get("content_digest", String.class);
    String assetName = manifestAsset.name();

    checkState(manifestDigest != null, "Docker component asset must reference the manifest digest; component: %s, asset: %s",
        componentName, assetName);

    // For component `library/alpine` with digest `d`, the name looked up is
    // `v2/library/alpine/manifests/d` in the source bucket.
    String assetNameByDigest = String.format("v2/%s/manifests/%s", component.name(), manifestDigest);

    Asset asset = assetEntityAdapter.findByBucketComponentName(tx.getDb(), bucketId, null, assetNameByDigest);
    // A missing asset raises `NullPointerException` with the asset name.
    checkNotNull(asset, "Missing asset: %s", assetNameByDigest);
    return asset;
  }

  /**
   * Parse manifest from the asset passed in.
   */
  private V2Manifest parseManifest(final Asset manifestAsset, final StorageTx tx) {
    // The supplier returns the same open stream, which try-with-resources closes on return.
    // `readManifest` must therefore consume it before returning. A read failure surfaces as
    // `IllegalStateException`, ending the move.
    try (InputStream inputStream = tx.requireBlob(manifestAsset.blobRef()).getInputStream()) {
      return v2ManifestUtil.readManifest(() -> inputStream, manifestAsset.name(), manifestAsset.contentType());
    }
    catch (IOException ioException) {
      throw new IllegalStateException(String.format("Failed to read manifest: %s", manifestAsset.name()), ioException);
    }
  }

  /**
   * Find all child assets of a manifest.
   */
  private List<Asset> manifestChildrenAssets(
      final V2Manifest manifest,
      final Component component,
      final StorageTx tx,
      final Repository repository,
      final ORID bucketId)
  {
    List<Asset> children = new ArrayList<>();

    // Any child absent from the source bucket throws `MissingAssetException` before the parent
    // manifest is copied.
    childrenNames(manifest, component).forEach(name -> {
      Asset asset = assetEntityAdapter.findByBucketComponentName(tx.getDb(), bucketId, null, name);

      if (asset == null) {
        throw new MissingAssetException(name, "docker", isWritableMember(repository), repository.getName(), component.name());
      }
      children.add(asset);
    });
    return children;
  }

  /**
   * Returns true when some repository's group write facet names the source as its writable member,
   * compared by name. Repositories without the facet, or without a writable member, are skipped.
   * The result only fills the exception raised in `manifestChildrenAssets`.
   */
  private boolean isWritableMember(final Repository source) {
    return StreamSupport.stream(repositoryManager.browse().spliterator(), false)
        .map(repo -> repo.optionalFacet(GroupWriteFacet.class))
        .filter(Optional::isPresent).map(Optional::get)
        .map(GroupWriteFacet::getWritableMember)
        .filter(Objects::nonNull)
        .anyMatch(writableMember -> writableMember.getName().equals(source.getName()));
  }

  /**
   * Copy asset to another repository if necessary.
   *
   * @param asset The asset to copy
   * @param destination The destination repository for the asset
   */
  private void maybeCopyAsset(
      final Asset asset,
      final Repository source,
      final Repository destination,
      final StorageTx tx,
      final ORID destBucketId,
      final EntityId destBucketEntityId)
  {
    String assetName = asset.name();
    log.debug("Maybe copying asset: {}, from repository: {}, to repository: {}", assetName, source.getName(),
        destination.getName());

    // An asset already in the destination under the same name is left as it is and its blob is not
    // copied. This is how blobs shared between images avoid duplication.
    Asset destAsset = assetEntityAdapter.findByBucketComponentName(tx.getDb(), destBucketId, null, assetName);
    if (destAsset == null) {
      // The source blob ref is captured before the asset object is repointed. The same asset
      // instance then gets cleared metadata, the destination bucket and the copied blob before it
      // is saved.
      BlobRef blobRef = asset.blobRef();
      asset.setEntityMetadata(null);
      asset.bucketId(destBucketEntityId);
      asset.blobRef(copyBlob(tx, blobRef, destination));
      tx.saveAsset(asset);
    }
  }

  /**
   * Calculate the name of the children of the manifest.
   *
   * @param manifest The manifest to get children from.
   * @param component The component to use for finding children.
   */
  private List<String> childrenNames(final V2Manifest manifest, final Component component) {
    List<String> childrenNames = new ArrayList<>();
    // For a manifest list, each listed digest becomes a manifest path under the component name.
    manifest.getListedManifests().forEach(digest -> {
      childrenNames.add(String.format("v2/%s/manifests/%s", component.name(), digest));
    });
    // Referenced blobs are added only when the manifest lists no manifests, and they live under
    // the shared `v2/-/blobs/` prefix. For example, digest `x` becomes `v2/-/blobs/x`.
    if (manifest.getListedManifests().isEmpty()) {
      manifest.referencedDigests().forEach(digest -> {
        childrenNames.add(String.format("v2/-/blobs/%s", digest));
      });
    }
    return childrenNames;
  }

  private BlobRef copyBlob(final StorageTx tx, final BlobRef srcBlobRef, final Repository destRepo) {
    checkNotNull(srcBlobRef);
    checkNotNull(destRepo);

    Blob srcBlob = tx.requireBlob(srcBlobRef);
    // Headers are copied into a new map, so the source blob's header map is not written to.
    // `Bucket.repo-name` is overwritten with the destination name.
    Map<String, String> headers = new HashMap<>(srcBlob.getHeaders());
    headers.put("Bucket.repo-name", destRepo.getName());

    BlobStore destBlobStore = blobStoreOf(blobStoreNameOf(destRepo), "destination");
    // The new blob is streamed from the source blob into the destination's store. The returned ref
    // combines this node's id, the store's configured name and the new blob id.
    Blob destBlob = destBlobStore.create(srcBlob.getInputStream(), headers);
    return new BlobRef(
        nodeAccess.getId(), destBlobStore.getBlobStoreConfiguration().getName(), destBlob.getId().asUniqueString());
  }

  private EntityId bucketEntityIdOf(final StorageTx storageTx, final Repository repository) {
    // A missing bucket or missing metadata at any step ends in `IllegalStateException` that
    // includes the repository configuration.
    return Optional.of(storageTx)
        .map(tx -> tx.findBucket(repository))
        .map(Entity::getEntityMetadata)
        .map(EntityMetadata::getId)
        .orElseThrow(() -> new IllegalStateException(
            "Unable to obtain bucket entity id for repository: " + repository.getConfiguration()));
  }

  private String blobStoreNameOf(final Repository repository) {
    // Missing storage attributes or a missing `blobStoreName` both end in `IllegalStateException`.
    return Optional.of(repository)
        .map(Repository::getConfiguration)
        .map(c -> c.attributes("storage"))
        .map(a -> a.get("blobStoreName", String.class))
        .orElseThrow(() -> new IllegalStateException(
            String.format("Unable to find blob store name for destination repository: %s", repository.getName())));
  }

  private BlobStore blobStoreOf(final String blobStoreName, final String identifier) {
    // An unknown store name, for which `get` returns null, raises `IllegalStateException` labelled
    // with `identifier`.
    return Optional.of(blobStoreName)
        .map(blobStoreManager::get)
        .orElseThrow(() -> new IllegalStateException(
            String.format("Unable to find %s blob store: %s", identifier, blobStoreName)));
  }
}
