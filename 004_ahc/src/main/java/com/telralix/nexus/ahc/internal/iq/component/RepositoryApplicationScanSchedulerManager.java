/*
 * Arranges runs of the scan scheduler task through the TaskScheduler. maybeSchedule submits a run
 * immediately when no task of this type exists; otherwise it defers to maybeReschedule.
 * maybeReschedule queues a one-time run twenty seconds ahead, unless a task of this type is
 * already in the WAITING state. Tasks are recognized only by the descriptor's TYPE_ID, and every
 * configuration is built fresh with a fixed name and with task-state logging off.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskInfo;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.scheduling.TaskState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerDescriptor.TYPE_ID;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
public class RepositoryApplicationScanSchedulerManager
    extends ComponentSupport
{
  /**
   * Delay before a rescheduled run: a call at time t schedules the run at t plus 20 seconds.
   */
  private static final int RESCHEDULE_SECONDS = 20;

  private static final String TASK_CONFIGURATION_NAME = "Repository Application Scan Scheduler";

  private final TaskScheduler taskScheduler;

  @Autowired
  public RepositoryApplicationScanSchedulerManager(final TaskScheduler taskScheduler) {
    this.taskScheduler = checkNotNull(taskScheduler);
  }

  public void maybeReschedule() {
    // Only a task in the WAITING state blocks rescheduling; a running task does not, so a run in
    // progress can queue its own successor.
    if (noWaitingTasks()) {
      log.debug("Manager: rescheduling repository scan scheduler manager task");
      LocalDateTime dateTime = LocalDateTime.now().plus(Duration.of(RESCHEDULE_SECONDS, ChronoUnit.SECONDS));
      // The value is converted back through the same system default zone, so the resulting instant
      // is simply now plus the delay.
      Date nextTime = Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
      TaskConfiguration taskConfig = getConfiguration();
      // Each reschedule creates a new configuration with a one-time schedule rather than changing
      // an existing task.
      taskScheduler.scheduleTask(taskConfig, taskScheduler.getScheduleFactory().once(nextTime));
    }
    else {
      log.debug("Manager: not rescheduling repository scan scheduler manager task, it's already scheduled");
    }
  }

  public void maybeSchedule() {
    // When no task of this type exists at all, submit starts one right away; when any exist, the
    // WAITING check decides instead.
    if (getTasks().isEmpty()) {
      log.debug("Manager: scheduling repository scan scheduler manager task");
      TaskConfiguration taskConfig = getConfiguration();
      taskScheduler.submit(taskConfig);
    } else {
      maybeReschedule();
    }
  }

  private boolean noWaitingTasks() {
    // Also returns true when no tasks of this type exist.
    return getTasks().stream().noneMatch(t -> t.getCurrentState().getState() == TaskState.WAITING);
  }

  private TaskConfiguration getConfiguration() {
    TaskConfiguration taskConfiguration = taskScheduler.createTaskConfigurationInstance(TYPE_ID);
    taskConfiguration.setName(TASK_CONFIGURATION_NAME);
    // Every configuration created here has task-state logging turned off.
    taskConfiguration.setLogTaskState(false);
    return taskConfiguration;
  }

  private List<TaskInfo> getTasks() {
    // Any listed task with this TYPE_ID counts, whatever created it.
    return taskScheduler.listsTasks().stream()
        .filter(this::isSchedulerTask)
        .collect(Collectors.toList());
  }

  private boolean isSchedulerTask(TaskInfo info) {
    return TYPE_ID.equals(info.getConfiguration().getTypeId());
  }
}
