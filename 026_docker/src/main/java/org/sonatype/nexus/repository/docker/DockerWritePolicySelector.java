/*
 * Decides the write policy for each asset. A configured ALLOW_ONCE is relaxed to ALLOW for assets
 * whose name ends in `/latest`, but only when the repository configuration's storage attributes
 * set latestPolicy. In every other case, including a null configuration, the configured policy
 * comes back unchanged.
 */
package org.sonatype.nexus.repository.docker;

import java.util.Collections;
import java.util.Map;

import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.storage.WritePolicySelector;

/**
 * Configurable selector for {@link Asset} {@link WritePolicy}.
 */
public class DockerWritePolicySelector
    implements WritePolicySelector
{
  private static final String STORAGE_ATTRIBUTE = "storage";
  private static final String LATEST_POLICY_STORAGE_ATTRIBUTE = "latestPolicy";
  private static final String LATEST = "/latest";
  private Configuration configuration;

  public DockerWritePolicySelector(final Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public WritePolicy select(final Asset asset, final WritePolicy configured) {
    // Only ALLOW_ONCE can be overridden. With a null configuration there is nothing to read, so
    // the configured policy is returned.
    if (WritePolicy.ALLOW_ONCE == configured && configuration != null) {
      return getWritePolicy(asset, configured);
    }
    return configured;
  }

  public void setConfiguration(final Configuration configuration) {
    this.configuration = configuration;
  }

  private WritePolicy getWritePolicy(final Asset asset, final WritePolicy configured) {
    if (isLatestPolicy() && asset.name().endsWith(LATEST)) {
      return WritePolicy.ALLOW;
    }
    return configured;
  }

  private boolean isLatestPolicy() {
    // Looks up `storage.latestPolicy`, with an empty map and then false as defaults. A missing
    // section or key therefore leaves the override off. Values stored under other types fail the
    // casts.
    return (Boolean) ((Map) configuration.getAttributes().getOrDefault(STORAGE_ATTRIBUTE,
        Collections.emptyMap())).getOrDefault(LATEST_POLICY_STORAGE_ATTRIBUTE, false);
  }
}
