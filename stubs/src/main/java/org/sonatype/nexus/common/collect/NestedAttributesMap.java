// Stand-in for the repository-manager core: attribute map whose children are live nested maps.
package org.sonatype.nexus.common.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public class NestedAttributesMap
    extends AttributesMap
{
  private final String key;

  public NestedAttributesMap(final String key, final Map<String, Object> backing) {
    super(backing);
    this.key = key;
  }

  @SuppressWarnings("unchecked")
  public NestedAttributesMap child(final String name) {
    Object value = backing.get(name);
    if (value == null) {
      value = new LinkedHashMap<String, Object>();
      backing.put(name, value);
    }
    if (!(value instanceof Map)) {
      throw new IllegalStateException("Attribute " + key + "." + name + " is not a map");
    }
    return new NestedAttributesMap(name, (Map<String, Object>) value);
  }
}
