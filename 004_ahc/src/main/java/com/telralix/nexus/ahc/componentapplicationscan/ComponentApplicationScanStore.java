/*
 * Declares storage of per-component scan configurations addressed by repository id, namespace and
 * name. Save and update take the ten values in the order of the ComponentApplicationScan getters.
 * Lookups return either all rows of a repository or one row as an Optional.
 */
package com.telralix.nexus.ahc.componentapplicationscan;

import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.common.entity.EntityId;

/**
 * Store of component application scan configurations.
 */
public interface ComponentApplicationScanStore
{
  /**
   * Several arguments are plain Strings, so swapped values still compile; callers must keep the
   * order.
   */
  void saveComponentApplicationScan(
      String lastScanId,
      String applicationPublicId,
      String stageTypeId,
      EntityId repositoryId,
      String namespace,
      String name,
      String componentLastEvaluatedVersion,
      String scanTargetRegex,
      List<String> scanTriggerRegexes,
      Integer evaluationDelay);

  void updateByRepositoryIdAndNamespaceAndName(
      String lastScanId,
      String applicationPublicId,
      String stageTypeId,
      EntityId repositoryId,
      String namespace,
      String name,
      String componentLastEvaluatedVersion,
      String scanTargetRegex,
      List<String> scanTriggerRegexes,
      Integer evaluationDelay);

  List<ComponentApplicationScan> findByRepositoryId(EntityId repositoryId);

  Optional<ComponentApplicationScan> findByRepositoryIdAndNamespaceAndName(
      EntityId repositoryId,
      String namespace,
      String name);

  void deleteByRepositoryIdAndNamespaceAndName(EntityId repositoryId, String namespace, String name);
}
