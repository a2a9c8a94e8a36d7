/*
 * Static helpers that find or create the component and assets for one gem in a storage
 * transaction, copy gemspec fields into the gem asset's format attributes, read a gemspec out of a
 * gem archive, and write gem and gemspec blobs. Components are keyed by gem name and version, and
 * assets by their storage path within that component, so a gem and its gemspec share one
 * component. The write helpers first get or create the asset and then hand it to
 * RubygemsCommonUtils.updateAsset, which stores the blob and saves the asset. Every call needs an
 * open StorageTx from the caller.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.DeflaterInputStream;
import java.util.zip.GZIPInputStream;

import javax.validation.constraints.NotNull;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.slf4j.Logger;
import org.sonatype.goodies.common.Loggers;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.storage.TempBlob;

/**
 * Utility class providing functions facilitating handling of rubygems.org Gems
 */
public class GemsUtils
{

  /**
   * Name of the tar entry in a gem archive that holds the gzipped YAML gemspec;
   * retrieveGemSpecification looks for exactly this name.
   */
  public static final String METADATA_GZ = "metadata.gz";

  /**
   * One parser shared by every retrieveGemSpecification call.
   */
  private static final YamlParser yaml = new YamlParser();

  private static final Logger log = Preconditions.checkNotNull(Loggers.getLogger(GemsUtils.class));


  private GemsUtils() {}

  @NotNull
  public static Component getOrCreateGemComponent(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Repository repository,
      final @NotNull GemCoordinate coordinate)
  {
    // Matches on name and version only, scoped to this repository; platform is not part of the
    // query, so every platform build of one gem version lands in the same component.
    final Iterable<Component> components = tx.findComponents(
        Query.builder().where("name").eq(coordinate.getName())
            .and("version").eq(coordinate.getGemVersion().getVersion())
            .build(),
        Collections.singletonList(repository)
    );

    final Component c;
    // When several components match, the first one returned is used.
    if (components.iterator().hasNext()) {
      c = components.iterator().next();
    }
    else {
      // A new component is saved at once, before any asset is created for it.
      c = tx.createComponent(bucket, repository.getFormat()).version(coordinate.getGemVersion().getVersion())
          .name(coordinate.getName());
      log.trace("Created gem component: {} {}", c.name(), c.version());
      tx.saveComponent(c);
    }

    return c;
  }

  @NotNull
  public static Asset getOrCreateGemAsset(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull GemCoordinate coordinate)
  {
    final String storagePath = coordinate.gemPath();
    return getGemAsset(tx, bucket, component, AssetKind.GEM, coordinate, storagePath);
  }

  @NotNull
  public static Asset getOrCreateGemAsset(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull GemSpecification gemspec)
  {
    // A gemspec without a coordinate fails here with NullPointerException before any asset is
    // looked up.
    final GemCoordinate coordinate = Preconditions.checkNotNull(gemspec.getCoordinate());
    final String storagePath = coordinate.gemPath();
    final Asset asset = getGemAsset(tx, bucket, component, AssetKind.GEM, coordinate, storagePath);

    // Gemspec fields are copied on every call, even for an asset that already exists, so uploading
    // the gem again refreshes them.
    applyGemspecAttributesToGem(asset, gemspec);

    // Metadata entries go into a child map named metadata and are set one by one, so keys missing
    // from the new gemspec are not removed here.
    AttributesMap gemspecMetadata = asset.formatAttributes().child("metadata");
    gemspec.getMetadata().forEach((k, v) -> gemspecMetadata.set(k, v));

    return asset;
  }

  /**
   * Copies selected gemspec fields into the asset's format attributes under readable keys; the
   * date is formatted only when present, while both required-version fields are always displayed.
   */
  public static void applyGemspecAttributesToGem(
      @NotNull final Asset asset,
      @NotNull final GemSpecification gemspec)
  {
    // XXX There are more valueable properties, specially maybe and array of dependendencies
    set(asset, "description", gemspec.getDescription());
    set(asset, "summary", gemspec.getSummary());
    set(asset, "homepage", gemspec.getHomepage());
    set(asset, "licenses", gemspec.getLicenses());
    set(asset, "emails", gemspec.getEmails());
    set(asset, "authors", gemspec.getAuthors());
    set(asset, "requirements", gemspec.getRequirements());
    set(asset, "executables", gemspec.getExecutables());
    set(asset, "created at", gemspec.getDate() == null ? null : gemspec.getDate().formatted());
    set(asset, "required ruby version", gemspec.getRequiredRubyVersion().display());
    set(asset, "required rubygems version", gemspec.getRequiredRubygemsVersion().display());
  }

  private static void set(
      final Asset asset,
      final String key,
      final Object value)
  {
    // A null value is skipped rather than stored, so an attribute set from an earlier gemspec
    // stays in place when the new one lacks it.
    if (value != null) {
      asset.formatAttributes().set(key, value);
    }
  }

