// Stand-in for the repository-manager core: the task scheduler, holding the task descriptors of the host.
package org.sonatype.nexus.scheduling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class TaskScheduler
{
  private final List<TaskDescriptorSupport<?>> descriptors;

  private final Function<Class<?>, ? extends TaskSupport> taskFactory;

  public TaskScheduler(final Collection<? extends TaskDescriptorSupport<?>> descriptors,
                       final Function<Class<?>, ? extends TaskSupport> taskFactory)
  {
    this.descriptors = new ArrayList<>(descriptors);
    this.taskFactory = taskFactory;
  }

  /**
   * A fresh configuration of the type; whether a descriptor exists is checked when the task is run.
   */
  public TaskConfiguration createTaskConfigurationInstance(final String typeId) {
    return new TaskConfiguration(typeId);
  }
}
