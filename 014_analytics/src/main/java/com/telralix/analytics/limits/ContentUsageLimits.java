package com.telralix.analytics.limits;

/**
 * Hard limits of the Starter edition; a count at or above a limit blocks.
 */
public final class ContentUsageLimits
{
  private static final long REQUESTS_PER_DAY_STARTER_HARD_LIMIT = 150_000L;

  private static final long TOTAL_COMPONENT_STARTER_HARD_LIMIT = 20_000L;

  private ContentUsageLimits() {
  }

  public static long getRequestsPerDayStarterHardLimit() {
    return REQUESTS_PER_DAY_STARTER_HARD_LIMIT;
  }

  public static long getTotalComponentStarterHardLimit() {
    return TOTAL_COMPONENT_STARTER_HARD_LIMIT;
  }
}
