/*
 * Holds the operator and version pairs of a Gem::Requirement, built either from the YAML map form
 * or from a ready list of pairs. YAML versions become GemVersion objects, and missing or empty
 * requirements become the single pair ">= 0". For marshalling, the pair list is wrapped once more
 * in an outer list.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A Gem::Requirement: pairs [op, GemVersion], marshalled as 'U' with the data [[[op, version], ...]].
 */
public class GemRequirement extends UserMarshaled<List<List<Object>>> {

  /**
   * An empty map has no requirements, so this is the single pair ">= 0", displayed as ">= 0".
   */
  public static final GemRequirement ALL = new GemRequirement(Collections.emptyMap());

  /**
   * From the YAML form {requirements: [[">=", {version: "2.2"}]]}; no requirements means ">= 0".
   */
  public GemRequirement(final Map<String, List<List<Object>>> map) {
    this(fromYaml(map.get("requirements")));
  }

  public GemRequirement(final List<List<Object>> requirements) {
    super("Gem::Requirement", requirements);
  }

  private static List<List<Object>> fromYaml(final List<List<Object>> requirements) {
    List<List<Object>> pairs = new ArrayList<>();
    if (requirements == null || requirements.isEmpty()) {
      pairs.add(Arrays.asList(">=", new GemVersion("0")));
    } else {
      for (List<Object> pair : requirements) {
        Object version = pair.get(1);
        // The version is either a YAML map such as {version: "2.2"} or a plain scalar; a null
        // becomes the string "null", which GemVersion rejects with IllegalArgumentException.
        pairs.add(Arrays.asList(pair.get(0).toString(),
            version instanceof Map ? new GemVersion((Map) version) : new GemVersion(String.valueOf(version))));
      }
    }
    return pairs;
  }

  public String display() {
    // Each pair is printed as operator, space, version, and pairs are joined with a comma and
    // space; for example [[">=", 2.2], ["<", 4]] gives ">= 2.2, < 4".
    return getData().stream().map(pair -> pair.get(0) + " " + pair.get(1)).collect(Collectors.joining(", "));
  }

  @Override
  public Object marshalDump() {
    // Wrapping in one more list gives the marshal data the [[[op, version], ...]] shape.
    return Collections.singletonList(getData());
  }

  @Override
  public String toString() {
    return display();
  }
}
