// Stand-in for the repository-manager core: a metric counted per aggregation event.
package org.sonatype.nexus.common.analytics;

public interface AggregatedEventMetric
{
  int get();

  void reset();

  void increment();
}
