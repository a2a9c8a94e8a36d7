/*
 * Stores and queries scan schedules for single components, each keyed by repository id, namespace,
 * name and version, by handing every call to the DAO from ConfigStoreSupport inside a transaction.
 * Keyed operations first reject a null key part. Writes then wrap the key and the scheduled and
 * started timestamps in a ComponentApplicationScanScheduleData for the DAO. Counting, oldest-first
 * listing and age-based deletion pass straight to the DAO with no checks here.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import com.google.common.base.Preconditions;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanScheduleStore;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.Date;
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

/**
 * Registered as a singleton Spring bean under the "mybatis" qualifier, and only for the editions
 * that the ConditionalOnEdition flags enable.
 */
@Component
@Qualifier("mybatis")
@Scope("singleton")
@ConditionalOnEdition(community=true, pro=true)
public class ComponentApplicationScanScheduleStoreImpl
    extends ConfigStoreSupport<ComponentApplicationScanScheduleDAO>
    implements ComponentApplicationScanScheduleStore
{

  @Autowired
  public ComponentApplicationScanScheduleStoreImpl(final DataSessionSupplier sessionSupplier) {
    // The supplier goes to ConfigStoreSupport, which provides the dao() used by every method
    // below.
    super(sessionSupplier);
  }

  @Override
  @Transactional
  public void maybeSaveComponentApplicationScanSchedule(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version,
      final Date scanScheduledTime,
      final Date scanStartedTime)
  {
    // The key is checked before the data object is built, so a null key part throws
    // NullPointerException and no DAO call is made. Neither timestamp is checked, so either may be
    // null.
    checkNotNullIdentification(repositoryId, namespace, name, version);
    ComponentApplicationScanScheduleData componentApplicationScanScheduleData =
        new ComponentApplicationScanScheduleData(repositoryId, namespace, name,
            version, scanScheduledTime, scanStartedTime);
    dao().maybeSave(componentApplicationScanScheduleData);
  }

  @Override
  @Transactional
  public void updateByRepositoryIdAndNamespaceAndNameAndVersion(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version,
      final Date scanScheduledTime,
      final Date scanStartedTime)
  {
    checkNotNullIdentification(repositoryId, namespace, name, version);
    ComponentApplicationScanScheduleData componentApplicationScanScheduleData =
        new ComponentApplicationScanScheduleData(repositoryId, namespace, name,
            version, scanScheduledTime, scanStartedTime);
    // The DAO gets the whole data object, with key and new timestamps together, just as on the
    // save path.
    dao().updateByRepositoryIdAndNamespaceAndNameAndVersion(componentApplicationScanScheduleData);
  }

  @Override
  @Transactional
  public void deleteByRepositoryIdAndNamespaceAndNameAndVersion(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version)
  {
    checkNotNullIdentification(repositoryId, namespace, name, version);
    // Deletion passes the four key parts directly and builds no data object, since no timestamps
    // are involved.
    dao().deleteByRepositoryIdAndNamespaceAndNameAndVersion(repositoryId, namespace, name, version);
  }

  @Override
  @Transactional
  public long countBeingProcessed() {
    return dao().countBeingProcessed();
  }

  @Override
  @Transactional
  public long countToBeProcessed() {
    return dao().countToBeProcessed();
  }

  @Override
  @Transactional
  public List<ComponentApplicationScanSchedule> findToBeProcessedByOldestScanScheduledTime() {
    return dao().findToBeProcessedByOldestScanScheduledTime();
  }

  @Override
  @Transactional
  public void deleteByScanScheduledTimeOlderThan(long seconds) {
    // The seconds value is passed on unchanged, and zero or negative values are not rejected here.
    dao().deleteByScanScheduledTimeOlderThan(seconds);
  }

  @Override
  @Transactional
  public Optional<ComponentApplicationScanSchedule> findByRepositoryIdAndNamespaceAndNameAndVersion(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version)
  {
    checkNotNullIdentification(repositoryId, namespace, name, version);
    // A null key part throws before the lookup rather than giving an empty Optional.
    return dao().findByRepositoryIdAndNamespaceAndNameAndVersion(repositoryId, namespace, name, version);
  }

  private void checkNotNullIdentification(
      final EntityId repositoryId,
      final String namespace,
      final String name,
      final String version)
  {
    // The checks run in parameter order and stop at the first null. They give no message, so the
    // exception does not say which part was missing.
    Preconditions.checkNotNull(repositoryId);
    Preconditions.checkNotNull(namespace);
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(version);
  }
}
