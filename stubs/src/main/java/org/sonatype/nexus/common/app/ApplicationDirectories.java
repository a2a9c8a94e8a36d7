// Stand-in for the repository-manager core: the host's directories (here only the temporary one).
package org.sonatype.nexus.common.app;

import java.io.File;

public class ApplicationDirectories
{
  private final File temporaryDirectory;

  public ApplicationDirectories(final File temporaryDirectory) {
    this.temporaryDirectory = temporaryDirectory;
  }

  public File getTemporaryDirectory() {
    if (!temporaryDirectory.isDirectory() && !temporaryDirectory.mkdirs()) {
      throw new IllegalStateException("Cannot create " + temporaryDirectory);
    }
    return temporaryDirectory;
  }
}
