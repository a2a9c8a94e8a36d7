/*
 * Immutable holder of one scan configuration. The constructor takes the ten values in the same
 * order as the store's save and update methods, and each getter returns its field unchanged.
 * Nothing is checked or copied, so nulls pass straight through.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;

import java.util.List;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * {@link ComponentApplicationScan} row of the component_application_scan table.
 */
public class ComponentApplicationScanData
    implements ComponentApplicationScan
{
  private final String lastScanId;

  private final String applicationPublicId;

  private final String stageTypeId;

  /**
   * Together with namespace and name, this forms the key that the store's update, find and delete
   * methods use.
   */
  private final EntityId repositoryId;

  private final String namespace;

  private final String name;

  private final String componentLastEvaluatedVersion;

  private final String scanTargetRegex;

  /**
   * Kept as the list passed in, so later changes to that list show through the getter.
   */
  private final List<String> scanTriggerRegexes;

  /**
   * Boxed, so a row may carry null here.
   */
  private final Integer evaluationDelay;

  /**
   * Parameter order matches the field order and the store's argument order; the types alone do not
   * catch two swapped Strings.
   */
  public ComponentApplicationScanData(
      final String lastScanId,
      final String applicationPublicId,
      final String stageTypeId,
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String componentLastEvaluatedVersion,
      final String scanTargetRegex,
      final List<String> scanTriggerRegexes,
      final Integer evaluationDelay)
  {
    this.lastScanId = lastScanId;
    this.applicationPublicId = applicationPublicId;
    this.stageTypeId = stageTypeId;
    this.repositoryId = repositoryId;
    this.namespace = namespace;
    this.name = name;
    this.componentLastEvaluatedVersion = componentLastEvaluatedVersion;
    this.scanTargetRegex = scanTargetRegex;
    this.scanTriggerRegexes = scanTriggerRegexes;
    this.evaluationDelay = evaluationDelay;
  }

  @Override
  public String getLastScanId() {
    return lastScanId;
  }

  @Override
  public String getApplicationPublicId() {
    return applicationPublicId;
  }

  @Override
  public String getStageTypeId() {
    return stageTypeId;
  }

  @Override
  public EntityId getRepositoryId() {
    return repositoryId;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getComponentLastEvaluatedVersion() {
    return componentLastEvaluatedVersion;
  }

  @Override
  public String getScanTargetRegex() {
    return scanTargetRegex;
  }

  @Override
  public List<String> getScanTriggerRegexes() {
    return scanTriggerRegexes;
  }

  @Override
  public Integer getEvaluationDelay() {
    return evaluationDelay;
  }
}
