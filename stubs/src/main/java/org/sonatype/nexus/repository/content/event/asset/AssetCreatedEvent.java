// Stand-in for the repository-manager core: posted when an asset is created (datastore flavour).
package org.sonatype.nexus.repository.content.event.asset;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;

public class AssetCreatedEvent
    extends AssetEvent
{
  public AssetCreatedEvent(final Repository repository, final Asset asset) {
    super(repository, asset);
  }
}
