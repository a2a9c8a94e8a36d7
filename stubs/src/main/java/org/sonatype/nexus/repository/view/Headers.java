// Stand-in for the repository-manager core: HTTP headers, case-insensitive names, several values each.
package org.sonatype.nexus.repository.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers
{
  private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String get(final String name) {
    List<String> all = values.get(name);
    return all == null || all.isEmpty() ? null : all.get(0);
  }

  public List<String> getAll(final String name) {
    return values.getOrDefault(name, Collections.emptyList());
  }

  public Headers set(final String name, final String value) {
    values.put(name, new ArrayList<>(List.of(value)));
    return this;
  }

  public Headers add(final String name, final String value) {
    values.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    return this;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
