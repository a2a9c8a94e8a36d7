/*
 * Checks integrity for NuGet repositories in the Orient setup by mapping asset names and blob
 * names to one shared file-name form. Asset names from the base strategy and V3 package blob names
 * both go through getFileName. That turns "id/version" into "id-version.nupkg" and leaves V3
 * metadata names untouched. getAssets limits the check to assets in the repository's bucket that
 * have a blob reference.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal.orient;

import com.telralix.nexus.repository.nuget.odata.NugetPackageUtils;

import javax.annotation.Priority;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.restore.orient.DefaultOrientIntegrityCheckStrategy;
import org.sonatype.nexus.blobstore.restore.orient.OrientIntegrityCheckStrategy;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Nuget specific {@link OrientIntegrityCheckStrategy}.
 */
@FeatureFlag(name = "nexus.orient.enabled")
@Priority(Integer.MAX_VALUE)
@Named("nuget")
@Singleton
public class NugetOrientIntegrityCheckStrategy
    extends DefaultOrientIntegrityCheckStrategy
    implements OrientIntegrityCheckStrategy
{
  /**
   * Message template used when a name has no slash to split into id and version.
   */
  static final String BAD_FORMAT = "Asset name '%s' not in expected Nuget format of 'name/version'";

  @Override
  protected String getAssetName(final Asset asset) {
    // Converts the base asset name so it can be compared with blob names mapped the same way.
    String assetName = super.getAssetName(asset);
    return getFileName(assetName);
  }

  private String getFileName(final String packageName) {
    if (NugetPackageUtils.isV3Metadata(packageName)) {
      return packageName;
    }
    // The last slash separates the version from everything before it, so a leading slash stays in
    // the id part.
    int slashPos = packageName.lastIndexOf('/');
    if (slashPos == -1) {
      throw new IllegalArgumentException(String.format(BAD_FORMAT, packageName));
    }
    // For example, "foo/1.2.3" becomes "foo-1.2.3.nupkg", and "/foo/1.2.3" becomes
    // "/foo-1.2.3.nupkg".
    return packageName.substring(0, slashPos) + "-" + packageName.substring(slashPos + 1) + ".nupkg";
  }

  @Override
  protected String getBlobName(final BlobAttributes blobAttributes) {
    String blobName = blobAttributes.getProperties().getProperty("@BlobStore.blob-name");
    String blobType = blobAttributes.getProperties().getProperty("@BlobStore.content-type");
    // Only V3 package blobs are renamed; other blobs keep their stored name.
    if (NugetPackageUtils.isV3Package(blobType)) {
      return getFileName(blobName);
    }
    else {
      return blobName;
    }
  }

  @Override
  protected Iterable<Asset> getAssets(final Repository repository) {
    // The query runs inside a transaction opened on the repository's storage, and
    // UnitOfWork.currentTx returns that transaction.
    return Transactional.operation.withDb(repository.facet(StorageFacet.class).txSupplier())
        .call(() -> {
          StorageTx tx = UnitOfWork.currentTx();
          // Assets without a blob reference have nothing to compare, so the query excludes them.
          return tx.browseAssets(Query.builder().where("blob_ref").isNotNull().build(), tx.findBucket(repository));
        });

  }
}
