// Stand-in for the repository-manager core: a query of the orient-style store, evaluated in memory.
package org.sonatype.nexus.repository.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query
{
  private final List<Object[]> conditions;

  private Query(final List<Object[]> conditions) {
    this.conditions = conditions;
  }

  public static Builder builder() {
    return new Builder();
  }

  boolean matches(final MetadataNode<?> node) {
    for (Object[] condition : conditions) {
      Object value = valueOf(node, (String) condition[0]);
      if (condition.length == 1 ? value == null : !Objects.equals(value, condition[1])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only name, version, blob_ref and attributes paths resolve here, and any other property throws
   * IllegalArgumentException, whereas the core's builder writes the property text into an OrientDB
   * where-clause.
   */
  static Object valueOf(final MetadataNode<?> node, final String property) {
    String path = property.replace("[", ".").replace("]", "");
    if ("name".equals(path)) {
      return node.name();
    }
    if ("version".equals(path) && node instanceof Component) {
      return ((Component) node).version();
    }
    if ("blob_ref".equals(path) && node instanceof Asset) {
      return ((Asset) node).blobRef();
    }
    if (!path.startsWith("attributes.")) {
      throw new IllegalArgumentException("Unknown property: " + property);
    }
    Object value = node.attributes().backing();
    for (String part : path.substring("attributes.".length()).split("\\.")) {
      if (!(value instanceof Map)) {
        return null;
      }
      value = ((Map<?, ?>) value).get(part);
    }
    return value;
  }

  public static class Builder
  {
    private final List<Object[]> conditions = new ArrayList<>();

    private String property;

    public Builder where(final String property) {
      this.property = property;
      return this;
    }

    public Builder and(final String property) {
      return where(property);
    }

    public Builder eq(final Object value) {
      conditions.add(new Object[]{property, value});
      return this;
    }

    public Builder isNotNull() {
      conditions.add(new Object[]{property});
      return this;
    }

    public Query build() {
      return new Query(new ArrayList<>(conditions));
    }
  }
}
