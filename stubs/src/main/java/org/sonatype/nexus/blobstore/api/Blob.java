// Stand-in for the repository-manager core: a blob kept in memory with its headers.
package org.sonatype.nexus.blobstore.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Keeps the whole content in memory, whereas the core's Blob is an interface that each store
 * implements over its own storage.
 */
public class Blob
{
  private final BlobId id;

  private final byte[] bytes;

  private final Map<String, String> headers;

  public Blob(final BlobId id, final byte[] bytes, final Map<String, String> headers) {
    this.id = id;
    this.bytes = bytes;
    this.headers = headers;
  }

  public BlobId getId() {
    return id;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(bytes);
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public long getSize() {
    return bytes.length;
  }
}
