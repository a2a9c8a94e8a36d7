package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The object table of one marshal stream: each object written gets the next index, by identity.
 */
class ObjectCache {

  private final Map<Object, Integer> indexes = new IdentityHashMap<>();

  int indexOf(final Object object) {
    Integer index = indexes.get(object);
    return index == null ? -1 : index;
  }

  void add(final Object object) {
    indexes.put(object, indexes.size());
  }
}
