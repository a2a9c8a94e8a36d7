// Stand-in for the repository-manager core: a repository type (hosted, proxy, group).
package org.sonatype.nexus.repository;

public abstract class Type
{
  private final String value;

  protected Type(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
