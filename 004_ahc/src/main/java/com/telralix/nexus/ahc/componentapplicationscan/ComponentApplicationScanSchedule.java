package com.telralix.nexus.ahc.componentapplicationscan;

import java.util.Date;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * A scan scheduled for one component version; the start time is set once a scan took it.
 */
public interface ComponentApplicationScanSchedule
{
  EntityId getRepositoryId();

  String getNamespace();

  String getName();

  String getVersion();

  Date getScanScheduledTime();

  Date getScanStartedTime();
}
