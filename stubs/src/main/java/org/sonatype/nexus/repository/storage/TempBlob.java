// Stand-in for the repository-manager core: the storage name of the in-memory temporary blob (see view.payloads.TempBlob).
package org.sonatype.nexus.repository.storage;

import java.io.IOException;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.view.Payload;

public class TempBlob
    extends org.sonatype.nexus.repository.view.payloads.TempBlob
{
  public TempBlob(final Payload payload, final Iterable<HashAlgorithm> hashAlgorithms) throws IOException {
    super(payload, hashAlgorithms);
  }
}
