// Stand-in for the repository-manager core: one file of an import task, to be stored at a path of a repository.
package org.sonatype.nexus.repository.importtask;

import java.io.File;

import org.sonatype.nexus.repository.Repository;

public class ImportFileConfiguration
{
  private final Repository repository;

  private final File file;

  private final String path;

  private final boolean hardLinkingEnabled;

  public ImportFileConfiguration(final Repository repository, final File file, final String path) {
    this(repository, file, path, false);
  }

  public ImportFileConfiguration(final Repository repository,
                                 final File file,
                                 final String path,
                                 final boolean hardLinkingEnabled)
  {
    this.repository = repository;
    this.file = file;
    this.path = path;
    this.hardLinkingEnabled = hardLinkingEnabled;
  }

  public Repository getRepository() {
    return repository;
  }

  public File getFile() {
    return file;
  }

  public String getPath() {
    return path;
  }

  public boolean isHardLinkingEnabled() {
    return hardLinkingEnabled;
  }
}
