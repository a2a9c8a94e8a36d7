package org.sonatype.nexus.repository.rubygems.orient.internal.hosted;

import java.time.OffsetDateTime;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDeletedEvent;
import org.sonatype.nexus.repository.view.Content;

/**
 * Marks of the compact index files (dirty, rebuilt) and the events that concern this repository.
 */
public interface OrientRubygemsMetadataFacet
    extends Facet
{
  /**
   * Whether the file of the content was marked dirty after its last rebuild started.
   */
  boolean isStale(Content content);

  void markAsRebuilt(Asset asset, OffsetDateTime started);

  boolean isRelevant(AssetEvent event);

  boolean isRelevant(ComponentDeletedEvent event);

  void markDirty(Asset asset);

  @Nullable
  Component getComponent(EntityId componentId);
}
