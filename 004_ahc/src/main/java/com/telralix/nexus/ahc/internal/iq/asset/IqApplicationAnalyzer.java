/*
 * Sends an application file to a policy server for evaluation and records the scan receipt against
 * the repository asset it came from. The bean is created only when the property
 * nexus.ahc.iq.enabled is "true". analyzeApplication checks the request and then hands it to
 * ApplicationAnalyzer, which is built with the scan and executor factories and returns a Future.
 * The function from submitter() takes the request and a prepared scan file, builds a REST scan
 * client from the connector's configuration, and evaluates policies at the CLOSE_REPOSITORY stage.
 * It stores the receipt through the storage helper before returning it.
 */
package com.telralix.nexus.ahc.internal.iq.asset;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.insight.rm.rest.RestClient;
import com.telralix.insight.rm.rest.RestClientFactory;
import com.telralix.insight.rm.rest.Stage;
import com.telralix.nexus.ahc.internal.ApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.ExecutorServiceFactory;
import com.telralix.nexus.ahc.internal.ScanFactory;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.clm.ClmConnector;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;
import java.util.function.BiFunction;

import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Qualifier("IqApplicationAnalyzer")
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ManagedLifecycle(phase = ManagedLifecycle.Phase.TASKS)
@ConditionalOnProperty(name = "nexus.ahc.iq.enabled", havingValue = "true")
public class IqApplicationAnalyzer
    extends ApplicationAnalyzer<IqApplicationAnalysisRequest, ScanReceipt>
{
  public static final String NAME = "IqApplicationAnalyzer";

  private final ClmConnector clmConnector;

  private final RestClientFactory restClientFactory;

  private IqAnalyzerStorageHelper storageHelper;

  @Autowired
  public IqApplicationAnalyzer(final ScanFactory scanFactory,
                               final ExecutorServiceFactory executorServiceFactory,
                               final ClmConnector clmConnector,
                               final RestClientFactory restClientFactory,
                               final IqAnalyzerStorageHelper storageHelper)
  {
    super(scanFactory, executorServiceFactory);

    this.clmConnector = checkNotNull(clmConnector);
    this.restClientFactory = checkNotNull(restClientFactory);
    this.storageHelper = checkNotNull(storageHelper);
  }

  @Override
  public Future<ScanReceipt> analyzeApplication(final IqApplicationAnalysisRequest request) {
    // A null in any of these four fields fails at once with NullPointerException, before the base
    // class does any work.
    checkNotNull(request.getApplicationInputStreamSupplier());
    checkNotNull(request.getApplicationFilename());
    checkNotNull(request.getReportPassword());
    checkNotNull(request.getApplicationId());

    return super.analyzeApplication(request);
  }

  @Override
  protected BiFunction<IqApplicationAnalysisRequest, File, ScanReceipt> submitter() {
    return (request, scanFile) -> {
      // A new client is built for each submission, and the connector's REST configuration is read
      // at that moment.
      RestClient.Scan policyClient = getPolicyClient(request.getApplicationId(), scanFile);

      try {
        ScanReceipt scanReceipt = policyClient.evaluatePoliciesWithReportId(Stage.CLOSE_REPOSITORY);
        // The receipt is saved under the request's repository name and asset id, so the scan can
        // later be traced back to its asset.
        storageHelper.updateScanInformation(request.getRepositoryName(), request.getAssetId(), scanReceipt);

        return scanReceipt;
      }
      catch (IOException e) {
        log.warn("Unable to submit {} to scan", request.getApplicationFilename(), e);

        // A BiFunction cannot throw checked exceptions, so the IOException is rethrown unchecked
        // with only its message.
        throw new RuntimeException(e.getMessage());
      }
    };
  }

  private RestClient.Scan getPolicyClient(final String applicationId, final File scanFile) {
    // The factory is configured from the connector's settings, then bound to the application id
    // and the file to be scanned.
    return restClientFactory
        .forConfiguration(clmConnector.getRestConfiguration())
        .forApplicationScan(applicationId, scanFile);
  }
}
