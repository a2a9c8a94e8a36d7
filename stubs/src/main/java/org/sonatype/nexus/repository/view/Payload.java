// Stand-in for the repository-manager core: a body of content.
package org.sonatype.nexus.repository.view;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Payload
    extends Closeable
{
  InputStream openInputStream() throws IOException;

  long getSize();

  String getContentType();

  @Override
  default void close() throws IOException {
    // nothing to release by default
  }
}
