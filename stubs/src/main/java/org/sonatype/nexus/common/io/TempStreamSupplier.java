// Stand-in for the repository-manager core: copies a stream to a temporary file and reopens it on demand.
package org.sonatype.nexus.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.google.common.base.Supplier;

public class TempStreamSupplier
    implements Supplier<InputStream>, AutoCloseable
{
  private final Path file;

  public TempStreamSupplier(final InputStream in) throws IOException {
    file = Files.createTempFile("temp-stream", ".bin");
    try (InputStream input = in) {
      Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @Override
  public InputStream get() {
    try {
      return Files.newInputStream(file);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void close() throws IOException {
    Files.deleteIfExists(file);
  }
}
