/*
 * Counts aggregation events that found the instance over a limit. ContentUsage increments it only
 * when an event-driven recalculation decides to block, and reset sets it back to zero.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.analytics.AggregatedEventMetric;

@Named
@Singleton
public class BlockingStateMetric implements AggregatedEventMetric {

  private final AtomicInteger counter;

  public BlockingStateMetric() {
    this.counter = new AtomicInteger(0);
  }

  @Override
  public int get() {
    return counter.get();
  }

  @Override
  public void reset() {
    counter.set(0);
  }

  @Override
  public void increment() {
    counter.getAndIncrement();
  }

}
