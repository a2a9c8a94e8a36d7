// Stand-in for the repository-manager core: a metric counted per request.
package org.sonatype.nexus.common.analytics;

public interface RequestsMetric
{
  long get();

  void reset();

  void increment();
}
