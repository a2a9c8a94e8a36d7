// Stand-in for the repository-manager core: lifecycle base that starts once and stops once after a start.
package org.sonatype.goodies.lifecycle;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class LifecycleSupport
    extends ComponentSupport
    implements Lifecycle
{
  private boolean started;

  @Override
  public final synchronized void start() throws Exception {
    if (!started) {
      doStart();
      started = true;
    }
  }

  @Override
  public final synchronized void stop() throws Exception {
    if (started) {
      doStop();
      started = false;
    }
  }

  protected void doStart() throws Exception {
    // nothing by default
  }

  protected void doStop() throws Exception {
    // nothing by default
  }
}
