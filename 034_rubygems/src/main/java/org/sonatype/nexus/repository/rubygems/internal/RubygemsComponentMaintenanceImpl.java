/*
 * Deletes Rubygems assets and components inside a storage transaction while keeping the
 * repository's indexes in step. An asset delete goes through RubygemsCommonUtils.deleteAsset; a
 * component delete first removes the gem version from its bundler dependency file and from the
 * specs index, then deletes the component. An IOException from an index update is logged and
 * rethrown as UncheckedIOException, so the delete does not go ahead.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.marshal.BundlerGems;
import org.sonatype.nexus.repository.rubygems.marshal.GemVersion;
import org.sonatype.nexus.repository.rubygems.marshal.SpecsIndex;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.DefaultComponentMaintenanceImpl;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.transaction.TransactionalDeleteBlob;
import org.sonatype.nexus.transaction.UnitOfWork;

public class RubygemsComponentMaintenanceImpl
    extends DefaultComponentMaintenanceImpl
{
  @Override
  @TransactionalDeleteBlob
  protected void deleteAssetTx(final EntityId assetId) {
    final StorageTx tx = UnitOfWork.currentTx();

    final Bucket bucket = tx.findBucket(getRepository());
    // A missing asset yields null, which deleteAsset treats as nothing to delete.
    final Asset asset = tx.findAsset(assetId, bucket);
    try {
      // An IOException is logged and rethrown, so the transaction does not commit a partial delete.
      RubygemsCommonUtils.deleteAsset(tx, bucket, getRepository(), asset);
    } catch (IOException e) {
      log.error("error deleting asset with id {} from repository {}", assetId.getValue(), getRepository().getName(), e);
      throw new UncheckedIOException(e);
    }
  }

  @Override
  @TransactionalDeleteBlob
  protected void deleteComponentTx(final EntityId componentId) {
    final StorageTx tx = UnitOfWork.currentTx();

    final Bucket bucket = tx.findBucket(getRepository());
    final Component component = tx.findComponentInBucket(componentId, bucket);
    // An unknown component id is ignored without error.
    if (component == null) {
      return;
    }

    // Index update failures are logged and rethrown, so the component is not deleted.
    try {
      // Bundler data is updated before the specs index; if either throws, the component is kept.
      removeFromBundlerApi(tx, bucket, component);
      removeFromSpecsIndex(tx, bucket, component);
    } catch (IOException e) {
      log.error("error deleting component with id {} from repository {}", componentId.getValue(),
          getRepository().getName(), e);
      throw new UncheckedIOException(e);
    }

    log.trace("Deleting component: {}", component);
    tx.deleteComponent(component);
  }

  private void removeFromSpecsIndex(final StorageTx tx, final Bucket bucket, final Component component) throws IOException
  {
    // The version picks the index: a prerelease version uses the prerelease specs file, any other
    // version uses the main specs file.
    final GemVersion version = new GemVersion(component.version());
    final String specsPath = version.isPrereleaseGem() ? RubygemsFile.PRERELEASE_SPECS_4_8_GZ : RubygemsFile.SPECS_4_8_GZ;

    final Asset specsAsset = SpecsIndexUtils.findSpecsIndex(tx, bucket, specsPath);
    // No specs index yet means there is nothing to remove.
    if (specsAsset == null) {
      return;
    }

    final SpecsIndex specs = SpecsIndexUtils.asSpecsIndex(tx, specsAsset);
    // Removes entries matching this name and version; no platform is given.
    specs.removeAll(component.name(), version);

    SpecsIndexUtils.updateSpecsIndex(tx, specsAsset, specs);

    // The latest-versions index is rebuilt from the updated specs only for release versions.
    if (!version.isPrereleaseGem()) {
      SpecsIndexUtils.updateLatestSpecsIndex(tx, bucket, getRepository(), specs);
    }
  }

  private void removeFromBundlerApi(final StorageTx tx, final Bucket bucket, final Component component) throws IOException
  {
    // Bundler dependencies are found by gem name; a missing file means there is nothing to remove.
    final Asset bundlerAsset = BundlerApiUtils.findBundlerApiDependencies(tx, bucket, component.name());
    if (bundlerAsset == null) {
      return;
    }

    final BundlerGems gems = BundlerApiUtils.asBundlerGems(tx, bundlerAsset);
    // Drops entries for this version, then the updated data is written back to the same asset.
    gems.removeAll(component.name(), component.version());

    BundlerApiUtils.updateBundlerGems(tx, bundlerAsset, gems);
  }
}
