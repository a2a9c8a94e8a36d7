// Stand-in for the repository-manager core: lets a running task notice that it was cancelled.
package org.sonatype.nexus.scheduling;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelableHelper
{
  /**
   * The cancel flag of the task running on this thread; set by the scheduler, absent outside a task.
   */
  static final ThreadLocal<AtomicBoolean> CANCELLED = new ThreadLocal<>();

  private CancelableHelper() {
  }

  public static void checkCancellation() {
    AtomicBoolean cancelled = CANCELLED.get();
    if (cancelled != null && cancelled.get()) {
      throw new CancellationException("Task cancelled");
    }
  }
}
