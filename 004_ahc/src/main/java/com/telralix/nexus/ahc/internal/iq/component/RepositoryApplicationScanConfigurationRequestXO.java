package com.telralix.nexus.ahc.internal.iq.component;

import java.util.List;

/**
 * Scan configuration of a component. No trigger regexes (null) means scans follow maven-metadata.xml uploads; a
 * list, even an empty one, means they follow component uploads.
 */
public class RepositoryApplicationScanConfigurationRequestXO
{
  public String applicationPublicId;

  public String stageTypeId;

  public String scanTargetRegex;

  public List<String> scanTriggerRegexes;

  public Integer evaluationDelay;
}
