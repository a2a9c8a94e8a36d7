// Stand-in for the repository-manager core: when content was last verified against its remote.
package org.sonatype.nexus.repository.cache;

import org.joda.time.DateTime;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.storage.Asset;

public class CacheInfo
{
  private final DateTime lastVerified;

  private final String cacheToken;

  public CacheInfo(final DateTime lastVerified, final String cacheToken) {
    this.lastVerified = lastVerified;
    this.cacheToken = cacheToken;
  }

  public DateTime getLastVerified() {
    return lastVerified;
  }

  public static void applyToAsset(final Asset asset, final CacheInfo cacheInfo) {
    NestedAttributesMap cache = asset.attributes().child("cache");
    cache.set("last_verified", cacheInfo.lastVerified.getMillis());
    cache.set("cache_token", cacheInfo.cacheToken);
  }

  public static CacheInfo extractFromAsset(final Asset asset) {
    NestedAttributesMap cache = asset.attributes().child("cache");
    Long lastVerified = cache.get("last_verified", Long.class);
    return lastVerified == null ? null : new CacheInfo(new DateTime(lastVerified), cache.get("cache_token", String.class));
  }

  @Override
  public String toString() {
    return "CacheInfo{lastVerified=" + lastVerified + ", cacheToken=" + cacheToken + "}";
  }
}
