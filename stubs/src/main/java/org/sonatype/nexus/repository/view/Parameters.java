// Stand-in for the repository-manager core: query parameters in arrival order.
package org.sonatype.nexus.repository.view;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Parameters
    implements Iterable<Map.Entry<String, String>>
{
  private final List<Map.Entry<String, String>> entries = new ArrayList<>();

  public Parameters set(final String name, final String value) {
    entries.removeIf(entry -> entry.getKey().equals(name));
    entries.add(new SimpleImmutableEntry<>(name, value));
    return this;
  }

  public String get(final String name) {
    return entries.stream().filter(entry -> entry.getKey().equals(name)).map(Map.Entry::getValue)
        .findFirst().orElse(null);
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override
  public Iterator<Map.Entry<String, String>> iterator() {
    return entries.iterator();
  }
}
