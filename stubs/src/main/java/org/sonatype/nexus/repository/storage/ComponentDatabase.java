// Stand-in for the repository-manager core: the host's one in-memory component database (a bucket per repository).
package org.sonatype.nexus.repository.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.common.entity.EntityMetadata;
import org.sonatype.nexus.common.node.NodeAccess;

public class ComponentDatabase
{
  final BlobStoreManager blobStoreManager;

  final NodeAccess nodeAccess = new NodeAccess();

  final Map<String, Bucket> buckets = new LinkedHashMap<>();

  final List<Component> components = new ArrayList<>();

  final List<Asset> assets = new ArrayList<>();

  private final AtomicLong positions = new AtomicLong();

  public ComponentDatabase(final BlobStoreManager blobStoreManager) {
    this.blobStoreManager = blobStoreManager;
  }

  void insert(final Object entity, final int cluster) {
    // One counter serves every cluster here, so positions do not restart per cluster as OrientDB
    // record ids do.
    EntityMetadata metadata = new EntityMetadata(new EntityId("#" + cluster + ":" + positions.incrementAndGet()));
    if (entity instanceof Asset) {
      ((Asset) entity).setEntityMetadata(metadata);
      assets.add((Asset) entity);
    }
    else if (entity instanceof Component) {
      ((Component) entity).setEntityMetadata(metadata);
      components.add((Component) entity);
    }
    else {
      ((Bucket) entity).setEntityMetadata(metadata);
    }
  }
}
