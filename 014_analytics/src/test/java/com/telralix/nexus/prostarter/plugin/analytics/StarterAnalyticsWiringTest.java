/*
 * Checks that Guice, given only a UsageMetrics instance, builds one shared ContentUsage that the
 * state contributor, health check and blocking metric all see. The component count lives in a
 * one-element array that the supplier reads. Raising it to 20,000 and posting an aggregation event
 * through an EventManager that runs handlers inline flips every view to blocking.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import java.time.Clock;
import java.util.List;
import java.util.Map;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.telralix.nexus.prostarter.plugin.analytics.handler.BlockingContributedHandler;
import com.telralix.nexus.prostarter.plugin.analytics.status.BlockingHealthCheck;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.analytics.UsageMetrics;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.app.ManagedLifecycleManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.event.UsageMetricsAggregatedEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class StarterAnalyticsWiringTest
{
  @Test
  void oneContentUsageServesHandlerHealthCheckAndState() throws Exception {
    long[] components = {5};
    UsageMetrics usage = new UsageMetrics(() -> components[0], Clock.systemUTC());
    Injector injector = Guice.createInjector(new AbstractModule()
    {
      @Override
      protected void configure() {
        bind(UsageMetrics.class).toInstance(usage);
      }
    });
    ContentUsage contentUsage = injector.getInstance(ContentUsage.class);
    // Runnable::run delivers each posted event on the calling thread, so the assertions after post
    // see its effect.
    EventManager eventManager = new EventManager(Runnable::run);
    eventManager.register(contentUsage);
    // The count of 5 is expected right after the lifecycle reaches TASKS, before any event is
    // posted.
    new ManagedLifecycleManager(List.of(contentUsage)).to(ManagedLifecycle.Phase.TASKS);
    assertEquals(5L, contentUsage.getMetrics().get(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY));

    components[0] = 20_000;
    eventManager.post(new UsageMetricsAggregatedEvent());
    assertEquals(Map.of("contentUsageExceeded", true),
        injector.getInstance(ContentUsageStateContributor.class).getState());
    assertFalse(injector.getInstance(BlockingHealthCheck.class).execute().isHealthy());
    assertEquals(1, injector.getInstance(BlockingStateMetric.class).get());
    // The same instance from two lookups shows the handler is bound as a singleton.
    assertSame(injector.getInstance(BlockingContributedHandler.class),
        injector.getInstance(BlockingContributedHandler.class));
  }
}
