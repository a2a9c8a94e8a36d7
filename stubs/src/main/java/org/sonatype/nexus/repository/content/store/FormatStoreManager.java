// Stand-in for the repository-manager core: a format's data store and the host services its content facets use.
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public class FormatStoreManager
{
  private final DataSessionSupplier dataSessionSupplier;

  private final BlobStoreManager blobStoreManager;

  private final EventManager eventManager;

  public FormatStoreManager(final DataSessionSupplier dataSessionSupplier,
                            final BlobStoreManager blobStoreManager,
                            final EventManager eventManager)
  {
    this.dataSessionSupplier = dataSessionSupplier;
    this.blobStoreManager = blobStoreManager;
    this.eventManager = eventManager;
  }

  public DataSessionSupplier getDataSessionSupplier() {
    return dataSessionSupplier;
  }

  public BlobStoreManager getBlobStoreManager() {
    return blobStoreManager;
  }

  public EventManager getEventManager() {
    return eventManager;
  }
}
