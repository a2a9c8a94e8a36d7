/*
 * Checks the messages BlockingHealthCheck builds from a ContentUsage. check feeds counted requests
 * and a component count into UsageMetrics and recalculates before running the check. Over the
 * limits the message is a fixed prefix plus one reason: the requests count when that is over, else
 * the components count. A ContentUsage that blocks with no counts gives an unknown reason.
 */
package com.telralix.nexus.prostarter.plugin.analytics.status;

import java.util.Map;

import com.codahale.metrics.health.HealthCheck.Result;
import com.telralix.nexus.prostarter.plugin.analytics.BlockingStateMetric;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsage;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.analytics.UsageMetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlockingHealthCheckTest
{
  private static final String OVER = "The instance has reached or exceeded the recommended usage limits. ";

  @Test
  void reasonsNameRequestsFirstThenComponents() {
    Result healthy = check(5, 10);
    assertTrue(healthy.isHealthy());
    assertEquals("The instance is currently operating under the recommended limits", healthy.getMessage());
    // Both limits are reached here, yet only the requests count is named.
    assertEquals(OVER + "Requests count: 150000", check(20_000, 150_000).getMessage());
    Result components = check(20_000, 0);
    assertFalse(components.isHealthy());
    assertEquals(OVER + "Components count: 20000", components.getMessage());
  }

  @Test
  void blockingWithoutCountsHasAnUnknownReason() {
    // Overriding both methods gives a blocking state with an empty metrics map, without calling
    // recalculate.
    ContentUsage contentUsage = new ContentUsage(() -> null, new BlockingStateMetric())
    {
      @Override
      public boolean shouldBlock() {
        return true;
      }

      @Override
      public Map<String, Long> getMetrics() {
        return Map.of();
      }
    };
    assertEquals("Requests blocked by unknown reason", new BlockingHealthCheck(contentUsage).execute().getMessage());
  }

  private static Result check(final long components, final long requests) {
    UsageMetrics usage = new UsageMetrics(() -> components, java.time.Clock.systemUTC());
    for (long i = 0; i < requests; i++) {
      usage.countRequest();
    }
    ContentUsage contentUsage = new ContentUsage(() -> usage, new BlockingStateMetric());
    contentUsage.recalculate();
    return new BlockingHealthCheck(contentUsage).execute();
  }
}
