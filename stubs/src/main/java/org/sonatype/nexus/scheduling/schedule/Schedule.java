// Stand-in for the repository-manager core: when a task runs (here: once, at a date).
package org.sonatype.nexus.scheduling.schedule;

import java.util.Date;

public class Schedule
{
  private final Date startAt;

  Schedule(final Date startAt) {
    this.startAt = startAt;
  }

  public Date getStartAt() {
    return startAt;
  }
}
