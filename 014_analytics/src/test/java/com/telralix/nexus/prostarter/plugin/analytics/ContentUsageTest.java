/*
 * Tests ContentUsage against UsageMetrics built with a fixed component count and a given number of
 * counted requests. Blocking is read from shouldBlock only after recalculate. getMetrics reports
 * both counts, and they are null when there are no metrics. An aggregation event counts toward the
 * blocking state metric only while blocking.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.analytics.UsageMetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContentUsageTest
{
  @Test
  void eachLimitBlocksFromItsBoundOn() {
    long[][] cases = {
        // components, requests, blocks (1) or not (0)
        {19_999, 149_999, 0}, {20_000, 0, 1}, {20_001, 0, 1}, {0, 150_000, 1}, {0, 150_001, 1}
    };
    for (long[] c : cases) {
      ContentUsage contentUsage = usage(c[0], c[1]);
      contentUsage.recalculate();
      assertEquals(c[2] == 1, contentUsage.shouldBlock(), () -> c[0] + " components, " + c[1] + " requests");
      assertEquals(Map.of(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY, c[0],
          StarterAnalyticsConstants.REQUESTS_PER_LAST_24_H, c[1]), contentUsage.getMetrics());
    }
  }

  @Test
  void missingMetricsNeverBlock() {
    // With a supplier that yields null, both keys map to null and nothing blocks.
    ContentUsage contentUsage = new ContentUsage(() -> null, new BlockingStateMetric());
    contentUsage.recalculate();
    assertFalse(contentUsage.shouldBlock());
    // HashMap is used here because Map.of rejects null values.
    Map<String, Long> expected = new HashMap<>();
    expected.put(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY, null);
    expected.put(StarterAnalyticsConstants.REQUESTS_PER_LAST_24_H, null);
    assertEquals(expected, contentUsage.getMetrics());
  }

  @Test
  void onlyAggregationEventsWhileBlockingCountTheBlockingState() {
    BlockingStateMetric metric = new BlockingStateMetric();
    ContentUsage contentUsage = new ContentUsage(() -> metrics(20_000, 0), metric);
    contentUsage.recalculate();
    // recalculate alone leaves the metric at 0; only on, given a null event here, raises it to 1.
    assertEquals(0, metric.get());
    contentUsage.on(null);
    assertTrue(contentUsage.shouldBlock());
    assertEquals(1, metric.get());
  }

  static ContentUsage usage(final long components, final long requests) {
    return new ContentUsage(() -> metrics(components, requests), new BlockingStateMetric());
  }

  private static UsageMetrics metrics(final long components, final long requests) {
    UsageMetrics metrics = new UsageMetrics(() -> components, java.time.Clock.systemUTC());
    // One countRequest per request, so the 150,001 case loops that many times.
    for (long i = 0; i < requests; i++) {
      metrics.countRequest();
    }
    return metrics;
  }
}
