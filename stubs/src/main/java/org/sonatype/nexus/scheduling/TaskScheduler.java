// Stand-in for the repository-manager core: the host's task scheduler, in memory, with one worker thread.
package org.sonatype.nexus.scheduling;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.scheduling.schedule.Schedule;
import org.sonatype.nexus.scheduling.schedule.ScheduleFactory;
import org.sonatype.nexus.thread.NexusThreadFactory;

public class TaskScheduler
    extends ComponentSupport
{
  private final Map<String, TaskDescriptorSupport<?>> descriptors;

  private final Function<Class<?>, ? extends TaskSupport> taskFactory;

  private final ScheduleFactory scheduleFactory = new ScheduleFactory();

  private final List<TaskInfo> tasks = new CopyOnWriteArrayList<>();

  private final ScheduledExecutorService worker =
      new ScheduledThreadPoolExecutor(1, new NexusThreadFactory("scheduler", "worker"));

  public TaskScheduler(final Collection<? extends TaskDescriptorSupport<?>> descriptors,
                       final Function<Class<?>, ? extends TaskSupport> taskFactory)
  {
    this.descriptors = descriptors.stream().collect(Collectors.toMap(TaskDescriptorSupport::getId, d -> d));
    this.taskFactory = taskFactory;
  }

  public TaskConfiguration createTaskConfigurationInstance(final String typeId) {
    if (!descriptors.containsKey(typeId)) {
      throw new IllegalArgumentException("Unknown task type: " + typeId);
    }
    return new TaskConfiguration(typeId);
  }

  public ScheduleFactory getScheduleFactory() {
    return scheduleFactory;
  }

  public TaskInfo submit(final TaskConfiguration configuration) {
    return schedule(configuration, 0);
  }

  public TaskInfo scheduleTask(final TaskConfiguration configuration, final Schedule schedule) {
    return schedule(configuration, Math.max(0, schedule.getStartAt().getTime() - System.currentTimeMillis()));
  }

  /**
   * Waiting and running tasks; a one-shot leaves the list when its run ends.
   */
  public List<TaskInfo> listsTasks() {
    return List.copyOf(tasks);
  }

  public void cancel(final TaskInfo info) {
    info.getCurrentState().state = TaskState.CANCELED;
    info.cancelled.set(true);
    info.future.cancel(true);
    tasks.remove(info);
  }

  public void shutdown() {
    worker.shutdownNow();
  }

  private TaskInfo schedule(final TaskConfiguration configuration, final long delayMillis) {
    TaskDescriptorSupport<?> descriptor = descriptors.get(configuration.getTypeId());
    if (descriptor == null) {
      throw new IllegalArgumentException("Unknown task type: " + configuration.getTypeId());
    }
    TaskInfo info = new TaskInfo(configuration);
    tasks.add(info);
    info.future = worker.schedule(() -> run(descriptor, info), delayMillis, TimeUnit.MILLISECONDS);
    return info;
  }

  private void run(final TaskDescriptorSupport<?> descriptor, final TaskInfo info) {
    if (info.getCurrentState().state != TaskState.WAITING) {
      return;
    }
    info.getCurrentState().state = TaskState.RUNNING;
    CancelableHelper.set(info.cancelled);
    try {
      TaskSupport task = taskFactory.apply(descriptor.getType());
      task.configure(info.getConfiguration());
      task.execute();
      info.getCurrentState().state = TaskState.OK;
    }
    catch (Exception e) {
      log.warn("Task {} failed", info.getConfiguration().getTypeId(), e);
      info.getCurrentState().state = TaskState.FAILED;
    }
    finally {
      CancelableHelper.set(null);
      tasks.remove(info);
    }
  }
}
