// Stand-in for the repository-manager core: ingested bytes held in memory with their hashes and content type.
package org.sonatype.nexus.repository.view.payloads;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.base.Supplier;
import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.view.Payload;

public class TempBlob
    implements Supplier<InputStream>, AutoCloseable
{
  private byte[] bytes;

  private final Map<HashAlgorithm, HashCode> hashes;

  private final String contentType;

  /**
   * Reads the payload to the end, closing its stream, with the hashes asked for and the payload's content type.
   */
  public TempBlob(final Payload payload, final Iterable<HashAlgorithm> hashAlgorithms) throws IOException {
    try (InputStream in = payload.openInputStream()) {
      this.bytes = in.readAllBytes();
    }
    this.hashes = new LinkedHashMap<>();
    for (HashAlgorithm algorithm : hashAlgorithms) {
      hashes.put(algorithm, algorithm.function().hashBytes(bytes));
    }
    this.contentType = payload.getContentType();
  }

  public Blob getBlob() {
    return new Blob(new BlobId("temp-" + UUID.randomUUID()), bytes(), Map.of());
  }

  public Map<HashAlgorithm, HashCode> getHashes() {
    return hashes;
  }

  @Override
  public InputStream get() {
    return new ByteArrayInputStream(bytes());
  }

  public String getContentType() {
    return contentType;
  }

  @Override
  public void close() {
    bytes = null;
  }

  private byte[] bytes() {
    if (bytes == null) {
      throw new IllegalStateException("Temporary blob already closed");
    }
    return bytes;
  }
}
