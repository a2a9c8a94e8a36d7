/*
 * Runs one pass over the queue of scan schedules and allows no more than three scans at once. Each
 * pass first passes a one-day limit in seconds to the store's age-based delete. It then counts the
 * pending schedules and the ones already being processed. While slots are free, it claims the
 * oldest pending schedules by stamping a start date and hands each one to a new
 * RepositoryApplicationScanProcessor on the scan thread pool. When the slots are full, or pending
 * work exceeds the free slots, it asks the scheduler manager to queue another run. Prototype scope
 * gives each created task its own instance.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanScheduleStore;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanStore;
import com.telralix.nexus.ahc.internal.AssetFinder;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.scheduling.Cancelable;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Scheduler task for processing repository application scan schedules.
 */
@Component
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
@Scope("prototype")
@ConditionalOnEdition(community = true, pro = true)
public class RepositoryApplicationScanSchedulerTask
    extends TaskSupport
    implements Cancelable
{
  /**
   * One day in seconds (86400), the unit the store's age-based delete receives.
   */
  private static final long SCAN_STARTED_TIME_LIMIT_SECONDS = Duration.ofDays(1).getSeconds();

  /**
   * The free slot count for each pass is derived from this limit.
   */
  private static final int MAX_CONCURRENT_SCANS = 3;

  private final RepositoryApplicationScanThreadPool repositoryApplicationScanThreadPool;

  /**
   * Asked to queue another run of this task whenever work remains after a pass.
   */
  private final RepositoryApplicationScanSchedulerManager componentApplicationScanSchedulerManager;

  private final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore;

  private final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer;

  private final RepositoryManager repositoryManager;

  private final AssetFinder assetFinder;

  private final ComponentApplicationScanStore componentApplicationScanStore;

  @Autowired
  public RepositoryApplicationScanSchedulerTask(
      final RepositoryApplicationScanThreadPool repositoryApplicationScanThreadPool,
      final RepositoryApplicationScanSchedulerManager componentApplicationScanSchedulerManager,
      final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore,
      final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer,
      final RepositoryManager repositoryManager,
      final AssetFinder assetFinder,
      final ComponentApplicationScanStore componentApplicationScanStore
  )
  {
    this.repositoryApplicationScanThreadPool = checkNotNull(repositoryApplicationScanThreadPool);
    this.componentApplicationScanSchedulerManager = checkNotNull(componentApplicationScanSchedulerManager);
    this.componentApplicationScanScheduleStore = checkNotNull(componentApplicationScanScheduleStore);
    this.repositoryApplicationAnalyzer = checkNotNull(repositoryApplicationAnalyzer);
    this.repositoryManager = checkNotNull(repositoryManager);
    this.assetFinder = checkNotNull(assetFinder);
    this.componentApplicationScanStore = checkNotNull(componentApplicationScanStore);
  }

  @Override
  public Void execute() {
    log.info("Manager: start processing of component application schedules");

    // delete any scans that haven't finished in a timely manner
    componentApplicationScanScheduleStore.deleteByScanScheduledTimeOlderThan(SCAN_STARTED_TIME_LIMIT_SECONDS);

    long scansToBeProcessed = componentApplicationScanScheduleStore.countToBeProcessed();
    // With nothing pending, the method returns without rescheduling, so runs stop until something
    // submits the task again.
    if (scansToBeProcessed == 0) {
      return null;
    }

    // make sure only MAX_CONCURRENT_SCANS run at a time
    long scansBeingProcessed = componentApplicationScanScheduleStore.countBeingProcessed();
    if (scansBeingProcessed >= MAX_CONCURRENT_SCANS) {
      // all scan slots are in use, so try again later
      componentApplicationScanSchedulerManager.maybeReschedule();
      return null;
    }
    // Free slots: for example, with 1 schedule being processed, 3 - 1 = 2 schedules are claimed in
    // this pass.
    long scansToProcess = MAX_CONCURRENT_SCANS - scansBeingProcessed;

    // schedules ordered by oldest scan scheduled time
    List<ComponentApplicationScanSchedule> toBeProcessedByOldestScanScheduledTime = componentApplicationScanScheduleStore.findToBeProcessedByOldestScanScheduledTime();

    // reserve up to MAX_CONCURRENT_SCANS worth of schedules to be run, so that future tasks do not reprocess the
    // schedules
    for (int i = 0; i < scansToProcess && i < toBeProcessedByOldestScanScheduledTime.size(); i++) {
      // The loop stops at the smaller of the free slots and the list size; for example, 2 free
      // slots and 5 pending schedules claim the two oldest.
      ComponentApplicationScanSchedule schedule = toBeProcessedByOldestScanScheduledTime.get(i);
      // The stamp is written on this thread before the processor reaches the pool, so the claim
      // exists even while the scan is still waiting for a pool thread.
      updateSchedule(schedule);
      executeSchedule(schedule);
    }

    // Uses the pending count read before the claims: 5 pending with 2 slots filled leaves 3, so
    // the manager is asked to queue another run.
    if (scansToBeProcessed > scansToProcess) {
      componentApplicationScanSchedulerManager.maybeReschedule();
    }
    log.info("Manager: end processing of component application scan schedules");
    return null;
  }

  /**
   * Rewrites the schedule keyed by its repository id, namespace, name and version, keeps its
   * scheduled time unchanged and sets the start date to the current time.
   */
  private void updateSchedule(ComponentApplicationScanSchedule schedule) {
    // record the date the scan was started
    componentApplicationScanScheduleStore.updateByRepositoryIdAndNamespaceAndNameAndVersion(
        schedule.getRepositoryId(),
        schedule.getNamespace(),
        schedule.getName(),
        schedule.getVersion(),
        schedule.getScanScheduledTime(),
        new Date()
    );
  }

  private void executeSchedule(ComponentApplicationScanSchedule schedule) {
    // A fresh processor is built for each schedule and carries that schedule plus the shared
    // stores and services; the task keeps no reference to it.
    RepositoryApplicationScanProcessor processor = new RepositoryApplicationScanProcessor(
        componentApplicationScanStore,
        componentApplicationScanScheduleStore,
        repositoryManager,
        assetFinder,
        repositoryApplicationAnalyzer,
        schedule);
    // The scan runs on the pool, so execute does not wait for it, and the processor's outcome is
    // not observed here.
    repositoryApplicationScanThreadPool.submit(processor);
  }

  /**
   * Returns the same fixed description for every run of this task.
   */
  public String getMessage() {
    return "Process component application scan schedules";
  }
}
