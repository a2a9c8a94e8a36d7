// Stand-in for the repository-manager core: the host's blob stores by name.
package org.sonatype.nexus.blobstore.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps stores only in memory, whereas the core's manager saves each configuration it creates or
 * updates; update here edits the store's configuration in place and keeps its blobs.
 */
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

  public BlobStore update(final BlobStoreConfiguration configuration) throws Exception {
    BlobStore store = stores.get(configuration.getName());
    if (store == null) {
      throw new IllegalArgumentException("No blob store named " + configuration.getName());
    }
    // the store keeps its blobs and takes the new configuration
    BlobStoreConfiguration current = store.getBlobStoreConfiguration();
    current.setType(configuration.getType());
    current.getAttributes().clear();
    current.getAttributes().putAll(configuration.copy(configuration.getName()).getAttributes());
    return store;
  }

  public BlobStore get(final String name) {
    return stores.get(name);
  }

  public void add(final BlobStore store) {
    stores.put(store.getBlobStoreConfiguration().getName(), store);
  }
}
