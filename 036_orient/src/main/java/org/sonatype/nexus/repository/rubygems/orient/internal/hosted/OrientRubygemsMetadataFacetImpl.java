/*
 * Records dirty and rebuilt marks as ISO-8601 instant strings in an asset's format attributes and
 * compares them to decide whether the file is stale. Each mark is saved through the transaction of
 * the current unit of work, so callers must be inside one. The facet also filters events by
 * repository name and finds components in this repository's bucket.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal.hosted;

import java.time.Instant;
import java.time.OffsetDateTime;

import javax.annotation.Nullable;
import javax.inject.Named;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDeletedEvent;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Keeps the marks in the format attributes of the file's asset: "dirty" and "rebuilt", ISO-8601 instants.
 */
@Named
public class OrientRubygemsMetadataFacetImpl
    extends FacetSupport
    implements OrientRubygemsMetadataFacet
{
  private static final String P_DIRTY = "dirty";

  private static final String P_REBUILT = "rebuilt";

  @Override
  public boolean isStale(final Content content) {
    NestedAttributesMap attributes = content.getAttributes().require(Asset.class).formatAttributes();
    String dirty = attributes.get(P_DIRTY, String.class);
    String rebuilt = attributes.get(P_REBUILT, String.class);
    // A file that was never marked dirty is fresh, even when it has no rebuilt mark.
    if (dirty == null) {
      return false;
    }
    // Equal instants count as stale: dirty 10:00:05 with rebuilt 10:00:05 is stale, while rebuilt
    // 10:00:06 is fresh.
    return rebuilt == null || !Instant.parse(dirty).isBefore(Instant.parse(rebuilt));
  }

  @Override
  public void markAsRebuilt(final Asset asset, final OffsetDateTime started) {
    // The rebuild is recorded by its start time, so a dirty mark set while the rebuild ran stays
    // later and keeps the file stale.
    mark(asset, P_REBUILT, started.toInstant());
  }

  @Override
  public void markDirty(final Asset asset) {
    mark(asset, P_DIRTY, Instant.now());
  }

  private void mark(final Asset asset, final String key, final Instant instant) {
    asset.formatAttributes().set(key, instant.toString());
    UnitOfWork.<StorageTx>currentTx().saveAsset(asset);
  }

  @Override
  public boolean isRelevant(final AssetEvent event) {
    return getRepository().getName().equals(event.getRepositoryName());
  }

  @Override
  public boolean isRelevant(final ComponentDeletedEvent event) {
    return getRepository().getName().equals(event.getRepositoryName());
  }

  @Nullable
  @Override
  public Component getComponent(final EntityId componentId) {
    StorageTx tx = UnitOfWork.currentTx();
    // The component is searched for in this repository's bucket only; null when it is not there.
    return tx.findComponentInBucket(componentId, tx.findBucket(getRepository()));
  }
}
