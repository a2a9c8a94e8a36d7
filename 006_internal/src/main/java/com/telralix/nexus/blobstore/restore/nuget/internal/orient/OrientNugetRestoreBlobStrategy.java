/*
 * Restores NuGet blobs into Orient-backed repositories through OrientNugetRestoreFacet.
 * createRestoreData classifies each blob as V3 metadata, V3 package or V2 package. For V2 packages
 * only, it reads the package metadata and stamps it with the restore time. The base strategy then
 * calls canAttemptRestore, assetExists, componentRequired and getComponentQuery, and finally
 * createAssetFromBlob. Each of these resolves the facet from the blob's repository. Packages of
 * either version need a component, found from the id and version the facet derives from the blob
 * name and metadata.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal.orient;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.telralix.nexus.repository.nuget.NugetPackageCoords;
import com.telralix.nexus.repository.nuget.NugetPackageException;
import com.telralix.nexus.repository.nuget.NugetRestoreBlobType;
import com.telralix.nexus.repository.nuget.odata.NugetPackageUtils;
import com.telralix.nexus.repository.nuget.odata.ODataFeedUtils;
import com.telralix.nexus.repository.nuget.orient.OrientNugetRestoreFacet;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.aether.util.StringUtils;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.orient.OrientBaseRestoreBlobStrategy;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.common.time.Clock;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.Query;

@FeatureFlag(name = "nexus.orient.enabled")
@Priority(Integer.MAX_VALUE)
@Named("nuget")
@Singleton
public class OrientNugetRestoreBlobStrategy
    extends OrientBaseRestoreBlobStrategy<NugetRestoreBlobData>
{
  /**
   * Source of the timestamp written into V2 package metadata when restore data is created.
   */
  private final Clock clock = new Clock();

  @Inject
  public OrientNugetRestoreBlobStrategy(
      final NodeAccess nodeAccess,
      final RepositoryManager repositoryManager,
      final BlobStoreManager blobStoreManager,
      final DryRunPrefix dryRunPrefix)
  {
    super(nodeAccess, repositoryManager, blobStoreManager, dryRunPrefix);
  }

  @Override
  protected NugetRestoreBlobData createRestoreData(final RestoreBlobData restoreBlobData) {
    // A blob without a name cannot be given an asset path, so it fails here with
    // IllegalStateException.
    Preconditions.checkState(!StringUtils.isEmpty(restoreBlobData.getBlobName()), "Blob name cannot be empty");

    Map<String, String> metadata = new HashMap<>();
    NugetRestoreBlobType assetKind = getNugetRestoreAssetKind(restoreBlobData);
    if (assetKind == NugetRestoreBlobType.V2_BLOB_PACKAGE) {
      try (InputStream input = restoreBlobData.getBlob().getInputStream()) {
        metadata.putAll(NugetPackageUtils.packageMetadata(input));
        // Added only after the metadata read succeeds, so a failed read leaves the map fully empty
        // rather than holding just timestamps.
        addCreationTime(clock.millis(), metadata);
      }
      catch (IOException | NugetPackageException e) {
        log.warn("Unable to load metadata from {}.", restoreBlobData.getBlobName());
      }
    }

    return new NugetRestoreBlobData(restoreBlobData, metadata, assetKind);
  }

  private NugetRestoreBlobType getNugetRestoreAssetKind(final RestoreBlobData restoreBlobData) {
    // Content type is read first but only consulted when the name is not V3 metadata.
    String blobType = restoreBlobData.getProperty("@BlobStore.content-type");

    // The name check runs first, so a V3 metadata name wins whatever the content type is.
    if (NugetPackageUtils.isV3Metadata(restoreBlobData.getBlobName())) {
      return NugetRestoreBlobType.V3_BLOB_METADATA;
    }
    if (NugetPackageUtils.isV3Package(blobType)) {
      return NugetRestoreBlobType.V3_BLOB_PACKAGE;
    }
    // Any blob that is neither V3 metadata nor V3 package content, including one with no content
    // type, is treated as a V2 package.
    return NugetRestoreBlobType.V2_BLOB_PACKAGE;
  }

  private static void addCreationTime(final long milliseconds, final Map<String, String> metadata) {
    // One formatted time is shared by all three fields, so a restored package reads as created,
    // updated and published at the same moment.
    final String timeStamp = ODataFeedUtils.datetime(milliseconds);
    metadata.put("CREATED", timeStamp);
    metadata.put("LASTUPDATED", timeStamp);
    metadata.put("PUBLISHED", timeStamp);
  }

  @Override
  protected boolean canAttemptRestore(@Nonnull final NugetRestoreBlobData nugetRestoreBlobData) {
    Repository repository = getRepository(nugetRestoreBlobData);
    // Repositories without the NuGet restore facet cannot store these blobs, so they are skipped
    // with a warning.
    Optional<OrientNugetRestoreFacet> nugetRestoreFacetFacet = repository.optionalFacet(OrientNugetRestoreFacet.class);
    if (!nugetRestoreFacetFacet.isPresent()) {
      log.warn("Skipping as Nuget Restore Facet not found on repository: {}", repository.getName());
      return false;
    }
    return true;
  }

  @Override
  protected String getAssetPath(@Nonnull final NugetRestoreBlobData nugetRestoreBlobData) {
    // The blob's stored name is used directly as the asset path, with no conversion.
    return nugetRestoreBlobData.getBlobData().getBlobName();
  }

  @Override
  protected boolean assetExists(@Nonnull final NugetRestoreBlobData nugetRestoreBlobData) {
    OrientNugetRestoreFacet facet = getRestoreFacet(nugetRestoreBlobData);
    // Lets the base strategy skip blobs whose asset path already exists in the repository.
    return facet.assetExists(getAssetPath(nugetRestoreBlobData));
  }

  @Override
  protected void createAssetFromBlob(
      @Nonnull final AssetBlob assetBlob,
      @Nonnull final NugetRestoreBlobData nugetRestoreBlobData) throws IOException
  {
    OrientNugetRestoreFacet facet = getRestoreFacet(nugetRestoreBlobData);
    String assetPath = getAssetPath(nugetRestoreBlobData);
    // Metadata and blob kind are handed to the facet, which decides how to store the asset.
    facet.restore(assetBlob, assetPath, nugetRestoreBlobData.getMetadata(), nugetRestoreBlobData.getRestoreBlobType());
  }

  @Nonnull
  @Override
  protected List<HashAlgorithm> getHashAlgorithms() {
    // SHA-1, SHA-256 and SHA-512 are the hashes computed for restored asset blobs.
    return ImmutableList.of(
        HashAlgorithm.SHA1,
        HashAlgorithm.SHA256,
        HashAlgorithm.SHA512
    );
  }

  @Override
  protected boolean componentRequired(final NugetRestoreBlobData data) {
    // Both V2 and V3 packages need a component; only V3 metadata does not.
    if (data.getRestoreBlobType() != NugetRestoreBlobType.V3_BLOB_METADATA) {
      return true;
    }
    return false;
  }

  @Override
  protected Query getComponentQuery(final NugetRestoreBlobData data) {
    OrientNugetRestoreFacet facet = getRestoreFacet(data);
    RestoreBlobData blobData = data.getBlobData();
    // The facet derives coordinates from the blob name together with the metadata; for V3 packages
    // that metadata is empty.
    NugetPackageCoords packageIdAndVersion = facet.getPackageIdAndVersionFromPath(blobData.getBlobName(),
        data.getMetadata());
    return facet.getComponentQuery(packageIdAndVersion);
  }

  @Override
  protected Repository getRepository(@Nonnull final NugetRestoreBlobData data) {
    // The repository is taken from the wrapped blob data rather than looked up separately.
    return data.getBlobData().getRepository();
  }

  private OrientNugetRestoreFacet getRestoreFacet(@Nonnull final NugetRestoreBlobData nugetRestoreBlobData) {
    Repository repository = getRepository(nugetRestoreBlobData);
    // Throws if the facet is absent; canAttemptRestore checks for it first, so later calls can
    // rely on it being present.
    return repository.facet(OrientNugetRestoreFacet.class);
  }
}
