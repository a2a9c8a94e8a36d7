// Stand-in for the repository-manager core: the cache controllers of a proxy, by cache type.
package org.sonatype.nexus.repository.proxy;

import org.sonatype.nexus.repository.cache.CacheController;

public class CacheControllerHolder
{
  public static final class CacheType
  {
    private final String name;

    private CacheType(final String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public static final CacheType CONTENT = new CacheType("CONTENT");

  public static final CacheType METADATA = new CacheType("METADATA");

  private final CacheController contentCacheController;

  private final CacheController metadataCacheController;

  public CacheControllerHolder(final CacheController contentCacheController,
                               final CacheController metadataCacheController)
  {
    this.contentCacheController = contentCacheController;
    this.metadataCacheController = metadataCacheController;
  }

  public CacheController get(final CacheType type) {
    return type == CONTENT ? contentCacheController : metadataCacheController;
  }
}
