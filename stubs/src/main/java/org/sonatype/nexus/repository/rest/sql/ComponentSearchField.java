// Stand-in for the repository-manager core: a column of the component search.
package org.sonatype.nexus.repository.rest.sql;

public class ComponentSearchField
{
  public static final ComponentSearchField NAME = new ComponentSearchField("name");

  public static final ComponentSearchField VERSION = new ComponentSearchField("version");

  private final String column;

  public ComponentSearchField(final String column) {
    this.column = column;
  }

  public String getColumn() {
    return column;
  }

  @Override
  public String toString() {
    return column;
  }
}
