// Stand-in for the repository-manager core: a named node of the orient-style component database.
package org.sonatype.nexus.repository.storage;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.entity.Entity;

public abstract class MetadataNode<T>
    extends Entity
{
  private final String format;

  private final NestedAttributesMap attributes = new NestedAttributesMap("attributes", new LinkedHashMap<>());

  private String name;

  DateTime lastUpdated;

  Bucket bucket;

  MetadataNode(final String format) {
    this.format = format;
  }

  public String name() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public T name(final String name) {
    this.name = name;
    return (T) this;
  }

  public NestedAttributesMap attributes() {
    return attributes;
  }

  public NestedAttributesMap formatAttributes() {
    return attributes.child(format);
  }

  public DateTime lastUpdated() {
    return lastUpdated;
  }
}
