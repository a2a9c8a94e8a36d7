// Stand-in for the repository-manager core: directory helper.
package org.sonatype.nexus.common.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DirectoryHelper
{
  private DirectoryHelper() {
  }

  public static void mkdir(final Path path) throws IOException {
    Files.createDirectories(path);
  }
}
