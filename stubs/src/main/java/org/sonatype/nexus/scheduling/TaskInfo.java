// Stand-in for the repository-manager core: a task known to the scheduler, with its current state.
package org.sonatype.nexus.scheduling;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskInfo
{
  private final TaskConfiguration configuration;

  private final CurrentState currentState = new CurrentState();

  volatile Future<?> future;

  final AtomicBoolean cancelled = new AtomicBoolean();

  TaskInfo(final TaskConfiguration configuration) {
    this.configuration = configuration;
  }

  public TaskConfiguration getConfiguration() {
    return configuration;
  }

  public CurrentState getCurrentState() {
    return currentState;
  }

  public static class CurrentState
  {
    volatile TaskState state = TaskState.WAITING;

    public TaskState getState() {
      return state;
    }
  }
}
