/*
 * Holds the current usage-limit decision and the two usage figures behind it, recomputed from the
 * usage metrics provider at service start and again on each aggregated-metrics event. The blocking
 * handler, state contributor and health check read these results through shouldBlock and
 * getMetrics and never call the provider themselves. The flag and the map live in atomic fields,
 * so request threads see the last value written. The map is replaced whole rather than changed in
 * place.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.goodies.lifecycle.LifecycleSupport;
import org.sonatype.nexus.common.analytics.UsageMetrics;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.UsageMetricsAggregatedEvent;

@Named
@Singleton
@ManagedLifecycle(phase = ManagedLifecycle.Phase.SERVICES)
public class ContentUsage
    extends LifecycleSupport
    implements EventAware, EventAware.Asynchronous
{
  private final Provider<UsageMetrics> usageMetrics;

  /**
   * Starts false, so nothing is blocked until a recalculation finds a limit reached.
   */
  private final AtomicBoolean shouldBlock;

  private final AtomicReference<Map<String, Long>> cachedMetrics;

  private final BlockingStateMetric blockingStateMetric;

  @Inject
  public ContentUsage(final Provider<UsageMetrics> usageMetrics,
                      final BlockingStateMetric blockingStateMetric)
  {
    this.usageMetrics = Objects.requireNonNull(usageMetrics);
    this.blockingStateMetric = Objects.requireNonNull(blockingStateMetric);
    this.shouldBlock = new AtomicBoolean(false);
    // Starts as an empty unmodifiable map, so getMetrics returns a map, not null, even before
    // doStart runs.
    this.cachedMetrics = new AtomicReference<>(Collections.unmodifiableMap(new HashMap<>()));
  }

  public Map<String, Long> getMetrics() {
    return cachedMetrics.get();
  }

  public boolean shouldBlock() {
    return shouldBlock.get();
  }

  @Subscribe
  @AllowConcurrentEvents
  public void on(final UsageMetricsAggregatedEvent event) {
    // Event-driven recalculations pass true so that a blocking outcome also increments the
    // blocking-state counter; the start-up path passes false.
    recalculate(true);
  }

  @Override
  protected void doStart() {
    recalculate();
  }

  public void recalculate() {
    recalculate(false);
  }

  @VisibleForTesting
  public void recalculate(final boolean blockingStateEventCounterEnable) {
    Map<String, Object> metrics;
    // A null provider result is treated as having no metrics, which leaves both counts null and
    // the flag false.
    if (usageMetrics.get() == null) {
      metrics = new HashMap<>();
    }
    else {
      metrics = usageMetrics.get().getMetrics();
    }
    // Values under these keys must be Long; any other type makes the cast throw
    // ClassCastException.
    Long componentTotalCount = (Long) metrics.get(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY);
    Long contentRequestCount = (Long) metrics.get(StarterAnalyticsConstants.REQUESTS_PER_LAST_24_H);

    // Either limit alone blocks, and an exact hit counts: with a components limit of L, a total of
    // exactly L blocks. A missing count never blocks.
    boolean shouldBlockState =
        componentTotalCount != null && componentTotalCount >= StarterAnalyticsConstants.COMPONENTS_HARD_LIMIT
            || contentRequestCount != null && contentRequestCount >= StarterAnalyticsConstants.REQUESTS_HARD_LIMIT;

    // Missing counts are stored as null entries, which HashMap allows, so readers must null-check
    // them as the health check does.
    Map<String, Long> map = new HashMap<>();
    map.put(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY, componentTotalCount);
    map.put(StarterAnalyticsConstants.REQUESTS_PER_LAST_24_H, contentRequestCount);

    shouldBlock.set(shouldBlockState);
    cachedMetrics.set(Collections.unmodifiableMap(map));
    if (blockingStateEventCounterEnable && shouldBlockState) {
      blockingStateMetric.increment();
    }
  }

}