  @NotNull
  public static Asset getOrCreateGemspecAsset(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull GemCoordinate coordinate)
  {
    // The gemspec asset lives in the same component as the gem but under the coordinate's gemspec
    // path.
    return getGemAsset(tx, bucket, component, AssetKind.GEMSPEC, coordinate, coordinate.gemspecPath());
  }

  private static Asset getGemAsset(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull AssetKind kind,
      final GemCoordinate coordinate,
      final String storagePath)
  {
    // Lookup is by asset name within this component, so the same path under another component is
    // not found.
    Asset asset = tx.findAssetWithProperty("name", storagePath, component);

    // asset_kind and platform are written only when the asset is created; an existing asset keeps
    // the values it already has.
    if (asset == null) { // NOSONAR
      asset = tx.createAsset(bucket, component);
      asset.name(storagePath);
      asset.formatAttributes().set("asset_kind", kind.name());
      asset.formatAttributes().set("platform", coordinate.getPlatform());
      log.trace("Created asset: {} for gem {} {}", asset, component.name(), component.version());
    }

    return asset;
  }

  @NotNull
  public static void deleteGemspec(
      final @NotNull StorageTx tx,
      final @NotNull Component component,
      final @NotNull GemCoordinate coordinate)
  {
    // Removes the coordinate's gemspec asset if it exists; a missing asset is not an error.
    String storagePath = coordinate.gemspecPath();
    Asset asset = tx.findAssetWithProperty("name", storagePath, component);

    if (asset != null) {
      tx.deleteAsset(asset);
      log.trace("Deleted asset: {} for gem {} {}", asset, component.name(), component.version());
    }
  }

  /**
   * Retrieve a gemspec from a gem-file
   *
   * @return the parsed gemspec
   */
  public static GemSpecification retrieveGemSpecification(final @NotNull Supplier<InputStream> streamOfGem)
      throws IOException
  {

    // Initialize Archive Input Stream
    try (final TarArchiveInputStream tar = new TarArchiveInputStream(streamOfGem.get())) {

      // Iterate to METADATA_GZ file
      TarArchiveEntry entry = tar.getNextTarEntry();
      // Entries are read in order until metadata.gz is reached; entries after it are never read.
      while (entry != null && !entry.getName().equals(METADATA_GZ)) {
        entry = tar.getNextTarEntry();
      }

      // Throw exception is no metadata.gz was found
      if (entry == null || !entry.getName().equals(METADATA_GZ)) {
        // Reached when the archive ends without any entry named metadata.gz.
        throw new IOException("not found in tar-archive: " + METADATA_GZ);
      }

      // Initialize ZIP stream
      final GZIPInputStream gis = new GZIPInputStream(tar);
      // The gzip stream reads from the tar stream while it is positioned at metadata.gz, so only
      // that entry's bytes are decompressed; closing the tar at the end of the try block also ends
      // this read.
      final Map<String, Object> yamlGemspec = yaml.load(gis);
      return new GemSpecification(yamlGemspec);
    }
  }

  @NotNull
  public static GemCoordinate toGemCoordinate(final @NotNull Component gem, final @NotNull Asset asset) {
    // Rebuilds a coordinate from the component's name and version plus the platform stored on the
    // asset when it was created.
    final String name = gem.name();
    final String version = gem.version();
    // The cast selects String.valueOf(Object), so a missing platform attribute yields the text
    // null rather than an exception.
    final String platform = String.valueOf((Object) asset.formatAttributes().get("platform"));
    return new GemCoordinate(name, version, platform);
  }

  public static void updateGemspec(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull GemSpecification gemspec) throws IOException
  {
    // The gemspec is serialized with Marshal and stored zlib-deflated; the supplier builds a fresh
    // stream over the same bytes each time it is asked.
    final Asset asset = getOrCreateGemspecAsset(tx, bucket, component, gemspec.getCoordinate());
    final byte[] bytes = Marshal.dumpAsBytes(gemspec);
    RubygemsCommonUtils.updateAsset(tx, asset, () -> new DeflaterInputStream(new ByteArrayInputStream(bytes)));
  }

  public static void updateGem(
      final @NotNull StorageTx tx,
      final @NotNull Bucket bucket,
      final @NotNull Component component,
      final @NotNull GemSpecification gemspec,
      final @NotNull TempBlob tempBlob) throws IOException
  {
    // Getting the gem asset also refreshes its gemspec attributes before the temp blob is stored;
    // null content means no caller-supplied content attributes are applied.
    final Asset asset = getOrCreateGemAsset(tx, bucket, component, gemspec);
    RubygemsCommonUtils.updateAsset(tx, asset, null, tempBlob);
  }

}
