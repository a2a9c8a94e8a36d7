/*
 * Maintains the three specs indexes inside the caller's storage transaction as gzipped Marshal
 * data. Each add or delete picks the release or prerelease file from the gem version, loads it
 * into a SpecsIndex, changes the entry and writes the whole file back. A change to the release
 * specs also rewrites latest_specs.4.8.gz from the updated release index, creating that asset if
 * needed, while prerelease changes leave it alone.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.marshal.GemVersion;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.rubygems.marshal.SpecsIndex;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.StorageTx;

/**
 * Reads and writes the specs indexes (specs.4.8.gz, prerelease_specs.4.8.gz, latest_specs.4.8.gz): gzipped Marshal
 * of a {@link SpecsIndex}.
 */
public class SpecsIndexUtils
{
  private SpecsIndexUtils() {}

  @Nullable
  public static Asset findSpecsIndex(final @NotNull StorageTx tx, final @NotNull Bucket bucket, final String path) {
    return RubygemsCommonUtils.findAsset(tx, bucket, path);
  }

  @SuppressWarnings("unchecked")
  public static SpecsIndex asSpecsIndex(final @NotNull StorageTx tx, final @NotNull Asset asset) throws IOException {
    // The blob is gunzipped before Marshal.load, and the unchecked cast catches only a value that
    // is not a list.
    try (InputStream in = new GZIPInputStream(tx.requireBlob(asset.requireBlobRef()).getInputStream())) {
      return new SpecsIndex((List<List<Object>>) Marshal.load(ByteStreams.toByteArray(in)));
    }
  }

  public static void updateSpecsIndex(
      final @NotNull StorageTx tx,
      final @NotNull Asset asset,
      final @NotNull SpecsIndex specs) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the gzip stream before toByteArray writes its trailer; reading the buffer inside the
    // block would give a truncated file.
    try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
      out.write(Marshal.dumpAsBytes(specs));
    }
    // The supplier wraps the finished bytes afresh on each call.
    RubygemsCommonUtils.updateAsset(tx, asset, () -> new ByteArrayInputStream(bytes.toByteArray()));
  }

  /**
   * Writes the latest versions of the given release specs to latest_specs.4.8.gz.
   */
  public static void updateLatestSpecsIndex(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      final @NotNull SpecsIndex specs) throws IOException
  {
    // latest_specs.4.8.gz is rebuilt wholly from specs.latest() each time rather than patched.
    Asset latest = findSpecsIndex(tx, bucket, RubygemsFile.LATEST_SPECS_4_8_GZ);
    if (latest == null) {
      latest = createSpecsIndex(tx, bucket, repository, RubygemsFile.LATEST_SPECS_4_8_GZ);
    }
    updateSpecsIndex(tx, latest, specs.latest());
  }

  public static void deleteFromSpecsIndex(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      final @NotNull GemCoordinate coordinate) throws IOException
  {
    GemVersion version = coordinate.getGemVersion();
    Asset asset = findSpecsIndex(tx, bucket, specsPath(version));
    // With no index for that kind of version there is nothing to remove, and latest_specs.4.8.gz
    // is not touched.
    if (asset == null) {
      return;
    }
    SpecsIndex specs = asSpecsIndex(tx, asset);
    specs.remove(coordinate.getName(), version, coordinate.getPlatform());
    updateSpecsIndex(tx, asset, specs);
    // Only a release version changes what latest_specs.4.8.gz should list, and specs here is the
    // release index.
    if (!version.isPrereleaseGem()) {
      updateLatestSpecsIndex(tx, bucket, repository, specs);
    }
  }

  public static void addToSpecsIndex(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      final @NotNull GemCoordinate coordinate) throws IOException
  {
    GemVersion version = coordinate.getGemVersion();
    String path = specsPath(version);
    Asset asset = findSpecsIndex(tx, bucket, path);
    SpecsIndex specs;
    if (asset == null) {
      // The first gem of its kind creates the index asset, starting from an empty SpecsIndex.
      asset = createSpecsIndex(tx, bucket, repository, path);
      specs = new SpecsIndex();
    }
    else {
      specs = asSpecsIndex(tx, asset);
    }
    specs.add(coordinate.getName(), version, coordinate.getPlatform());
    updateSpecsIndex(tx, asset, specs);
    if (!version.isPrereleaseGem()) {
      updateLatestSpecsIndex(tx, bucket, repository, specs);
    }
  }

  /**
   * Prerelease versions are listed in their own specs file.
   */
  private static String specsPath(final GemVersion version) {
    // A version that GemVersion calls prerelease goes to prerelease_specs.4.8.gz, and any other
    // goes to specs.4.8.gz.
    return version.isPrereleaseGem() ? RubygemsFile.PRERELEASE_SPECS_4_8_GZ : RubygemsFile.SPECS_4_8_GZ;
  }

  private static Asset createSpecsIndex(
      final StorageTx tx,
      final Bucket bucket,
      final Repository repository,
      final String path)
  {
    // The asset is named by the path and tagged SPECS_INDEX; its content comes with the first
    // updateSpecsIndex.
    Asset asset = tx.createAsset(bucket, repository.getFormat());
    asset.name(path);
    asset.formatAttributes().set("asset_kind", AssetKind.SPECS_INDEX.name());
    return asset;
  }
}
