// Stand-in for the repository-manager core: base of capability conditions; binds and releases once each.
package org.sonatype.nexus.capability.condition;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.common.event.EventManager;

public abstract class ConditionSupport
    extends ComponentSupport
    implements Condition
{
  private final EventManager eventManager;

  private volatile boolean satisfied;

  private boolean bound;

  protected ConditionSupport(final EventManager eventManager, final boolean initiallySatisfied) {
    this.eventManager = eventManager;
    this.satisfied = initiallySatisfied;
  }

  protected EventManager getEventManager() {
    return eventManager;
  }

  /**
   * Only stores the flag in this stub; the real base also posts a condition event when it changes.
   */
  protected void setSatisfied(final boolean satisfied) {
    this.satisfied = satisfied;
  }

  @Override
  public boolean isSatisfied() {
    return satisfied;
  }

  @Override
  public synchronized void bind() {
    if (!bound) {
      doBind();
      bound = true;
    }
  }

  @Override
  public synchronized void release() {
    if (bound) {
      doRelease();
      bound = false;
    }
  }

  protected abstract void doBind();

  protected abstract void doRelease();
}
