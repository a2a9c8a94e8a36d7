// Stand-in for the repository-manager core: posted by the store for each created, updated or deleted asset.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.common.entity.EntityId;

public class AssetEvent
{
  private final Asset asset;

  private final String repositoryName;

  private final boolean local;

  public AssetEvent(final Asset asset, final String repositoryName, final boolean local) {
    this.asset = asset;
    this.repositoryName = repositoryName;
    this.local = local;
  }

  public boolean isLocal() {
    return local;
  }

  public EntityId getComponentId() {
    return asset.componentId();
  }

  public Asset getAsset() {
    return asset;
  }

  public String getRepositoryName() {
    return repositoryName;
  }

  @Override
  public String toString() {
    return "AssetEvent{" + repositoryName + ", " + asset.name() + "}";
  }
}
