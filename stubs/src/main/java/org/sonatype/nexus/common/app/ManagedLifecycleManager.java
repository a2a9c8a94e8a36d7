// Stand-in for the repository-manager core: moves the host through the start-up phases, starting the given
// components of each phase.
package org.sonatype.nexus.common.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.sonatype.goodies.lifecycle.Lifecycle;

public class ManagedLifecycleManager
{
  private final List<Object> components;

  private volatile ManagedLifecycle.Phase currentPhase = ManagedLifecycle.Phase.OFF;

  public ManagedLifecycleManager(final Collection<?> components) {
    this.components = new ArrayList<>(components);
  }

  public ManagedLifecycle.Phase getCurrentPhase() {
    return currentPhase;
  }

  /**
   * Only moves upward here; a lower target does nothing, unlike the real manager, which stops the
   * phases it leaves.
   */
  public synchronized void to(final ManagedLifecycle.Phase target) throws Exception {
    for (ManagedLifecycle.Phase phase : ManagedLifecycle.Phase.values()) {
      if (phase.compareTo(currentPhase) <= 0 || phase.compareTo(target) > 0) {
        continue;
      }
      for (Object component : components) {
        ManagedLifecycle managed = component.getClass().getAnnotation(ManagedLifecycle.class);
        if (managed != null && managed.phase() == phase && component instanceof Lifecycle) {
          ((Lifecycle) component).start();
        }
      }
      currentPhase = phase;
    }
  }
}
