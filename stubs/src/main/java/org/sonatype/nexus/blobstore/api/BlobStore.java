// Stand-in for the repository-manager core: an in-memory blob store.
package org.sonatype.nexus.blobstore.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps blobs only in memory under random UUID ids; unlike the core's stores, create checks for no
 * required headers, and delete removes a blob at once where the core's file store only marks it
 * deleted.
 */
public class BlobStore
{
  private final BlobStoreConfiguration configuration;

  private final Map<BlobId, Blob> blobs = new ConcurrentHashMap<>();

  private volatile boolean available = true;

  public BlobStore(final BlobStoreConfiguration configuration) {
    this.configuration = configuration;
  }

  public Blob create(final InputStream in, final Map<String, String> headers) {
    try (InputStream input = in) {
      Blob blob = new Blob(new BlobId(UUID.randomUUID().toString()), input.readAllBytes(),
          new LinkedHashMap<>(headers));
      blobs.put(blob.getId(), blob);
      return blob;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Blob get(final BlobId id) {
    return blobs.get(id);
  }

  public BlobAttributes getBlobAttributes(final BlobId id) {
    Blob blob = get(id);
    return blob == null ? null : new BlobAttributes(blob.getHeaders());
  }

  public boolean delete(final BlobId id) {
    return blobs.remove(id) != null;
  }

  public List<Blob> blobs() {
    List<Blob> result = new ArrayList<>();
    blobs.values().stream()
        .sorted((a, b) -> a.getId().asUniqueString().compareTo(b.getId().asUniqueString()))
        .forEach(result::add);
    return result;
  }

  public BlobStoreConfiguration getBlobStoreConfiguration() {
    return configuration;
  }

  public boolean isStorageAvailable() {
    return available;
  }

  public void setAvailable(final boolean available) {
    this.available = available;
  }
}
