// Stand-in for the repository-manager core: keeps task configurations until the host has started.
package org.sonatype.nexus.scheduling;

import java.util.ArrayList;
import java.util.List;

public class PostStartupTaskScheduler
{
  private final List<TaskConfiguration> pending = new ArrayList<>();

  public synchronized void schedule(final TaskConfiguration configuration) {
    pending.add(configuration);
  }

  public synchronized List<TaskConfiguration> pending() {
    return new ArrayList<>(pending);
  }
}
