/*
 * Checks restored NuGet assets against their blobs in the datastore setup by giving each side a
 * comparable name. For an asset, the name is its path. V3 metadata paths pass through unchanged,
 * and any other path must equal "/" + component name + "/" + component version, ignoring case. For
 * a blob, the name is its stored blob-name property.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal;

import com.telralix.nexus.repository.nuget.odata.NugetPackageUtils;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.restore.datastore.DefaultIntegrityCheckStrategy;
import org.sonatype.nexus.blobstore.restore.datastore.IntegrityCheckStrategy;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.repository.content.Asset;

/**
 * Nuget specific {@link IntegrityCheckStrategy}.
 */
@Named("nuget")
@Singleton
@FeatureFlag(name = "nexus.datastore.enabled")
public class NugetIntegrityCheckStrategy
    extends DefaultIntegrityCheckStrategy
    implements IntegrityCheckStrategy
{
  /**
   * Message template for the IllegalArgumentException thrown when an asset path does not match its
   * component; %s receives the asset path.
   */
  static final String BAD_FORMAT = "Asset name '%s' not in expected Nuget format of 'name/version'";

  /**
   * The batch size comes from a configuration placeholder and is handed unchanged to the base
   * strategy.
   */
  @Inject
  public NugetIntegrityCheckStrategy(
      @Named("${nexus.blobstore.restore.integrityCheck.batchSize:-1000}")
      final int browseBatchSize)
  {
    super(browseBatchSize);
  }

  @Override
  protected String getAssetName(final Asset asset) {
    String assetPath = asset.path();

    // V3 metadata paths have no name/version shape, so they skip the component check.
    if(NugetPackageUtils.isV3Metadata(assetPath)) {
      return assetPath;
    }

    // An asset with no component is an error here: a RuntimeException is thrown instead of
    // returning a name.
    String assetPathFromComponent = asset.component()
        .map(component -> new StringBuilder()
            .append('/')
            .append(component.name())
            .append('/')
            .append(component.version()).toString())
        .orElseThrow(() -> new RuntimeException("Component not found for asset " + asset.path()));

    // For example, path "/Foo/1.2.3" with component "foo", version "1.2.3" builds "/foo/1.2.3",
    // matches ignoring case, and the original path "/Foo/1.2.3" is returned.
    if (!StringUtils.equalsIgnoreCase(assetPath, assetPathFromComponent)) {
      throw new IllegalArgumentException(String.format(BAD_FORMAT, assetPath));
    }

    return assetPath;
  }

  @Override
  protected String getBlobName(final BlobAttributes blobAttributes) {
    // Returns null if the blob has no blob-name property.
    return blobAttributes.getProperties().getProperty("@BlobStore.blob-name");
  }
}
