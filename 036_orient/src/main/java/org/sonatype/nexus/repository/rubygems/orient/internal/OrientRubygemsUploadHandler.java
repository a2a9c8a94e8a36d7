/*
 * Accepts gem uploads, both from the REST upload path and from file import. It reads each gem's
 * own specification to get its name and version, checks that the caller may write that gem's path,
 * then stores the gem through the content facet's hardlinkPutGem. Uploads and plain imports are
 * copied into a temp blob first. Imports with hard linking enabled are ingested as a hard link
 * after MD5 and SHA1 checksums are computed. The REST path opens and ends its own unit of work;
 * the import paths read UnitOfWork.currentTx(), so a caller must already have begun one.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.hash.HashAlgorithmHelper;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.importtask.ImportFileConfiguration;
import org.sonatype.nexus.repository.rest.UploadDefinitionExtension;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.internal.utils.GemSpecificationUtils;
import org.sonatype.nexus.repository.rubygems.orient.OrientRubygemsContentFacet;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetBlob;
import org.sonatype.nexus.repository.storage.OrientHardLinkHelper;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.upload.ComponentUpload;
import org.sonatype.nexus.repository.upload.UploadDefinition;
import org.sonatype.nexus.repository.upload.UploadHandlerSupport;
import org.sonatype.nexus.repository.upload.UploadResponse;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.PathPayload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;
import org.sonatype.nexus.transaction.UnitOfWork;

import static com.google.common.base.Preconditions.checkNotNull;

@Named("rubygems")
@Singleton
public class OrientRubygemsUploadHandler
    extends UploadHandlerSupport
{
  /**
   * Built on the first getDefinition call and reused by every later call.
   */
  private UploadDefinition definition;

  private final ContentPermissionChecker contentPermissionChecker;

  private final VariableResolverAdapter variableResolverAdapter;

  private final OrientHardLinkHelper hardLinkHelper;

  private final HashAlgorithmHelper hashAlgorithmHelper;

  @Inject
  public OrientRubygemsUploadHandler(
      final ContentPermissionChecker contentPermissionChecker,
      final @Named("simple") VariableResolverAdapter variableResolverAdapter,
      final Set<UploadDefinitionExtension> uploadDefinitionExtensions,
      final OrientHardLinkHelper hardLinkHelper,
      final HashAlgorithmHelper hashAlgorithmHelper)
  {
    super(uploadDefinitionExtensions);
    this.contentPermissionChecker = contentPermissionChecker;
    this.variableResolverAdapter = variableResolverAdapter;
    this.hardLinkHelper = checkNotNull(hardLinkHelper);
    this.hashAlgorithmHelper = checkNotNull(hashAlgorithmHelper);
  }

  @Override
  public UploadResponse handle(final Repository repository, final ComponentUpload upload) throws IOException {
    // Only the first asset upload's payload is stored; any further asset uploads are ignored, and
    // an empty list makes get(0) throw.
    OrientRubygemsContentFacet contentFacet = repository.facet(OrientRubygemsContentFacet.class);
    StorageFacet storageFacet = repository.facet(StorageFacet.class);
    try (TempBlob tempBlob = storageFacet.createTempBlob(upload.getAssetUploads().get(0).getPayload(),
        OrientRubygemsCommonUtils.HASH_ALGORITHMS)) {
      // Name and version come from the specification inside the gem itself, not from anything the
      // request states.
      GemCoordinate coordinates = GemSpecificationUtils.retrieveGemSpecification(tempBlob).getCoordinate();

      // The check runs before any write; the map supplies the gem's name and version alongside its
      // path, and the temp blob is still closed by try-with-resources if the check refuses.
      ensurePermitted(repository.getName(), "rubygems", coordinates.gemPath(), coordinatesToMap(coordinates));

      // The unit of work is ended in finally, so it is closed even when hardlinkPutGem throws.
      UnitOfWork.begin(storageFacet.txSupplier());
      try {
        return new UploadResponse(contentFacet.hardlinkPutGem(coordinates, tempBlob));
      }
      finally {
        UnitOfWork.end();
      }
    }
  }

  @Override
  public Content handle(final ImportFileConfiguration configuration) throws IOException {
    String filename = configuration.getFile().getName();
    // Import only handles gem archives: "foo-1.0.gem" goes on, while "foo.gemspec" returns null
    // and is skipped.
    if (!filename.endsWith(".gem")) {
      log.trace("Skipping {} as we only care about gem files.", filename);

      return null;
    }

    // With hard linking enabled the file is not copied into a temp blob; handleHardLink ingests it
    // in place.
    if (configuration.isHardLinkingEnabled()) {
      return handleHardLink(configuration);
    }

    File content = configuration.getFile();
    Repository repository = configuration.getRepository();
    Path contentPath = content.toPath();
    final OrientRubygemsContentFacet contentFacet = repository.facet(OrientRubygemsContentFacet.class);
    StorageFacet storageFacet = repository.facet(StorageFacet.class);
    // The transaction is taken up front because it is needed after the put to load the stored blob
    // for the returned Content.
    StorageTx tx = UnitOfWork.currentTx();
    try (Payload payload = new PathPayload(contentPath, Files.probeContentType(contentPath));
        TempBlob tempBlob = storageFacet.createTempBlob(payload, OrientRubygemsCommonUtils.HASH_ALGORITHMS)) {
      GemCoordinate coordinates = GemSpecificationUtils.retrieveGemSpecification(tempBlob).getCoordinate();

      ensurePermitted(repository.getName(), "rubygems", coordinates.gemPath(),
          coordinatesToMap(coordinates));

      Asset asset =  contentFacet.hardlinkPutGem(coordinates, tempBlob);

      // The returned Content pairs the stored asset with its blob, required through the asset's
      // blob reference.
      return OrientRubygemsCommonUtils.toContent(asset, tx.requireBlob(asset.requireBlobRef()));
    }
  }

  /**
   * Ingests the file as a hard link before the gem specification is known. The specification is
   * then read back from the ingested blob, so the permission check comes after ingestion and
   * before the asset is written.
   */
  private Content handleHardLink(ImportFileConfiguration configuration) throws IOException {
    File content = configuration.getFile();
    Repository repository = configuration.getRepository();
    StorageTx tx = UnitOfWork.currentTx();

    // Only MD5 and SHA1 are calculated here, unlike the temp blob paths, which use
    // OrientRubygemsCommonUtils.HASH_ALGORITHMS.
    Map<HashAlgorithm, HashCode> checksums = hashAlgorithmHelper.calculateChecksums(
        content, Arrays.asList(HashAlgorithm.MD5, HashAlgorithm.SHA1));

    AssetBlob assetBlob = hardLinkHelper.ingestHardLink(tx, content, checksums);

    // The lambda opens a fresh stream on the stored blob each time the specification reader asks
    // for one.
    GemCoordinate coordinates = GemSpecificationUtils.retrieveGemSpecification(
        () -> assetBlob.getBlob().getInputStream()).getCoordinate();
    ensurePermitted(repository.getName(), "rubygems", coordinates.gemPath(), coordinatesToMap(coordinates));

    OrientRubygemsContentFacet contentFacet = repository.facet(OrientRubygemsContentFacet.class);
    Asset asset = contentFacet.hardlinkPutGem(coordinates, assetBlob);

    return OrientRubygemsCommonUtils.toContent(asset, tx.requireBlob(asset.requireBlobRef()));
  }

  @Override
  public Content handle(Repository repository, File content, String path) throws IOException {
    // Wraps the three arguments in an ImportFileConfiguration and takes the same filtering and
    // storage path as the configuration-based handle.
    return handle(new ImportFileConfiguration(repository, content, path));
  }

  /**
   * Gives the permission check the gem's name and version under the keys "name" and "version".
   */
  private Map<String, String> coordinatesToMap(final GemCoordinate coordinates) {
    return ImmutableMap.of(
        "name", coordinates.getName(),
        "version", coordinates.getVersion());
  }

  @Override
  public UploadDefinition getDefinition() {
    if (definition == null) {
      definition = getDefinition("rubygems", false);
    }
    return definition;
  }

  @Override
  public VariableResolverAdapter getVariableResolverAdapter() {
    return variableResolverAdapter;
  }

  @Override
  public ContentPermissionChecker contentPermissionChecker() {
    return contentPermissionChecker;
  }

  @Override
  public boolean supportsExportImport() {
    // Enables file import through handle(ImportFileConfiguration) for this format.
    return true;
  }
}
