/*
 * Maps the schedule store operations onto SQL. Save and update pass one
 * ComponentApplicationScanScheduleData; the other operations pass key values or nothing.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.common.entity.EntityId;

/**
 * MyBatis DAO of the component_application_scan_schedule table; the SQL is in
 * ComponentApplicationScanScheduleDAO.xml.
 */
public interface ComponentApplicationScanScheduleDAO
{
  void maybeSave(ComponentApplicationScanScheduleData data);

  void updateByRepositoryIdAndNamespaceAndNameAndVersion(ComponentApplicationScanScheduleData data);

  void deleteByRepositoryIdAndNamespaceAndNameAndVersion(
      @Param("repositoryId") EntityId repositoryId,
      @Param("namespace") String namespace,
      @Param("name") String name,
      @Param("version") String version);

  long countBeingProcessed();

  long countToBeProcessed();

  List<ComponentApplicationScanSchedule> findToBeProcessedByOldestScanScheduledTime();

  /**
   * Bound under the name seconds in the SQL.
   */
  void deleteByScanScheduledTimeOlderThan(@Param("seconds") long seconds);

  Optional<ComponentApplicationScanSchedule> findByRepositoryIdAndNamespaceAndNameAndVersion(
      @Param("repositoryId") EntityId repositoryId,
      @Param("namespace") String namespace,
      @Param("name") String name,
      @Param("version") String version);
}
