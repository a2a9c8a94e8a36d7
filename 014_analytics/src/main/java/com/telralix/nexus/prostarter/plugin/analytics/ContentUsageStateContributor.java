/*
 * Exposes the current blocking decision to the client state as a single boolean entry.
 * ContentUsage is read afresh on each getState call, so the entry follows the flag as soon as a
 * recalculation changes it.
 */
package com.telralix.nexus.prostarter.plugin.analytics;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.rapture.StateContributor;

/**
 * StateContributor that provides whether the content usage has been exceeded
 */
@Named
@Singleton
public class ContentUsageStateContributor
    implements StateContributor
{
  private static final String CONTENT_USAGE_RESULT = "contentUsageExceeded";

  private final ContentUsage contentUsage;

  @Inject
  public ContentUsageStateContributor(final ContentUsage contentUsage) {
    this.contentUsage = contentUsage;
  }

  @Override
  public Map<String, Object> getState() {
    return Collections.singletonMap(
        CONTENT_USAGE_RESULT,
        contentUsage.shouldBlock());
  }

}
