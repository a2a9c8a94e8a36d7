// Stand-in for the repository-manager core: names the daemon threads of a host pool.
package org.sonatype.nexus.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NexusThreadFactory
    implements ThreadFactory
{
  private final String prefix;

  private final AtomicInteger counter = new AtomicInteger();

  public NexusThreadFactory(final String poolId, final String name) {
    this.prefix = poolId + "-" + name + "-";
  }

  @Override
  public Thread newThread(final Runnable runnable) {
    Thread thread = new Thread(runnable, prefix + counter.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  }
}
