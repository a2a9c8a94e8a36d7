/*
 * Runs the scan store and the schedule store against an H2 in-memory database built from
 * schema.sql. Both stores share one DataSessionSupplier, so they see the same tables. The tests
 * check that null and empty trigger lists round-trip apart, that a schedule is saved once per
 * version, how rows are counted as pending or being processed, oldest-first retrieval, and which
 * rows the stale delete removes.
 */
package com.telralix.nexus.ahc.componentapplicationscan.datastore;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The two MyBatis stores on H2.
 */
class ComponentApplicationScanStoresTest
{
  /**
   * One day in milliseconds, for the scheduled and started times below.
   */
  private static final long DAY = TimeUnit.DAYS.toMillis(1);

  /**
   * The random UUID gives each test instance its own database. DB_CLOSE_DELAY=-1 keeps H2's
   * in-memory database alive between sessions instead of dropping it when its last connection
   * closes.
   */
  private final DataSessionSupplier dataSessions = new DataSessionSupplier(
      "jdbc:h2:mem:stores-" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1",
      "com/telralix/nexus/ahc/componentapplicationscan/datastore/schema.sql");

  private final ComponentApplicationScanStoreImpl scans = new ComponentApplicationScanStoreImpl(dataSessions);

  private final ComponentApplicationScanScheduleStoreImpl schedules =
      new ComponentApplicationScanScheduleStoreImpl(dataSessions);

  private final EntityId repositoryId = new EntityId("repo-1");

  @Test
  void triggerListsKeepNullApartFromEmptyAndMissingRowsAreEmpty() {
    // Row a has a null trigger list, b an empty list, and c two regexes.
    scans.saveComponentApplicationScan(null, "app", "build", repositoryId, "com.acme", "a", null, null, null, null);
    scans.saveComponentApplicationScan("s", "app", "build", repositoryId, "com.acme", "b", "1.0", ".*", List.of(), 3);
    scans.saveComponentApplicationScan(null, "app", "build", repositoryId, "com.acme", "c", null, null,
        List.of("x\\.jar", "y"), null);

    assertNull(scans.findByRepositoryIdAndNamespaceAndName(repositoryId, "com.acme", "a").orElseThrow()
        .getScanTriggerRegexes());
    assertEquals(List.of(), scans.findByRepositoryIdAndNamespaceAndName(repositoryId, "com.acme", "b").orElseThrow()
        .getScanTriggerRegexes());
    // findByRepositoryId is expected to return the rows in the order a, b, c, so c is at index 2.
    assertEquals(List.of("x\\.jar", "y"), scans.findByRepositoryId(repositoryId).get(2).getScanTriggerRegexes());
    // Missing rows come back as empty Optionals for both stores, not null.
    assertTrue(scans.findByRepositoryIdAndNamespaceAndName(repositoryId, "com.acme", "d").isEmpty());
    assertTrue(schedules.findByRepositoryIdAndNamespaceAndNameAndVersion(repositoryId, "com.acme", "a", "1").isEmpty());
  }

  @Test
  void schedulesAreSavedOnceCountedAndTakenOldestFirst() {
    long now = System.currentTimeMillis();
    // Version 1 is saved twice; the second save, at now, is expected to be ignored, so the first
    // time now-5000 is kept (checked at the end).
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "2", new Date(now - 1000), null);
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "1", new Date(now - 5000), null);
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "1", new Date(now), null);
    // Version 3 has a start time, so it counts as being processed rather than pending.
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "3", new Date(now - 9000),
        new Date(now));

    assertEquals(1, schedules.countBeingProcessed());
    assertEquals(2, schedules.countToBeProcessed());
    List<ComponentApplicationScanSchedule> pending = schedules.findToBeProcessedByOldestScanScheduledTime();
    // Pending rows come oldest scheduled first: 1 at now-5000, then 2 at now-1000.
    assertEquals(List.of("1", "2"), pending.stream().map(ComponentApplicationScanSchedule::getVersion).toList());
    assertEquals(now - 5000, pending.get(0).getScanScheduledTime().getTime());
  }

  @Test
  void theStaleDeleteRemovesOnlyScansStartedTooLongAgo() {
    long now = System.currentTimeMillis();
    // stale: started two days ago; pending: scheduled two days ago but never started; running:
    // started now.
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "stale", new Date(now - 3 * DAY),
        new Date(now - 2 * DAY));
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "pending",
        new Date(now - 2 * DAY), null);
    schedules.maybeSaveComponentApplicationScanSchedule(repositoryId, "com.acme", "a", "running", new Date(now),
        new Date(now));

    // The limit is given in seconds, here 86,400. Only the row started two days ago is expected to
    // go; the never-started row goes nowhere, however old its scheduled time.
    schedules.deleteByScanScheduledTimeOlderThan(TimeUnit.DAYS.toSeconds(1));

    assertEquals(List.of("pending", "running"), List.of("stale", "pending", "running").stream()
        .filter(v -> schedules.findByRepositoryIdAndNamespaceAndNameAndVersion(repositoryId, "com.acme", "a", v)
            .isPresent())
        .toList());
  }
}
