/*
 * Runs an application analysis on one stored asset named in a request. analyze resolves the
 * repository by name and asks DatastoreApplicationLocator.locateAsset for the asset at the
 * requested path, which includes its permission check. It then opens the asset's blob and passes
 * the stream, together with the request's email address, report password, label and proprietary
 * packages, to AhcApplicationAnalyzer. A missing repository or asset fails with
 * IllegalArgumentException, and a download failure is rethrown as an unchecked RuntimeException.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.telralix.nexus.ahc.internal.AssetAnalyzer;
import com.telralix.nexus.ahc.internal.ahc.AhcApplicationAnalysisRequest;
import com.telralix.nexus.ahc.internal.ahc.AhcApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.ahc.AhcRequestXO;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.IOException;
import java.io.InputStream;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class DatastoreAssetAnalyzer
    implements AssetAnalyzer
{
  private final RepositoryManager repositoryManager;

  private final DatastoreApplicationLocator applicationLocator;

  private final AhcApplicationAnalyzer applicationAnalyzer;

  @Autowired
  public DatastoreAssetAnalyzer(
      final RepositoryManager repositoryManager,
      final DatastoreApplicationLocator applicationLocator,
      final AhcApplicationAnalyzer applicationAnalyzer)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.applicationLocator = checkNotNull(applicationLocator);
    this.applicationAnalyzer = checkNotNull(applicationAnalyzer);
  }

  @Override
  public void analyze(final AhcRequestXO requestXO)
  {
    final Repository repository = repositoryManager.get(requestXO.repositoryName);
    checkArgument(repository != null, "Could not locate repository");

    // requestXO.assetId is used as the asset path. An asset the permission checker rejects raises
    // AuthorizationException from the locator rather than this message.
    final FluentAsset asset = applicationLocator.locateAsset(repository, requestXO.assetId)
        .orElseThrow(() -> new IllegalArgumentException("Could not locate asset"));

    try {
      // The stream is opened once, before the request is built, and the supplier below hands back
      // this same open stream on every call rather than opening a new one.
      final InputStream is = asset.download().openInputStream();
      final AhcApplicationAnalysisRequest analysisRequest =
          new AhcApplicationAnalysisRequest(asset.path(),
              () -> is,
              requestXO.emailAddress,
              requestXO.reportPassword,
              requestXO.reportLabel,
              requestXO.proprietaryPackages);
      applicationAnalyzer.analyzeApplication(analysisRequest);
    }
    catch (IOException e) {
      throw new RuntimeException("Can't download the asset blob", e);
    }
  }
}
