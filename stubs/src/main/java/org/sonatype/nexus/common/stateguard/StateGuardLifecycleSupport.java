// Stand-in for the repository-manager core: lifecycle base whose guarded methods name its states.
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.lifecycle.LifecycleSupport;

public abstract class StateGuardLifecycleSupport
    extends LifecycleSupport
{
  public static final class State
  {
    public static final String STARTED = "STARTED";

    private State() {
    }
  }
}
