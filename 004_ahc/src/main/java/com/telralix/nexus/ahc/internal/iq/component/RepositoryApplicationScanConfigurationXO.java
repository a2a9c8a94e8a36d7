package com.telralix.nexus.ahc.internal.iq.component;

import java.util.List;

/**
 * A stored scan configuration as the API lists it; {@code path} is the component's path in the repository.
 */
public class RepositoryApplicationScanConfigurationXO
{
  public String path;

  public String applicationPublicId;

  public String stageTypeId;

  public String scanTargetRegex;

  public List<String> scanTriggerRegexes;

  public Integer evaluationDelay;

  public String lastScanId;

  public String componentLastEvaluatedVersion;
}
