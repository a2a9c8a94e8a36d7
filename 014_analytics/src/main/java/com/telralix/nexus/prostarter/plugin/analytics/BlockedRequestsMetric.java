/*
 * Counts requests refused while a usage limit is reached. The blocking handler calls increment for
 * each 429 it returns, and this one shared counter is read with get and cleared with reset.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.analytics.RequestsMetric;

@Named
@Singleton
public class BlockedRequestsMetric
    implements RequestsMetric
{

  private final AtomicLong blockedRequestsCount;

  public BlockedRequestsMetric() {
    this.blockedRequestsCount = new AtomicLong(0);
  }

  @Override
  public long get() {
    return blockedRequestsCount.get();
  }

  @Override
  public void reset() {
    blockedRequestsCount.set(0);
  }

  @Override
  public void increment() {
    blockedRequestsCount.getAndIncrement();
  }

}
