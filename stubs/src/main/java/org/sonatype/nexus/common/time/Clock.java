// Stand-in for the repository-manager core: the system clock.
package org.sonatype.nexus.common.time;

public class Clock
{
  public long millis() {
    return System.currentTimeMillis();
  }
}
