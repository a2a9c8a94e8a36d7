/*
 * Declares storage of scans scheduled for single component versions, each addressed by repository
 * id, namespace, name and version. Save and update carry the scheduled and started times along
 * with that key. Besides per-key find and delete, there are two counts, a list query, and a bulk
 * delete that takes a number of seconds.
 */
package com.telralix.nexus.ahc.componentapplicationscan;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * Store of scheduled component application scans.
 */
public interface ComponentApplicationScanScheduleStore
{
  void maybeSaveComponentApplicationScanSchedule(
      EntityId repositoryId,
      String namespace,
      String name,
      String version,
      Date scanScheduledTime,
      Date scanStartedTime);

  void updateByRepositoryIdAndNamespaceAndNameAndVersion(
      EntityId repositoryId,
      String namespace,
      String name,
      String version,
      Date scanScheduledTime,
      Date scanStartedTime);

  void deleteByRepositoryIdAndNamespaceAndNameAndVersion(
      EntityId repositoryId,
      String namespace,
      String name,
      String version);

  long countBeingProcessed();

  long countToBeProcessed();

  List<ComponentApplicationScanSchedule> findToBeProcessedByOldestScanScheduledTime();

  void deleteByScanScheduledTimeOlderThan(long seconds);

  /**
   * Absence is an empty Optional, not null.
   */
  Optional<ComponentApplicationScanSchedule> findByRepositoryIdAndNamespaceAndNameAndVersion(
      EntityId repositoryId,
      String namespace,
      String name,
      String version);
}
