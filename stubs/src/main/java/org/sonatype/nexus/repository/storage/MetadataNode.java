// Stand-in for the repository-manager core: a named node of the orient-style component database.
package org.sonatype.nexus.repository.storage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

  /**
   * Gives the copy this node's record: name, id, bucket, update time and a deep copy of the attributes.
   */
  @SuppressWarnings("unchecked")
  void copyTo(final MetadataNode<?> copy) {
    copy.name = name;
    copy.lastUpdated = lastUpdated;
    copy.bucket = bucket;
    copy.setEntityMetadata(getEntityMetadata());
    copy.attributes.backing().putAll((Map<String, Object>) deepCopy(attributes.backing()));
  }

  String format() {
    return format;
  }

  private static Object deepCopy(final Object value) {
    if (value instanceof Map) {
      Map<Object, Object> copy = new LinkedHashMap<>();
      ((Map<?, ?>) value).forEach((key, item) -> copy.put(key, deepCopy(item)));
      return copy;
    }
    if (value instanceof List) {
      return ((List<?>) value).stream().map(MetadataNode::deepCopy).collect(Collectors.toList());
    }
    return value;
  }
}
