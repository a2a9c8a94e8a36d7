// Stand-in for the repository-manager core: payload over a file.
package org.sonatype.nexus.repository.view.payloads;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.sonatype.nexus.repository.view.Payload;

public class PathPayload
    implements Payload
{
  private final Path path;

  private final String contentType;

  public PathPayload(final Path path, final String contentType) {
    this.path = path;
    this.contentType = contentType;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return Files.newInputStream(path);
  }

  @Override
  public long getSize() {
    try {
      return Files.size(path);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public String getContentType() {
    return contentType;
  }
}
