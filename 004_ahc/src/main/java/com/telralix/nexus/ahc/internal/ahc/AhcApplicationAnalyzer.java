/*
 * Plugs the AHC upload into `ApplicationAnalyzer`, which receives the shared `ScanFactory` and
 * `ExecutorServiceFactory` and returns a `Future<Boolean>` for each request. `analyzeApplication`
 * checks the required request fields, logs the job and defers to the base class. `submitter()`
 * provides the step that receives the request and its scan file and sends the file to the AHC
 * service through `ScanSubmitter`.
 */
package com.telralix.nexus.ahc.internal.ahc;

import com.google.common.base.Preconditions;
import com.telralix.nexus.ahc.internal.ApplicationAnalyzer;
import com.telralix.nexus.ahc.internal.ExecutorServiceFactory;
import com.telralix.nexus.ahc.internal.ScanFactory;
import com.telralix.nexus.ahc.internal.ScanSubmitter;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;
import java.util.function.BiFunction;

import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Qualifier("AhcApplicationAnalyzer")
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ManagedLifecycle(phase = ManagedLifecycle.Phase.TASKS)
public class AhcApplicationAnalyzer
    extends ApplicationAnalyzer<AhcApplicationAnalysisRequest, Boolean>
{
  public static final String NAME = "AhcApplicationAnalyzer";

  private ScanSubmitter scanSubmitter;

  @Autowired
  public AhcApplicationAnalyzer(final ScanFactory scanFactory,
                                final ScanSubmitter scanSubmitter,
                                final ExecutorServiceFactory executorServiceFactory)
  {
    super(scanFactory, executorServiceFactory);
    this.scanSubmitter = Preconditions.checkNotNull(scanSubmitter);
  }

  @Override
  public Future<Boolean> analyzeApplication(final AhcApplicationAnalysisRequest req) {
    // These checks throw `NullPointerException` straight to the caller, before anything is
    // scheduled. The label and proprietary packages are allowed to be null, as the request's
    // constructor marks them `@Nullable`.
    Preconditions.checkNotNull(req.getApplicationInputStreamSupplier());
    Preconditions.checkNotNull(req.getApplicationFilename());
    Preconditions.checkNotNull(req.getReportEmail());
    Preconditions.checkNotNull(req.getReportPassword());

    log.info("Scheduling application {} for analysis on behalf of {}", req.getApplicationFilename(), req
        .getReportEmail());
    return super.analyzeApplication(req);
  }

  @Override
  protected BiFunction<AhcApplicationAnalysisRequest, File, Boolean> submitter() {
    // An `IOException` from the upload, including an HTTP status of 300 or more, is logged and the
    // function still yields `true`. Runtime exceptions are not caught and leave the function.
    return (req, scanFile) -> {
      try {
        scanSubmitter.submit(scanFile, req.getReportEmail());
      }
      catch (IOException e) {
        log.warn("Unable to submit {} to scan", req.getApplicationFilename(), e);
      }
      return true;
    };
  }
}
