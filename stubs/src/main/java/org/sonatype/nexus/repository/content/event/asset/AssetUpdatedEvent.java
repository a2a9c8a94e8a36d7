// Stand-in for the repository-manager core: posted when an asset is updated (datastore flavour).
package org.sonatype.nexus.repository.content.event.asset;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;

public class AssetUpdatedEvent
    extends AssetEvent
{
  public AssetUpdatedEvent(final Repository repository, final Asset asset) {
    super(repository, asset);
  }
}
