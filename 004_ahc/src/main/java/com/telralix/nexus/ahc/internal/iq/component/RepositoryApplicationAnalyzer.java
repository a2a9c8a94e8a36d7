/*
 * Sends a repository application to a policy service for evaluation and returns the resulting
 * ScanReceipt as a Future. analyzeApplication rejects requests that lack a file, filename, public
 * id or stage type id, then delegates to the ApplicationAnalyzer base class, which is built from
 * the scan and executor factories. submitter() supplies the function that turns a request plus a
 * scan file into a receipt, using the ClmConnector's HTTP configuration. The bean exists only when
 * nexus.app.scan.enabled is "true", and it runs in the TASKS lifecycle phase.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.insight.brain.client.PolicyClient;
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
import static org.sonatype.nexus.common.app.ManagedLifecycle.Phase.TASKS;

@Component
@Qualifier(RepositoryApplicationAnalyzer.NAME)
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ManagedLifecycle(phase = TASKS)
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
public class RepositoryApplicationAnalyzer
    extends ApplicationAnalyzer<RepositoryApplicationAnalysisRequest, ScanReceipt>
{
  public static final String NAME = "RepositoryApplicationAnalyzer";

  private final ClmConnector clmConnector;

  @Autowired
  public RepositoryApplicationAnalyzer(
      final ScanFactory scanFactory,
      final ExecutorServiceFactory executorServiceFactory,
      final ClmConnector clmConnector)
  {
    super(scanFactory, executorServiceFactory);
    // Supplies the HTTP configuration for every PolicyClient the submitter builds; a null
    // connector fails at construction rather than at the first scan.
    this.clmConnector = checkNotNull(clmConnector);
  }

  @Override
  public Future<ScanReceipt> analyzeApplication(final RepositoryApplicationAnalysisRequest request) {
    // The required fields are checked before anything is handed to the base class, so a missing
    // value throws NullPointerException on the caller's thread.
    checkNotNull(request.getApplicationFile());
    checkNotNull(request.getApplicationFilename());
    checkNotNull(request.getApplicationPublicId());
    checkNotNull(request.getStageTypeId());
    return super.analyzeApplication(request);
  }

  @Override
  protected BiFunction<RepositoryApplicationAnalysisRequest, File, ScanReceipt> submitter() {
    return (request, scanFile) -> {
      // A new PolicyClient is built on every invocation and bound to this request's application
      // public id, so clients are not shared between scans.
      PolicyClient policyClient = new PolicyClient(clmConnector.getHttpClientUtilsConfiguration(),
          request.getApplicationPublicId());

      try {
        // The file is evaluated at the stage named by the request's stage type id, and only the
        // scan receipt is kept from the polling result.
        PolicyEvaluationPollingResult policyEvaluationPollingResult = policyClient.evaluateRepoMan(scanFile, new Stage(request.getStageTypeId()));
        return policyEvaluationPollingResult.getScanReceipt();
      }
      catch (IOException e) {
        log.warn("Unable to submit {} to scan", request.getApplicationFilename(), e);
        // BiFunction cannot throw checked exceptions, so the IOException is logged with the
        // filename and rethrown unchecked; only its message is carried, not the cause.
        throw new RuntimeException(e.getMessage());
      }
    };
  }
}
