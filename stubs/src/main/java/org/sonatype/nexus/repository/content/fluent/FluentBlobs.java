// Stand-in for the repository-manager core: ingests a payload into a temporary blob with its hashes.
package org.sonatype.nexus.repository.content.fluent;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public class FluentBlobs
{
  public TempBlob ingest(final Payload payload, final Iterable<HashAlgorithm> hashing) {
    try {
      return new TempBlob(payload, hashing);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
