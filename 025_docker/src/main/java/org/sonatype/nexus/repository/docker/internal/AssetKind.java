package org.sonatype.nexus.repository.docker.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.proxy.CacheControllerHolder;

/**
 * DockerHub asset types.
 * TAG and TAGS are only for V1
 * TAG_LIST is only for V2
 */
public enum AssetKind
{
  IMAGES(Version.V1, CacheControllerHolder.METADATA),

  TAGS(Version.V1, CacheControllerHolder.METADATA),
  TAG(Version.V1, CacheControllerHolder.METADATA),

  LAYER_METADATA(Version.V1, CacheControllerHolder.METADATA),
  /**
   * LAYER_CONTENT and BLOB are the only CONTENT types; every other asset uses the METADATA
   * cache.
   */
  LAYER_CONTENT(Version.V1, CacheControllerHolder.CONTENT),
  LAYER_ANCESTRY(Version.V1, CacheControllerHolder.METADATA),
  SEARCH(Version.V1, CacheControllerHolder.METADATA),

  MANIFEST(Version.V2, CacheControllerHolder.METADATA),
  BLOB(Version.V2, CacheControllerHolder.CONTENT),
  TAG_LIST(Version.V2, CacheControllerHolder.METADATA),
  CATALOG(Version.V2, CacheControllerHolder.METADATA);

  public enum Version
  {
    V1, V2
  }

  private final Version version;

  private final CacheControllerHolder.CacheType cacheType;

  AssetKind(final Version version, final CacheControllerHolder.CacheType cacheType) {
    this.version = Preconditions.checkNotNull(version);
    this.cacheType = Preconditions.checkNotNull(cacheType);
  }

  public Version getVersion() {
    return version;
  }

  @Nonnull
  public CacheControllerHolder.CacheType getCacheType() {
    return this.cacheType;
  }
}
