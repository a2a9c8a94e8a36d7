// Stand-in for the repository-manager core: event bus of the host (synchronous and asynchronous subscribers).
package org.sonatype.nexus.common.event;

import java.util.concurrent.Executor;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

public class EventManager
{
  private final EventBus eventBus = new EventBus("events");

  private final AsyncEventBus asyncEventBus;

  public EventManager(final Executor asyncExecutor) {
    this.asyncEventBus = new AsyncEventBus("async-events", asyncExecutor);
  }

  public void register(final Object handler) {
    if (handler instanceof EventAware.Asynchronous) {
      asyncEventBus.register(handler);
    }
    else {
      eventBus.register(handler);
    }
  }

  public void unregister(final Object handler) {
    if (handler instanceof EventAware.Asynchronous) {
      asyncEventBus.unregister(handler);
    }
    else {
      eventBus.unregister(handler);
    }
  }

  public void post(final Object event) {
    eventBus.post(event);
    asyncEventBus.post(event);
  }
}
