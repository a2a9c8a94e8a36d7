/*
 * Carries one AHC analysis job: the application stream, filename, password, optional label and
 * packages go to `ApplicationAnalysisRequest`, and this subclass adds a required report email.
 */
package com.telralix.nexus.ahc.internal.ahc;

import com.google.common.base.Preconditions;
import com.telralix.nexus.ahc.internal.ApplicationAnalysisRequest;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.io.InputStreamSupplier;

public class AhcApplicationAnalysisRequest
    extends ApplicationAnalysisRequest
{
  /**
   * Rejected as null in the constructor; the analyzer passes it to `ScanSubmitter`, which uses it
   * as a path segment of the upload URI.
   */
  private final String reportEmail;

  public AhcApplicationAnalysisRequest(
      final String applicationFilename,
      final InputStreamSupplier applicationFile,
      final String reportEmail,
      final String reportPassword,
      @Nullable final String reportLabel,
      @Nullable final String proprietaryPackages)
  {
    super(applicationFile, null, applicationFilename, reportPassword, reportLabel, proprietaryPackages);
    this.reportEmail = Preconditions.checkNotNull(reportEmail);
  }

  public String getReportEmail() {
    return reportEmail;
  }
}
