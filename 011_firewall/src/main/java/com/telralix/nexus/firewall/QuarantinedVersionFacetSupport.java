package com.telralix.nexus.firewall;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.cache.expiry.Duration;

import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.capability.CapabilityType;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.proxy.ProxyFacet;

/**
 * QuarantinedVersionFacetSupport is support for facets that cancel quarantined requests based on version.
 */
@Facet.Exposed
public abstract class QuarantinedVersionFacetSupport
    extends FacetSupport
{
  /**
   * Type of capability that controls quarantined versions in repositories
   */
  public static final String CLM_CAPABILITY_TYPE_ID = "firewall.audit";

  /**
   * Key in capability properties which holds repository-specific settings
   */
  public static final String REPOSITORY_KEY = "repository";

  private final CapabilityRegistry capabilityRegistry;

  protected QuarantinedVersionFacetSupport(final CapabilityRegistry capabilityRegistry) {
    this.capabilityRegistry = Preconditions.checkNotNull(capabilityRegistry);
  }

  private ReentrantReadWriteLock allowedVersionsCacheLock = new ReentrantReadWriteLock();

  private Duration effectiveCacheDuration;

  /**
   * Is IQServer enabled in this repository
   */
  protected boolean isFirewallEnabled() {
    Repository repository = getRepository();
    CapabilityReferenceFilterBuilder.CapabilityReferenceFilter capabilityReferenceFilter =
        CapabilityReferenceFilterBuilder.capabilities().withType(new CapabilityType(CLM_CAPABILITY_TYPE_ID))
            .withProperty(REPOSITORY_KEY, repository.getName())
            .enabled();
    // Enabled only when at least one enabled firewall.audit capability has a repository property
    // equal to this repository's name.
    Collection<? extends CapabilityReference> capabilityReferences = capabilityRegistry.get(capabilityReferenceFilter);
    return !capabilityReferences.isEmpty();
  }

  /**
   * Get the name of the cache for the specific facet.
   */
  protected abstract String getCacheName();

  /**
   * Requires the repository to have a ProxyFacet. toMinutes truncates, so a 90-second max age
   * gives a 1-minute duration and anything under a minute gives 0.
   */
  protected Duration getCacheDuration() {
    // get metadata max age from repository
    java.time.Duration metadataMaxAge = ((ProxyFacet) getRepository().facet(ProxyFacet.class)).getConfiguration()
        .getMetadataMaxAge();

    // and set this as the cache duration
    Duration cacheDuration = new Duration(TimeUnit.MINUTES, metadataMaxAge.toMinutes());
    // Records the duration as a side effect, so getEffectiveCacheDuration reports the last value
    // computed here.
    effectiveCacheDuration = cacheDuration;
    log.debug("Using metadataMaxAge for repository {}: {} {}",
        getRepository().getName(),
        cacheDuration.getDurationAmount(),
        cacheDuration.getTimeUnit());
    return cacheDuration;
  }

  /**
   * Get the duration used for the cache entries
   *
   * @return Duration entries expire in the cache after
   */
  public Duration getEffectiveCacheDuration() {
    // Null until getCacheDuration has run at least once.
    return effectiveCacheDuration;
  }

  protected abstract void destroyCache();

  public void clearCache() {
    // The write lock keeps any read-lock holder out while the cache is destroyed, and finally
    // releases it even if destroyCache throws.
    allowedVersionsCacheLock.writeLock().lock();
    try {
      destroyCache();
    } finally {
      allowedVersionsCacheLock.writeLock().unlock();
    }
  }

  /**
   * Stopping and deleting drop the cache under the same lock as clearCache.
   */
  @Override
  protected void doStop() {
    allowedVersionsCacheLock.writeLock().lock();
    try {
      destroyCache();
    } finally {
      allowedVersionsCacheLock.writeLock().unlock();
    }

  }

  @Override
  protected void doDelete() {
    allowedVersionsCacheLock.writeLock().lock();
    try {
      destroyCache();
    } finally {
      allowedVersionsCacheLock.writeLock().unlock();
    }
  }
}
