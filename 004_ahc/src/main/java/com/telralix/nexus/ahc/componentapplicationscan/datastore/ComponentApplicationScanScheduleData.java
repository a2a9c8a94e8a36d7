/*
 * Immutable holder of one schedule row. The constructor stores the key (repository id, namespace,
 * name, version) and the two times, and each getter returns its field.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;

import java.util.Date;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * {@link ComponentApplicationScanSchedule} row of the component_application_scan_schedule table.
 */
public class ComponentApplicationScanScheduleData
    implements ComponentApplicationScanSchedule
{
  /**
   * The first four fields form the key used by the store's update, find and delete methods.
   */
  private final EntityId repositoryId;

  private final String namespace;

  private final String name;

  private final String version;

  /**
   * The Date passed in is stored and returned as the same object, so changing it elsewhere changes
   * this row too.
   */
  private final Date scanScheduledTime;

  private final Date scanStartedTime;

  public ComponentApplicationScanScheduleData(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version,
      final Date scanScheduledTime,
      final Date scanStartedTime)
  {
    this.repositoryId = repositoryId;
    this.namespace = namespace;
    this.name = name;
    this.version = version;
    this.scanScheduledTime = scanScheduledTime;
    this.scanStartedTime = scanStartedTime;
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
  public String getVersion() {
    return version;
  }

  @Override
  public Date getScanScheduledTime() {
    return scanScheduledTime;
  }

  @Override
  public Date getScanStartedTime() {
    return scanStartedTime;
  }
}
