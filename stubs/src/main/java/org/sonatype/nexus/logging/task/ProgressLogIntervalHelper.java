// Stand-in for the repository-manager core: logs a task's progress at most once per interval.
package org.sonatype.nexus.logging.task;

import org.slf4j.Logger;

public class ProgressLogIntervalHelper
{
  private final Logger logger;

  private final long intervalMillis;

  private long lastLogged;

  public ProgressLogIntervalHelper(final Logger logger, final int intervalSeconds) {
    this.logger = logger;
    this.intervalMillis = intervalSeconds * 1000L;
    this.lastLogged = System.currentTimeMillis();
  }

  public void info(final String message, final Object... arguments) {
    long now = System.currentTimeMillis();
    if (now - lastLogged >= intervalMillis) {
      lastLogged = now;
      logger.info(message, arguments);
    }
  }
}
