// Stand-in for the repository-manager core: lets a running task see that it was cancelled.
package org.sonatype.nexus.scheduling;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelableHelper
{
  private static final ThreadLocal<AtomicBoolean> CANCELLED = new ThreadLocal<>();

  private CancelableHelper() {
  }

  /**
   * Host side: the cancellation flag of the task running on this thread (null when none runs).
   */
  public static void set(final AtomicBoolean cancelled) {
    CANCELLED.set(cancelled);
  }

  public static void checkCancellation() {
    AtomicBoolean cancelled = CANCELLED.get();
    if (cancelled != null && cancelled.get()) {
      throw new CancellationException("Task cancelled");
    }
  }
}
