/*
 * Rebuilds NuGet assets in datastore-backed repositories from blobs found in a blob store.
 * createRestoreData wraps each blob, canAttemptRestore requires a ContentFacet, and
 * createAssetFromBlob routes the blob by content type. Packages, meaning a V3 package type or
 * application/zip, have an id and version parsed from the blob name. A hosted repository
 * re-ingests the package and stores it with metadata read from the package itself. A proxy
 * repository stores it under the parsed id and version. Any other blob is stored as metadata at
 * its path.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.nuget.NugetPackageCoords;
import com.telralix.nexus.repository.nuget.NugetPackageException;
import com.telralix.nexus.repository.nuget.datastore.ContentNugetV3HostedFacet;
import com.telralix.nexus.repository.nuget.datastore.NugetContentFacet;
import com.telralix.nexus.repository.nuget.odata.NugetPackageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.datastore.BaseRestoreBlobStrategy;
import org.sonatype.nexus.blobstore.restore.datastore.DataStoreRestoreBlobData;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.matchers.token.TokenParser;
import org.sonatype.nexus.repository.view.payloads.DetachedBlobPayload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

@FeatureFlag(name = "nexus.datastore.enabled")
@Named("nuget")
@Singleton
public class NugetRestoreBlobStrategy
    extends BaseRestoreBlobStrategy<DataStoreRestoreBlobData>
{
  private final RepositoryManager repositoryManager;

  @Inject
  public NugetRestoreBlobStrategy(
      final DryRunPrefix dryRunPrefix,
      final RepositoryManager repositoryManager)
  {
    super(dryRunPrefix);
    // Fails at construction if no repository manager is injected, since every restore data object
    // needs it.
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
  }

  @Override
  protected boolean canAttemptRestore(@Nonnull final DataStoreRestoreBlobData data) {
    Repository repository = data.getRepository();
    // Without a ContentFacet none of the restore paths can store content, so the blob is skipped
    // with a warning.
    if (repository.optionalFacet(ContentFacet.class).isPresent()) {
      return true;
    }
    else {
      log.warn("Skipping as Content Facet not found on repository: {}", repository.getName());
      return false;
    }
  }

  @Override
  protected boolean isComponentRequired(final DataStoreRestoreBlobData data) {

    // Only V3 package content and application/zip count as packages; every other content type is
    // restored as metadata.
    if (NugetPackageUtils.isV3Package(data.getBlobType()) ||
        data.getBlobType()
            .equals("application/zip")
    ) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  protected void createAssetFromBlob(
      final Blob assetBlob,
      final DataStoreRestoreBlobData data) throws IOException
  {
    // The asset path is the blob's stored name, as returned by getAssetPath.
    String assetPath = getAssetPath(data);
    Repository repository = data.getRepository();

    // The payload reads the original blob and is closed once restore finishes, including on
    // failure.
    try (Payload payload = new DetachedBlobPayload(data.getBlob())) {
      if (isComponentRequired(data)) {
        // Parsed before the repository type is checked, so a blob name not in /{id}/{version} form
        // throws IllegalArgumentException even for a hosted repository.
        NugetPackageCoords nugetCoords = getPackageIdAndVersionFromPath(assetPath);

        if (repository.getType() instanceof HostedType) {
          restoreHostedPackage(repository, payload);
        }
        else if (repository.getType() instanceof ProxyType) {
          restoreProxyPackage(repository, payload, nugetCoords);
        }
      }
      else {
        // Content wraps the payload so the metadata write receives it in the form putMetadata
        // expects; it is closed after the write.
        try (Content content = new Content(payload)) {
          restoreMetadata(assetPath, repository, content);
        }
      }
    }
  }

  private void restoreMetadata(final String assetPath, final Repository repository, final Content content) {
    repository.facet(NugetContentFacet.class).putMetadata(assetPath, content);
  }

  /**
   * Tries to restore a package to a proxy repository.
   **/
  private void restoreProxyPackage(
      final Repository repository,
      final Payload payload,
      final NugetPackageCoords nugetCoords)
  {
    // Proxy packages are keyed only by the id and version parsed from the blob name, not by
    // metadata inside the package.
    repository.facet(NugetContentFacet.class)
        .putPackage(nugetCoords.getId(),
            nugetCoords.getVersion(),
            payload);
  }

  /**
   * Tries to restore a package to a hosted repository.
   **/
  private void restoreHostedPackage(
      final Repository repository,
      final Payload payload)
      throws IOException
  {
    ContentNugetV3HostedFacet nugetV3HostedFacet = repository.facet(ContentNugetV3HostedFacet.class);
    ContentFacet contentFacet = repository.facet(ContentFacet.class);

    // Ingesting computes the NuGet hash set over the payload into a temporary blob, which is
    // released when the try block ends.
    try (TempBlob tempBlob = contentFacet.blobs().ingest(payload, NugetPackageUtils.HASH_ALGORITHMS)) {
      Map<String, String> metadata = getMetadata(tempBlob.getBlob());
      // An empty map means the package could not be parsed, and the blob is left unrestored rather
      // than stored without metadata.
      if (!metadata.isEmpty()) {
        nugetV3HostedFacet.put(metadata, tempBlob);
      }
    }
  }

  private Map<String, String> getMetadata(final Blob blob) throws IOException {
    try (InputStream in = blob.getInputStream()) {
      return NugetPackageUtils.packageMetadata(in);
    }
    catch (NugetPackageException e) {
      log.warn("Skipping invalid NuGet package blob: {}", blob.getId());
      return Collections.emptyMap();
    }
  }

  private NugetPackageCoords getPackageIdAndVersionFromPath(final String path) {
    // A path such as "/foo/1.2.3" yields id "foo" and version "1.2.3"; a null result means the
    // path did not fit the pattern.
    Map<String, String> parsedPath = new TokenParser("/{id}/{version}").parse(path);
    if (parsedPath != null) {
      String id = parsedPath.get("id");
      String version = parsedPath.get("version");
      return new NugetPackageCoords(id, version);
    }
    else {
      throw new IllegalArgumentException(path);
    }
  }

  @Override
  protected DataStoreRestoreBlobData createRestoreData(
      final Properties blobProperties,
      final Blob blob,
      final BlobStore blobStore)
  {
    // The repository manager is passed along so the restore data can resolve which repository the
    // blob belongs to.
    return new DataStoreRestoreBlobData(blob, blobProperties, blobStore, repositoryManager);
  }

  @Override
  protected String getAssetPath(@Nonnull final DataStoreRestoreBlobData data) {
    return data.getBlobName();
  }

  @Override
  public void after(final boolean updateAssets, final Repository repository) {
    //no-op
  }
}
