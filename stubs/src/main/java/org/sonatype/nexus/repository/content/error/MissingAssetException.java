// Stand-in for the repository-manager core: an asset a component needs is missing from a repository.
package org.sonatype.nexus.repository.content.error;

public class MissingAssetException
    extends RuntimeException
{
  private final boolean writableMember;

  public MissingAssetException(final String name,
                               final String format,
                               final boolean writableMember,
                               final String repositoryName,
                               final String componentName)
  {
    super(String.format("Missing %s asset %s of component %s in repository %s%s", format, name, componentName,
        repositoryName, writableMember ? " (the writable member of a group)" : ""));
    this.writableMember = writableMember;
  }

  public boolean isWritableMember() {
    return writableMember;
  }
}
