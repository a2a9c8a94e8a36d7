/*
 * Static helpers for deleting a gem asset together with its index entries, finding assets by path,
 * and storing blobs on assets. The updateAsset overloads share one sequence: apply content
 * attributes, mark the asset downloaded, store or attach the blob, then save the asset.
 * deleteAsset drives the cleanup across SpecsIndexUtils, BundlerApiUtils and GemsUtils within the
 * caller's transaction.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.sonatype.goodies.common.Loggers;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.TempBlob;
import org.sonatype.nexus.repository.view.Content;

/**
 * Utility class providing a couple functions relevant to Rubygems assets
 */
public class RubygemsCommonUtils
{
  /**
   * Hashes computed when a blob is stored from a plain stream supplier.
   */
  public static final List<HashAlgorithm> HASH_ALGORITHMS = Arrays.asList(HashAlgorithm.MD5, HashAlgorithm.SHA1);

  private static final Logger log = Preconditions.checkNotNull(Loggers.getLogger(RubygemsCommonUtils.class));

  private RubygemsCommonUtils() {}

  /**
   * Returns true only when a gem asset was deleted; a null asset or any other asset kind returns
   * false and leaves storage unchanged.
   */
  public static boolean deleteAsset(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      @Nullable
      final Asset asset) throws IOException
  {
    if (asset == null) {
      return false;
    }

    // The kind comes from the asset_kind attribute that GemsUtils writes when it creates an asset.
    AssetKind assetKind = AssetKind.valueOf(String.valueOf((Object) asset.formatAttributes().get("asset_kind")));

    if (AssetKind.GEM != assetKind) {
      log.trace("Did not delete: {}", asset);
      return false;
    }

    // The coordinate is built before the asset is deleted, because it needs both the component and
    // the asset's platform attribute.
    Component component = tx.findComponentInBucket(asset.componentId(), bucket);
    GemCoordinate coordinate = GemsUtils.toGemCoordinate(component, asset);

    // Index entries and the gemspec are removed before the gem asset itself.
    SpecsIndexUtils.deleteFromSpecsIndex(tx, bucket, repository, coordinate);
    BundlerApiUtils.deleteFromBundlerApi(tx, bucket, coordinate);
    GemsUtils.deleteGemspec(tx, component, coordinate);

    log.trace("Deleting asset: {}", asset);
    tx.deleteAsset(asset);

    // If there are no more assets, delete the component as well
    if (!tx.browseAssets(component).iterator().hasNext()) {
      // A component with no assets left is removed too, e.g. once its gem and gemspec are both
      // gone.
      log.trace("Deleting component: {}", component);
      tx.deleteComponent(component);
    }

    // XXX should delete be handled for more reported Kinds?

    return true;
  }

  @Nullable
  public static Asset findAsset(@NotNull StorageTx tx, @NotNull Bucket bucket, @NotNull RubygemsFile path) {
    // Assets are looked up by name across the whole bucket; null means no asset has that path.
    return findAsset(tx, bucket, path.getPath());
  }

  @Nullable
  public static Asset findAsset(@NotNull StorageTx tx, @NotNull Bucket bucket, @NotNull final String path) {
    return tx.findAssetWithProperty("name", path, bucket);
  }

  @NotNull
  public static AssetBlob updateAsset(
      @NotNull final StorageTx tx,
      @NotNull final Asset asset,
      @NotNull final Supplier<InputStream> stream) throws IOException
  {
    // Same as the Content overload with null content, so no caller-supplied content attributes are
    // applied.
    return updateAsset(tx, asset, null, stream);
  }

  @NotNull
  public static AssetBlob updateAsset(
      @NotNull final StorageTx tx,
      @NotNull final Asset asset,
      @Nullable final AssetBlob assetBlob,
      @Nullable AttributesMap contentAttributes) throws IOException
  {
    // Content attributes are applied only when given; unlike the stream and temp blob overloads,
    // Content.maintainLastModified is not called here.
    if (contentAttributes != null) {
      Content.applyToAsset(asset, contentAttributes);
    }
    asset.markAsDownloaded();
    // Attaches an existing blob instead of writing a new one, and returns that same blob.
    tx.attachBlob(asset, assetBlob);
    tx.saveAsset(asset);
    return assetBlob;
  }

  @NotNull
  public static AssetBlob updateAsset(
      @NotNull final StorageTx tx,
      @NotNull final Asset asset,
      @Nullable final Content content,
      @NotNull final Supplier<InputStream> stream) throws IOException
  {
    // Content.maintainLastModified combines the asset with the content's attributes, or with null
    // when no content is given, before they are applied.
    AttributesMap contentAttributes = Content.maintainLastModified(asset,
        (content == null ? null : content.getAttributes()));

    Content.applyToAsset(asset, contentAttributes);

    asset.markAsDownloaded();

    // Writes the stream under the asset's name with MD5 and SHA1 hashes and a fixed
    // application/octet-stream content type.
    final AssetBlob assetBlob =
        tx.setBlob(asset, asset.name(), stream, HASH_ALGORITHMS, null, "application/octet-stream", true);

    tx.saveAsset(asset);

    return assetBlob;
  }

  @NotNull
  public static AssetBlob updateAsset(
      @NotNull final StorageTx tx,
      @NotNull final Asset asset,
      @Nullable final Content content,
      @NotNull final TempBlob tempBlob) throws IOException
  {
    AttributesMap contentAttributes = Content.maintainLastModified(asset,
        (content == null ? null : content.getAttributes()));

    Content.applyToAsset(asset, contentAttributes);

    asset.markAsDownloaded();

    // No hash list is passed here, unlike the stream overload; the content type is again fixed to
    // application/octet-stream.
    final AssetBlob assetBlob =
        tx.setBlob(asset, asset.name(), tempBlob, null, "application/octet-stream", true);

    tx.saveAsset(asset);

    return assetBlob;
  }
}
