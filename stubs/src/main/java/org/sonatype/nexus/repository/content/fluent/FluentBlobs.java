// Stand-in for the repository-manager core: ingests a payload into a temporary blob with its hashes.
package org.sonatype.nexus.repository.content.fluent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public class FluentBlobs
{
  public TempBlob ingest(final Payload payload, final Iterable<HashAlgorithm> hashing) {
    byte[] bytes;
    try (InputStream in = payload.openInputStream()) {
      bytes = in.readAllBytes();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Map<HashAlgorithm, HashCode> hashes = new LinkedHashMap<>();
    for (HashAlgorithm algorithm : hashing) {
      hashes.put(algorithm, algorithm.function().hashBytes(bytes));
    }
    return new TempBlob(bytes, hashes, payload.getContentType());
  }
}
