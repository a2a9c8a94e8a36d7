/*
 * Keeps one Bundler dependencies asset per gem name and updates it inside the caller's storage
 * transaction. Adding and deleting both find the asset by name, load its Marshal data into
 * BundlerGems, change the entry for the gem's name, version and platform, and write the whole file
 * back. Only adding creates a missing asset; deleting from an absent one does nothing.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.marshal.BundlerGems;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.rubygems.marshal.Symbol;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.StorageTx;

/**
 * Reads and writes the Bundler API data of a gem: one asset api/v1/dependencies/&lt;name&gt; holding the Marshal of
 * its {@link BundlerGems}.
 */
public class BundlerApiUtils
{
  /**
   * Ends with a slash so the gem name can be appended directly, giving api/v1/dependencies/rake.
   */
  public static final String BUNDLER_API_DEPENDENCIES = "api/v1/dependencies/";

  private BundlerApiUtils() {}

  @Nullable
  public static Asset findBundlerApiDependencies(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull String gemName)
  {
    return RubygemsCommonUtils.findAsset(tx, bucket, BUNDLER_API_DEPENDENCIES + gemName);
  }

  @SuppressWarnings("unchecked")
  public static BundlerGems asBundlerGems(final @NotNull StorageTx tx, final @NotNull Asset asset) throws IOException {
    try (InputStream in = tx.requireBlob(asset.requireBlobRef()).getInputStream()) {
      // The cast is unchecked: a loaded value that is not a list fails here, but wrong element
      // types are not caught by it.
      return new BundlerGems((List<Map<Symbol, Object>>) Marshal.load(ByteStreams.toByteArray(in)));
    }
  }

  public static void updateBundlerGems(
      final @NotNull StorageTx tx,
      final @NotNull Asset asset,
      final @NotNull BundlerGems gems) throws IOException
  {
    // The bytes are serialized once, so each stream the supplier opens gives the same content.
    final byte[] bytes = Marshal.dumpAsBytes(gems);
    RubygemsCommonUtils.updateAsset(tx, asset, () -> new ByteArrayInputStream(bytes));
  }

  public static void deleteFromBundlerApi(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull GemCoordinate coordinate) throws IOException
  {
    Asset asset = findBundlerApiDependencies(tx, bucket, coordinate.getName());
    // No dependencies file means nothing to remove, and none is created.
    if (asset == null) {
      return;
    }
    BundlerGems gems = asBundlerGems(tx, asset);
    gems.remove(coordinate.getName(), coordinate.getVersion(), coordinate.getPlatform());
    // The asset is kept and rewritten whatever remains in it.
    updateBundlerGems(tx, asset, gems);
  }

  public static void addToBundlerApi(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      final @NotNull GemSpecification gemspec) throws IOException
  {
    GemCoordinate coordinate = gemspec.getCoordinate();
    Asset asset = findBundlerApiDependencies(tx, bucket, coordinate.getName());
    BundlerGems gems;
    if (asset == null) {
      // A new asset gets its name and asset_kind before the first write and starts from an empty
      // BundlerGems.
      asset = tx.createAsset(bucket, repository.getFormat());
      asset.name(BUNDLER_API_DEPENDENCIES + coordinate.getName());
      asset.formatAttributes().set("asset_kind", AssetKind.BUNDLER_API_DEPENDENCIES.name());
      gems = new BundlerGems();
    }
    else {
      gems = asBundlerGems(tx, asset);
    }
    // The entry takes its dependencies from the gemspec, and the whole list is then written back
    // to the asset.
    gems.add(coordinate.getName(), coordinate.getVersion(), coordinate.getPlatform(), gemspec.getBundlerDependencies());
    updateBundlerGems(tx, asset, gems);
  }
}
