// Stand-in for the repository-manager core: live attribute map over a backing map.
package org.sonatype.nexus.common.collect;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.reflect.TypeToken;

public class AttributesMap
{
  protected final Map<String, Object> backing;

  public AttributesMap() {
    this(new LinkedHashMap<>());
  }

  public AttributesMap(final Map<String, Object> backing) {
    this.backing = backing;
  }

  public Object get(final String key) {
    return backing.get(key);
  }

  public Object get(final String key, final Object defaultValue) {
    Object value = backing.get(key);
    return value != null ? value : defaultValue;
  }

  public <T> T get(final String key, final Class<T> type) {
    return type.cast(backing.get(key));
  }

  public <T> T get(final String key, final Class<T> type, final T defaultValue) {
    T value = get(key, type);
    return value != null ? value : defaultValue;
  }

  @SuppressWarnings("unchecked")
  public <T> T get(final String key, final TypeToken<T> type) {
    return (T) type.getRawType().cast(backing.get(key));
  }

  public <T> T get(final Class<T> type) {
    return get(type.getName(), type);
  }

  public <T> T require(final Class<T> type) {
    T value = get(type);
    if (value == null) {
      throw new IllegalStateException("Missing attribute: " + type.getName());
    }
    return value;
  }

  public Object set(final String key, final Object value) {
    if (value == null) {
      return backing.remove(key);
    }
    return backing.put(key, value);
  }

  public <T> T set(final Class<T> type, final T value) {
    return type.cast(set(type.getName(), value));
  }

  public Object remove(final String key) {
    return backing.remove(key);
  }

  public boolean contains(final String key) {
    return backing.containsKey(key);
  }

  public Map<String, Object> backing() {
    return backing;
  }

  public boolean isEmpty() {
    return backing.isEmpty();
  }

  @Override
  public String toString() {
    return backing.toString();
  }
}
