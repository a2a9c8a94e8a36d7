// Stand-in for the repository-manager core: the host's blob stores by name.
package org.sonatype.nexus.blobstore.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlobStoreManager
{
  private final Map<String, BlobStore> stores = new ConcurrentHashMap<>();

  public BlobStoreConfiguration newConfiguration() {
    return new BlobStoreConfiguration();
  }

  public BlobStore create(final BlobStoreConfiguration configuration) throws Exception {
    if (stores.containsKey(configuration.getName())) {
      throw new IllegalArgumentException("Blob store already exists: " + configuration.getName());
    }
    BlobStore store = new BlobStore(configuration.copy(configuration.getName()));
    stores.put(configuration.getName(), store);
    return store;
  }

  public BlobStore get(final String name) {
    return stores.get(name);
  }

  public void add(final BlobStore store) {
    stores.put(store.getBlobStoreConfiguration().getName(), store);
  }
}
