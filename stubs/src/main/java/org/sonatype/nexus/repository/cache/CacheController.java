// Stand-in for the repository-manager core: decides when cached content is stale.
package org.sonatype.nexus.repository.cache;

import org.joda.time.DateTime;

public class CacheController
{
  private final int maxAgeSeconds;

  public CacheController(final int maxAgeSeconds) {
    this.maxAgeSeconds = maxAgeSeconds;
  }

  /**
   * Cache tokens are ignored here; the host compares them too.
   */
  public boolean isStale(final CacheInfo cacheInfo) {
    if (cacheInfo == null) {
      return true;
    }
    if (maxAgeSeconds < 0) {
      return false;
    }
    return cacheInfo.getLastVerified().plusSeconds(maxAgeSeconds).isBeforeNow();
  }

  public CacheInfo current() {
    return new CacheInfo(DateTime.now(), null);
  }
}
