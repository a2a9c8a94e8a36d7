/*
 * Checks how asset events turn into rows in scheduleStore and how the scheduler task consumes
 * those rows. Each case first rewrites the com.acme:app configuration through configure. It then
 * stores assets through the host, whose events decide whether a schedule row appears for a
 * version. The task tests either let the event path run end to end against the IQ stub, or seed
 * scheduleStore directly, execute a new task and read the row counts and the scheduler's task
 * states.
 */
package com.telralix.nexus.ahc;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerTask;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.event.asset.AssetCreatedEvent;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.scheduling.TaskInfo;
import org.sonatype.nexus.scheduling.TaskState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Asset events schedule scans, the scheduler task runs them, the task type is registered.
 */
class RepositoryApplicationScanSchedulingTest
{
  private final AhcTestHost host = new AhcTestHost();

  private final EntityId repositoryId = host.repository.getConfiguration().getRepositoryId();

  RepositoryApplicationScanSchedulingTest() throws Exception {
  }

  @AfterEach
  void close() throws Exception {
    host.close();
  }

  @Test
  void uploadsScheduleOnlyTheScansTheirConfigurationAsksFor() throws Exception {
    // Null triggers and no last evaluated version.
    configure(repositoryId, null, null);
    host.storeVersion("1.1", false);
    // With null triggers, storing the jar alone schedules nothing; maven-metadata for 1.1 does.
    // Storing the metadata again keeps a single row.
    assertScheduled("1.1", false);
    host.storeMetadata("1.1");
    assertScheduled("1.1", true);
    host.storeMetadata("1.1");
    assertEquals(1, rows());

    // The last evaluated version is 2.0, so metadata for 1.5 (1.5 <= 2.0) is expected not to
    // schedule.
    configure(repositoryId, null, "2.0");
    host.storeMetadata("1.5");
    assertScheduled("1.5", false);

    // With an empty trigger list, an AssetCreatedEvent for a .sha1 hash file is posted directly
    // and is expected not to schedule 3.0.
    configure(repositoryId, List.of(), null);
    FluentComponent component = AhcTestHost.component(host.repository, "com.acme", "app", "3.0");
    host.eventManager.post(new AssetCreatedEvent(host.repository, AhcTestHost.store(host.repository, component,
        "/com/acme/app/3.0/app-3.0.jar.sha1", AhcTestHost.bytes("0"), Map.of())));
    assertScheduled("3.0", false);

    // With jar and pom triggers, neither metadata nor the jar alone schedules; 4.1 is scheduled
    // once its pom also exists, giving each regex its own asset.
    configure(repositoryId, List.of(".*\\.jar", ".*\\.pom"), null);
    host.storeMetadata("4.0");
    assertScheduled("4.0", false);
    component = AhcTestHost.component(host.repository, "com.acme", "app", "4.1");
    AhcTestHost.store(host.repository, component, "/com/acme/app/4.1/app-4.1.jar", AhcTestHost.sampleJar("4.1"),
        Map.of("extension", "jar"));
    assertScheduled("4.1", false);
    AhcTestHost.store(host.repository, component, "/com/acme/app/4.1/app-4.1.pom", AhcTestHost.bytes("<project/>"),
        Map.of("extension", "pom"));
    assertScheduled("4.1", true);

    // In an npm repository, storing a jar for a configured component is expected to leave no
    // schedule row.
    Repository npm = host.repository("npm-hosted", "npm");
    configure(npm.getConfiguration().getRepositoryId(), List.of(), null);
    AhcTestHost.store(npm, AhcTestHost.component(npm, "com.acme", "app", "5.0"), "/com/acme/app/5.0/app-5.0.jar",
        AhcTestHost.sampleJar("5.0"), Map.of());
    assertTrue(host.scheduleStore.findByRepositoryIdAndNamespaceAndNameAndVersion(npm.getConfiguration()
        .getRepositoryId(), "com.acme", "app", "5.0").isEmpty());
  }

  @Test
  void theTaskScansRecordsTheReceiptAndDropsTheSchedule() throws Exception {
    host.iqServer.addApplication("acme-app");
    configure(repositoryId, null, null);
    host.storeVersion("1.1", false);
    host.storeMetadata("1.1");

    // The task runs in the background: wait until every schedule row is gone and the IQ stub has
    // evaluated something, then check that the receipt landed in scanStore.
    AhcTestHost.await(() -> rows() == 0 && !host.iqServer.evaluations().isEmpty());
    ComponentApplicationScan scan =
        host.scanStore.findByRepositoryIdAndNamespaceAndName(repositoryId, "com.acme", "app").orElseThrow();
    assertEquals(host.iqServer.evaluations().get(0).scanId, scan.getLastScanId());
    assertEquals("1.1", scan.getComponentLastEvaluatedVersion());
    // Exactly one task type was created by the host: the scheduler task.
    assertEquals(List.of(RepositoryApplicationScanSchedulerTask.class), host.createdTaskTypes);
  }

  @Test
  void theTaskStartsAtMostThreeScansAndReschedulesItself() throws Exception {
    // A repository id the host does not have; five versions are scheduled 1 to 5 seconds in the
    // past, so they are all due and have a defined oldest-first order.
    EntityId goneRepository = new EntityId("gone");
    for (int i = 1; i <= 5; i++) {
      host.scheduleStore.maybeSaveComponentApplicationScanSchedule(goneRepository, "com.acme", "app", "1." + i,
          new Date(System.currentTimeMillis() - 1000 * i), null);
    }
    // One run moves three rows to being processed, leaves two pending and leaves exactly one task
    // in WAITING.
    host.newTask(host.schedulerManager).execute();
    assertEquals(3, host.scheduleStore.countBeingProcessed());
    assertEquals(2, host.scheduleStore.countToBeProcessed());
    assertEquals(List.of(TaskState.WAITING), states());

    // After every listed task is cancelled, a second run still leaves two rows pending and creates
    // a WAITING task again.
    host.taskScheduler.listsTasks().forEach(host.taskScheduler::cancel);
    host.newTask(host.schedulerManager).execute();
    assertEquals(2, host.scheduleStore.countToBeProcessed());
    assertEquals(List.of(TaskState.WAITING), states());
  }

  /**
   * Maps each task the scheduler lists to its current state.
   */
  private List<TaskState> states() {
    return host.taskScheduler.listsTasks().stream().map(TaskInfo::getCurrentState).map(s -> s.getState()).toList();
  }

  /**
   * Deletes before saving so that each call yields exactly one fresh row; lastEvaluated goes in as
   * the last evaluated version, and triggers as the trigger list.
   */
  private void configure(final EntityId id, final List<String> triggers, final String lastEvaluated) {
    host.scanStore.deleteByRepositoryIdAndNamespaceAndName(id, "com.acme", "app");
    host.scanStore.saveComponentApplicationScan(null, "acme-app", "build", id, "com.acme", "app", lastEvaluated, null,
        triggers, null);
  }

  /**
   * All schedule rows, pending and in process.
   */
  private long rows() {
    return host.scheduleStore.countToBeProcessed() + host.scheduleStore.countBeingProcessed();
  }

  /**
   * The version is passed as the assertion message so a failure shows which version was wrong.
   */
  private void assertScheduled(final String version, final boolean scheduled) {
    assertEquals(scheduled, host.scheduleStore.findByRepositoryIdAndNamespaceAndNameAndVersion(repositoryId,
        "com.acme", "app", version).isPresent(), version);
  }
}
