/*
 * Reports the usage-limit state as a health check: healthy while ContentUsage is not blocking,
 * otherwise unhealthy with a message naming the figure that reached its limit. The reason is
 * rebuilt from ContentUsage's cached map on each check, so it reflects the latest recalculation.
 */
package com.telralix.nexus.prostarter.plugin.analytics.status;

import com.codahale.metrics.health.HealthCheck;
import com.telralix.nexus.prostarter.plugin.analytics.ContentUsage;
import com.telralix.nexus.prostarter.plugin.analytics.StarterAnalyticsConstants;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("Usage Limits")
@Singleton
public class BlockingHealthCheck
    extends HealthCheck
{

  private final Logger log = LoggerFactory.getLogger(BlockingHealthCheck.class);

  private final ContentUsage contentUsage;

  @Inject
  public BlockingHealthCheck(final ContentUsage contentUsage) {
    this.contentUsage = contentUsage;
  }

  @Override
  protected Result check() {
    return contentUsage.shouldBlock() ?
        Result.unhealthy(composeReason()) :
        Result.healthy("The instance is currently operating under the recommended limits");
  }

  private String composeReason() {
    Long dayRequestsCount = contentUsage.getMetrics().get(StarterAnalyticsConstants.REQUESTS_PER_LAST_24_H);
    Long componentsCount = contentUsage.getMetrics().get(StarterAnalyticsConstants.COMPONENT_TOTAL_COUNT_KEY);

    // Requests are tested first, so when both figures are at or above their limits only the
    // request count is reported. When the component total equals its limit and requests are below
    // theirs, the component message is used.
    if (dayRequestsCount != null && dayRequestsCount >= StarterAnalyticsConstants.REQUESTS_HARD_LIMIT) {
      return new StringBuilder()
          .append("The instance has reached or exceeded the recommended usage limits. Requests count: ")
          .append(dayRequestsCount)
          .toString();
    }
    else if (componentsCount != null && componentsCount >= StarterAnalyticsConstants.COMPONENTS_HARD_LIMIT) {
      return new StringBuilder()
          .append("The instance has reached or exceeded the recommended usage limits. Components count: ")
          .append(componentsCount)
          .toString();
    }

    // Reached when neither cached count is at or above its limit, for example when both are null.
    // The check still reports unhealthy, with this generic text.
    log.warn("Cannot compose reason for blocking requests check");
    return "Requests blocked by unknown reason";
  }

}
