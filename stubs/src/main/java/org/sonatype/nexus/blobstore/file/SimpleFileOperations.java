// Stand-in for the repository-manager core: writes a stream to a file and measures it.
package org.sonatype.nexus.blobstore.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;
import com.google.common.io.ByteStreams;

public class SimpleFileOperations
    implements FileOperations
{
  @SuppressWarnings("deprecation")
  public StreamMetrics create(final Path path, final InputStream data) throws IOException {
    Files.createDirectories(path.getParent());
    try (HashingInputStream in = new HashingInputStream(Hashing.sha1(), data);
         OutputStream out = Files.newOutputStream(path)) {
      long size = ByteStreams.copy(in, out);
      return new StreamMetrics(size, in.hash().toString());
    }
  }
}
