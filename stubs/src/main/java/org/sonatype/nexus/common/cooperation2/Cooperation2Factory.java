// Stand-in for the repository-manager core: builds cooperation points (one lock per key, waiters reuse the result).
package org.sonatype.nexus.common.cooperation2;

import java.time.Duration;

public class Cooperation2Factory
{
  public Builder configure() {
    return new Builder();
  }

  public static class Builder
  {
    private boolean enabled = true;

    private Duration majorTimeout = Duration.ZERO;

    private Duration minorTimeout = Duration.ofSeconds(30);

    private int threadsPerKey = 100;

    public Builder enabled(final boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder majorTimeout(final Duration majorTimeout) {
      this.majorTimeout = majorTimeout;
      return this;
    }

    public Builder minorTimeout(final Duration minorTimeout) {
      this.minorTimeout = minorTimeout;
      return this;
    }

    public Builder threadsPerKey(final int threadsPerKey) {
      this.threadsPerKey = threadsPerKey;
      return this;
    }

    public Cooperation2 build(final String id) {
      return new Cooperation2(id, enabled, majorTimeout, minorTimeout, threadsPerKey);
    }
  }
}
