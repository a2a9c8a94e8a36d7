// Stand-in for the repository-manager core: the storage name of the in-memory temporary blob (see view.payloads.TempBlob).
package org.sonatype.nexus.repository.storage;

import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.common.hash.HashAlgorithm;

public class TempBlob
    extends org.sonatype.nexus.repository.view.payloads.TempBlob
{
  public TempBlob(final byte[] bytes, final Map<HashAlgorithm, HashCode> hashes, final String contentType) {
    super(bytes, hashes, contentType);
  }
}
