// Stand-in for the repository-manager core: configuration of a blob store.
package org.sonatype.nexus.blobstore.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public class BlobStoreConfiguration
{
  private String name;

  private String type = "File";

  private final Map<String, Map<String, Object>> attributes = new LinkedHashMap<>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public Map<String, Map<String, Object>> getAttributes() {
    return attributes;
  }

  public NestedAttributesMap attributes(final String key) {
    return new NestedAttributesMap(key, attributes.computeIfAbsent(key, k -> new LinkedHashMap<>()));
  }

  public BlobStoreConfiguration copy(final String newName) {
    BlobStoreConfiguration copy = new BlobStoreConfiguration();
    copy.setName(newName);
    copy.setType(type);
    attributes.forEach((key, section) -> copy.attributes.put(key, deepCopy(section)));
    return copy;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> deepCopy(final Map<String, Object> map) {
    Map<String, Object> copy = new LinkedHashMap<>();
    map.forEach((key, value) -> copy.put(key, value instanceof Map ? deepCopy((Map<String, Object>) value) : value));
    return copy;
  }
}
