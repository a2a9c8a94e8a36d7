/*
 * Finds, stores and deletes rubygems files and stores gems through the StorageTx of the current
 * UnitOfWork, so every method must run inside a unit of work that has begun. Both hardlinkPutGem
 * variants read the gemspec from the gem bytes, get or create the component, set platform and
 * dependencies through gemAsset, attach the blob in their own way, and then call storeMetadata.
 * storeMetadata fills in a missing SHA256 and updates the gemspec, the specs index and the Bundler
 * API entry. getGemsByName keeps only the assets whose asset_kind format attribute is GEM.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.inject.Named;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.BundlerApiUtils;
import org.sonatype.nexus.repository.rubygems.internal.GemsUtils;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsCommonUtils;
import org.sonatype.nexus.repository.rubygems.internal.SpecsIndexUtils;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.orient.OrientRubygemsContentFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Stores rubygems files and gems in the caller's unit of work. A gem asset carries its platform and its runtime
 * dependencies (read for the info lines) and a SHA256 checksum.
 */
@Named
public class OrientRubygemsContentFacetImpl
    extends FacetSupport
    implements OrientRubygemsContentFacet
{
  @Nullable
  @Override
  public Content get(final RubygemsFile file) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    // The asset is looked up in this repository's bucket by the file; when it is absent, the
    // method returns null rather than throwing.
    Asset asset = RubygemsCommonUtils.findAsset(tx, tx.findBucket(getRepository()), file);
    if (asset == null) {
      return null;
    }
    // The content streams from the asset's blob, and its attributes carry the asset and its MD5,
    // SHA1 and SHA256 checksums.
    return OrientRubygemsCommonUtils.toContent(asset, tx.requireBlob(asset.requireBlobRef()));
  }

  @Override
  public boolean delete(final RubygemsFile file) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    Asset asset = RubygemsCommonUtils.findAsset(tx, tx.findBucket(getRepository()), file);
    if (asset == null) {
      return false;
    }
    // Only the asset is deleted here; the method returns true to tell the caller that the file
    // existed.
    tx.deleteAsset(asset);
    return true;
  }

  @Override
  public Content putRubygemsFile(final RubygemsFile file, final Payload payload) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());
    Asset asset = RubygemsCommonUtils.findAsset(tx, bucket, file);
    // A new asset gets its name from the file path and its asset_kind from the file's kind; an
    // existing asset keeps its attributes and only gets the new blob.
    if (asset == null) {
      asset = tx.createAsset(bucket, getRepository().getFormat());
      asset.name(file.getPath());
      asset.formatAttributes().set("asset_kind", file.getAssetKind().name());
    }
    // The temp blob is hashed with all three algorithms while it is written, and
    // try-with-resources closes it once updateAsset has used it.
    try (org.sonatype.nexus.repository.storage.TempBlob tempBlob = getRepository().facet(StorageFacet.class)
        .createTempBlob(payload, OrientRubygemsCommonUtils.HASH_ALGORITHMS)) {
      RubygemsCommonUtils.updateAsset(tx, asset, null, tempBlob);
    }
    // The blob is read back after the update, so the returned content is the payload just stored.
    return OrientRubygemsCommonUtils.toContent(asset, tx.requireBlob(asset.requireBlobRef()));
  }

  @Override
  public Stream<Asset> getGemsByName(final String gemName) {
    StorageTx tx = UnitOfWork.currentTx();
    // The query matches component names in this repository only, so several versions of one gem
    // give several components.
    Iterable<Component> components = tx.findComponents(Query.builder().where("name").eq(gemName).build(),
        Collections.singletonList(getRepository()));
    List<Asset> gems = new ArrayList<>();
    // The assets are collected into a list inside the transaction, so the returned stream does not
    // browse storage later.
    for (Component component : components) {
      for (Asset asset : tx.browseAssets(component)) {
        if (AssetKind.GEM.name().equals(asset.formatAttributes().get("asset_kind"))) {
          gems.add(asset);
        }
      }
    }
    return gems.stream();
  }

  @Override
  public Asset hardlinkPutGem(final GemCoordinate coordinate, final TempBlob tempBlob) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());
    // The gemspec is read first, so a gem without readable metadata fails before any component or
    // asset is created.
    GemSpecification gemspec = GemsUtils.retrieveGemSpecification(tempBlob);
    Component component = GemsUtils.getOrCreateGemComponent(tx, bucket, getRepository(), coordinate);
    Asset asset = gemAsset(tx, bucket, component, coordinate, gemspec);

    Content.applyToAsset(asset, Content.maintainLastModified(asset, null));
    asset.markAsDownloaded();
    tx.setBlob(asset, asset.name(), tempBlob, null, "application/octet-stream", true);
    // The asset is saved with its blob before storeMetadata runs, because storeMetadata may open
    // that blob to hash it.
    tx.saveAsset(asset);

    return storeMetadata(tx, bucket, component, coordinate, gemspec, asset);
  }

  @Override
  public Asset hardlinkPutGem(final GemCoordinate coordinate, final AssetBlob assetBlob) throws IOException {
    StorageTx tx = UnitOfWork.currentTx();
    Bucket bucket = tx.findBucket(getRepository());
    // The supplier opens a new stream on the ingested blob each time it is asked.
    GemSpecification gemspec = GemsUtils.retrieveGemSpecification(() -> assetBlob.getBlob().getInputStream());
    Component component = GemsUtils.getOrCreateGemComponent(tx, bucket, getRepository(), coordinate);
    Asset asset = gemAsset(tx, bucket, component, coordinate, gemspec);

    // Here the already ingested blob is attached, and the temp blob argument is null;
    // putRubygemsFile passes the two the other way round.
    RubygemsCommonUtils.updateAsset(tx, asset, assetBlob, null);

    return storeMetadata(tx, bucket, component, coordinate, gemspec, asset);
  }

  private Asset gemAsset(final StorageTx tx,
                         final Bucket bucket,
                         final Component component,
                         final GemCoordinate coordinate,
                         final GemSpecification gemspec)
  {
    // Platform and dependencies are set on every put, so storing the same gem again refreshes both
    // attributes.
    Asset asset = GemsUtils.getOrCreateGemAsset(tx, bucket, component, gemspec);
    asset.formatAttributes().set("platform", coordinate.getPlatform());
    asset.formatAttributes().set("dependencies", dependencies(gemspec));
    return asset;
  }

  /**
   * The runtime dependencies in gemspec order, each as name:constraints with the constraints joined by '&amp;',
   * e.g. "rack:&gt;= 2&amp;&lt; 4,json:&gt;= 0"; empty when there are none.
   */
  private static String dependencies(final GemSpecification gemspec) {
    // For example, rack with ">= 2, < 4" and json with ">= 0" give "rack:>= 2&< 4,json:>= 0"; with
    // no dependencies, joining the empty stream gives "".
    return gemspec.getBundlerDependencies().stream()
        .map(dependency -> dependency.getName() + ":" + dependency.getRequirement().replace(", ", "&"))
        .collect(Collectors.joining(","));
  }

  /**
   * Adds the SHA256 checksum when the blob came without it, then the gemspec, the specs index entry and the
   * Bundler API entry.
   */
  private Asset storeMetadata(final StorageTx tx,
                              final Bucket bucket,
                              final Component component,
                              final GemCoordinate coordinate,
                              final GemSpecification gemspec,
                              final Asset asset) throws IOException
  {
    // When the blob came in without a SHA256, the whole blob is read into memory and hashed, so
    // memory use grows with the size of the gem.
    if (asset.getChecksum(HashAlgorithm.SHA256) == null) {
      try (InputStream in = tx.requireBlob(asset.requireBlobRef()).getInputStream()) {
        asset.attributes().child("checksum").set(HashAlgorithm.SHA256.name(),
            HashAlgorithm.SHA256.function().hashBytes(in.readAllBytes()).toString());
      }
      // The asset is saved again only when a checksum was added.
      tx.saveAsset(asset);
    }
    // The gemspec, the specs index entry and the Bundler API entry are written after the gem asset
    // is complete, in that order.
    GemsUtils.updateGemspec(tx, bucket, component, gemspec);
    SpecsIndexUtils.addToSpecsIndex(tx, bucket, getRepository(), coordinate);
    BundlerApiUtils.addToBundlerApi(tx, bucket, getRepository(), gemspec);
    return asset;
  }
}
