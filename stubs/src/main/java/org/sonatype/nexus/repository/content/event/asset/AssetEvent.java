// Stand-in for the repository-manager core: an event about an asset (datastore flavour).
package org.sonatype.nexus.repository.content.event.asset;

import java.util.Optional;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;

public class AssetEvent
{
  private final Repository repository;

  private final Asset asset;

  public AssetEvent(final Repository repository, final Asset asset) {
    this.repository = repository;
    this.asset = asset;
  }

  public Optional<Repository> getRepository() {
    return Optional.ofNullable(repository);
  }

  public Asset getAsset() {
    return asset;
  }
}
