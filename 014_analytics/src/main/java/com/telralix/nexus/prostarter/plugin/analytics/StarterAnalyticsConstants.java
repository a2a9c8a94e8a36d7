/*
 * Names the two usage-metric keys that ContentUsage reads and the hard limits they are compared
 * against. The limits are fetched once from ContentUsageLimits when this class initializes.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import com.telralix.analytics.limits.ContentUsageLimits;

public class StarterAnalyticsConstants
{

  private StarterAnalyticsConstants() {
  }

  public static final String REQUESTS_PER_LAST_24_H = "requests_per_last_24h";

  public static final String COMPONENT_TOTAL_COUNT_KEY = "aggregated_components_count";

  public static final Long REQUESTS_HARD_LIMIT = ContentUsageLimits.getRequestsPerDayStarterHardLimit();

  public static final Long COMPONENTS_HARD_LIMIT = ContentUsageLimits.getTotalComponentStarterHardLimit();

}
