/*
 * Maps the scan-configuration store operations onto SQL. Writes pass one
 * ComponentApplicationScanData whose properties the statements read; lookups and deletes pass
 * named key values.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;

import java.util.List;
import java.util.Optional;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.common.entity.EntityId;

/**
 * MyBatis DAO of the component_application_scan table; the SQL is in ComponentApplicationScanDAO.xml.
 */
public interface ComponentApplicationScanDAO
{
  void save(ComponentApplicationScanData data);

  void updateByRepositoryIdAndNamespaceAndName(ComponentApplicationScanData data);

  List<ComponentApplicationScan> findByRepositoryId(@Param("repositoryId") EntityId repositoryId);

  Optional<ComponentApplicationScan> findByRepositoryIdAndNamespaceAndName(
      @Param("repositoryId") EntityId repositoryId,
      @Param("namespace") String namespace,
      @Param("name") String name);

  void deleteByRepositoryIdAndNamespaceAndName(
      @Param("repositoryId") EntityId repositoryId,
      @Param("namespace") String namespace,
      @Param("name") String name);
}
