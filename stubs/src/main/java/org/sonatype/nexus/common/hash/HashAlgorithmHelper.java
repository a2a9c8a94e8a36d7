// Stand-in for the repository-manager core: computes checksums of a file.
package org.sonatype.nexus.common.hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;

public class HashAlgorithmHelper
{
  /**
   * One pass over the file, feeding every hasher.
   */
  public Map<HashAlgorithm, HashCode> calculateChecksums(final File file, final List<HashAlgorithm> algorithms)
      throws IOException
  {
    Map<HashAlgorithm, Hasher> hashers = new LinkedHashMap<>();
    algorithms.forEach(algorithm -> hashers.put(algorithm, algorithm.function().newHasher()));
    byte[] buffer = new byte[8192];
    try (InputStream in = Files.newInputStream(file.toPath())) {
      for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
        for (Hasher hasher : hashers.values()) {
          hasher.putBytes(buffer, 0, n);
        }
      }
    }
    Map<HashAlgorithm, HashCode> result = new LinkedHashMap<>();
    hashers.forEach((algorithm, hasher) -> result.put(algorithm, hasher.hash()));
    return result;
  }
}
