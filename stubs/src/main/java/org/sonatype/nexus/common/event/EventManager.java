// Stand-in for the repository-manager core's event manager: two Guava buses, an asynchronous one over the host's
// executor for EventAware.Asynchronous subscribers and a synchronous one for the others.
package org.sonatype.nexus.common.event;

import java.util.concurrent.Executor;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

public class EventManager
{
  private final EventBus eventBus = new EventBus("sync");

  private final AsyncEventBus asyncEventBus;

  public EventManager(final Executor asyncExecutor) {
    this.asyncEventBus = new AsyncEventBus("async", asyncExecutor);
  }

  public void register(final Object listener) {
    busFor(listener).register(listener);
  }

  public void unregister(final Object listener) {
    busFor(listener).unregister(listener);
  }

  public void post(final Object event) {
    eventBus.post(event);
    asyncEventBus.post(event);
  }

  private EventBus busFor(final Object listener) {
    return listener instanceof EventAware.Asynchronous ? asyncEventBus : eventBus;
  }
}
