/*
 * Persists per-component application scan records by checking arguments and passing them to a DAO
 * obtained from ConfigStoreSupport. Every public method runs as a transaction. A record is
 * identified by repositoryId, namespace and name, and each method null-checks that triple before
 * it reaches the DAO. Save and update build the same data object from the same arguments and
 * differ only in which DAO call receives it. The class keeps no fields of its own, so all state
 * lives behind the DAO.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanStore;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.datastore.ConfigStoreSupport;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.transaction.Transactional;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * ComponentApplicationScanStore implementation.
 */
@Component
@ConditionalOnEdition(community = true, pro = true)
@Qualifier("mybatis")
@Scope("singleton")
public class ComponentApplicationScanStoreImpl extends ConfigStoreSupport<ComponentApplicationScanDAO>
  implements ComponentApplicationScanStore
{
  /**
   * The supplier goes straight to ConfigStoreSupport, which the inherited dao() accessor depends
   * on.
   */
  @Autowired
  public ComponentApplicationScanStoreImpl(final DataSessionSupplier sessionSupplier) {
    super(sessionSupplier);
  }


  @Override
  @Transactional
  public void saveComponentApplicationScan(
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
    // The identity is checked before the data object is built, so a null key throws
    // NullPointerException and the DAO is never called.
    checkNotNullIdentification(repositoryId, namespace, name);

    // Beyond the identity, only stageTypeId and applicationPublicId are required; lastScanId,
    // componentLastEvaluatedVersion, the regexes and evaluationDelay may be null and pass through
    // unchanged.
    checkNotNull(stageTypeId);
    checkNotNull(applicationPublicId);

    ComponentApplicationScanData componentApplicationScanData = new ComponentApplicationScanData(
        lastScanId,
        applicationPublicId,
        stageTypeId,
        repositoryId,
        namespace,
        name,
        componentLastEvaluatedVersion,
        scanTargetRegex,
        scanTriggerRegexes,
        evaluationDelay
    );

    dao().save(componentApplicationScanData);
  }

  @Override
  @Transactional
  public void updateByRepositoryIdAndNamespaceAndName(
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
    checkNotNullIdentification(repositoryId, namespace, name);

    checkNotNull(stageTypeId);
    checkNotNull(applicationPublicId);

    // This construction matches the one in saveComponentApplicationScan, so adding or reordering a
    // field means changing both methods.
    ComponentApplicationScanData componentApplicationScanData = new ComponentApplicationScanData(
        lastScanId,
        applicationPublicId,
        stageTypeId,
        repositoryId,
        namespace,
        name,
        componentLastEvaluatedVersion,
        scanTargetRegex,
        scanTriggerRegexes,
        evaluationDelay
    );

    // The record to update is chosen by the repositoryId, namespace and name carried inside the
    // data object, not by separate arguments.
    dao().updateByRepositoryIdAndNamespaceAndName(componentApplicationScanData);
  }

  @Override
  @Transactional
  public List<ComponentApplicationScan> findByRepositoryId(final EntityId repositoryId) {
    // Only the repository is checked because this lookup takes no namespace or name.
    checkNotNull(repositoryId);
    return dao().findByRepositoryId(repositoryId);
  }

  @Override
  @Transactional
  public Optional<ComponentApplicationScan> findByRepositoryIdAndNamespaceAndName(final EntityId repositoryId, final String namespace,
                                                                                  final String name)
  {
    checkNotNullIdentification(repositoryId, namespace, name);
    return dao().findByRepositoryIdAndNamespaceAndName(repositoryId, namespace, name);
  }

  @Override
  @Transactional
  public void deleteByRepositoryIdAndNamespaceAndName(final EntityId repositoryId, final String namespace, final String name) {
    checkNotNullIdentification(repositoryId, namespace, name);
    dao().deleteByRepositoryIdAndNamespaceAndName(repositoryId, namespace, name);
  }

  /**
   * Shared guard for the three-part identity; the checks run in order, so a null repositoryId is
   * reported before a null namespace or name.
   */
  private void checkNotNullIdentification(final EntityId repositoryId, final String namespace, final String name) {
    checkNotNull(repositoryId);
    checkNotNull(namespace);
    checkNotNull(name);
  }
}
