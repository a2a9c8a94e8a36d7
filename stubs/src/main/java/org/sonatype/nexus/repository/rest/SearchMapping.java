// Stand-in for the repository-manager core: maps a search alias to an attribute.
package org.sonatype.nexus.repository.rest;

import org.sonatype.nexus.repository.rest.sql.ComponentSearchField;

public class SearchMapping
{
  private final String alias;

  private final String attribute;

  private final String description;

  private final ComponentSearchField field;

  public SearchMapping(final String alias,
                       final String attribute,
                       final String description,
                       final ComponentSearchField field)
  {
    this.alias = alias;
    this.attribute = attribute;
    this.description = description;
    this.field = field;
  }

  public String getAlias() {
    return alias;
  }

  public String getAttribute() {
    return attribute;
  }

  public String getDescription() {
    return description;
  }

  public ComponentSearchField getField() {
    return field;
  }
}
