// Stand-in for the repository-manager core: ingests a file for an import by hard link. The in-memory blob store
// cannot link, so the file is copied, with exactly the given hashes.
package org.sonatype.nexus.repository.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.common.hash.HashAlgorithm;

public class OrientHardLinkHelper
{
  public AssetBlob ingestHardLink(final StorageTx tx, final File file, final Map<HashAlgorithm, HashCode> hashes)
      throws IOException
  {
    try (InputStream in = Files.newInputStream(file.toPath())) {
      return new AssetBlob(tx.createBlob(file.getName(), in, "application/octet-stream"), hashes);
    }
  }
}
