package com.telralix.nexus.ahc.componentapplicationscan;

import java.util.List;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * Scan configuration of one component (repository, namespace and name). A null trigger list means scans are
 * triggered by maven-metadata.xml uploads, a list (even an empty one) means by component uploads.
 */
public interface ComponentApplicationScan
{
  String getLastScanId();

  String getApplicationPublicId();

  String getStageTypeId();

  EntityId getRepositoryId();

  String getNamespace();

  String getName();

  String getComponentLastEvaluatedVersion();

  String getScanTargetRegex();

  List<String> getScanTriggerRegexes();

  Integer getEvaluationDelay();
}
