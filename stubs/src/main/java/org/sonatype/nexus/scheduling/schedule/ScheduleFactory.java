// Stand-in for the repository-manager core: makes task schedules.
package org.sonatype.nexus.scheduling.schedule;

import java.util.Date;

public class ScheduleFactory
{
  public Schedule once(final Date startAt) {
    return new Schedule(startAt);
  }
}
