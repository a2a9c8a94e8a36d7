// Stand-in for the repository-manager core's usage metrics: the component count the host's content store gives,
// and the requests counted within the last 24 hours.
package org.sonatype.nexus.common.analytics;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public class UsageMetrics
{
  private static final Duration WINDOW = Duration.ofHours(24);

  private final LongSupplier componentCount;

  private final Clock clock;

  private final Deque<Instant> requests = new ArrayDeque<>();

  public UsageMetrics(final LongSupplier componentCount, final Clock clock) {
    this.componentCount = componentCount;
    this.clock = clock;
  }

  public synchronized void countRequest() {
    requests.addLast(clock.instant());
  }

  public synchronized Map<String, Object> getMetrics() {
    Instant since = clock.instant().minus(WINDOW);
    while (!requests.isEmpty() && !requests.peekFirst().isAfter(since)) {
      requests.removeFirst();
    }
    Map<String, Object> metrics = new HashMap<>();
    metrics.put("aggregated_components_count", componentCount.getAsLong());
    metrics.put("requests_per_last_24h", (long) requests.size());
    return metrics;
  }
}
