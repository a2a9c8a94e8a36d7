// Stand-in for the repository-manager core: posted by the host after the usage metrics were aggregated.
package org.sonatype.nexus.common.event;

public class UsageMetricsAggregatedEvent
{
}
