/*
 * Specialises the analysis request for a folder of assets. The folder's own name serves as the
 * application file name, and the stream supplier, password, label and packages are left null, so
 * getProprietaryPackages gives an empty list. The IQ application id and stage type id are added
 * alongside.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.nexus.ahc.internal.ApplicationAnalysisRequest;

import java.io.File;

/**
 * Analysis of a folder holding a component's assets, evaluated for an IQ application at a stage.
 */
public class RepositoryApplicationAnalysisRequest
    extends ApplicationAnalysisRequest
{
  private final String applicationPublicId;

  private final String stageTypeId;

  public RepositoryApplicationAnalysisRequest(
      final File applicationDir,
      final String applicationPublicId,
      final String stageTypeId)
  {
    super(null, applicationDir, applicationDir.getName(), null, null, null);
    this.applicationPublicId = applicationPublicId;
    this.stageTypeId = stageTypeId;
  }

  public String getApplicationPublicId() {
    return applicationPublicId;
  }

  public String getStageTypeId() {
    return stageTypeId;
  }
}
