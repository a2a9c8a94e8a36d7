/*
 * Checks that the parser turns gemspec YAML with Ruby tags into plain maps, lists and strings:
 * dates and numbers stay strings, a tagged version becomes a map with a version key, and only null
 * and booleans get their own Java types. Malformed YAML, and a document that is a list instead of
 * a map, both raise IOException.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class YamlParserTest
{
  @Test
  @SuppressWarnings("unchecked")
  void rubyTagsGivePlainValuesAndOnlyNullsAndBooleansAreTyped() throws Exception {
    Map<String, Object> map = RubygemsTestHost.yamlMap("demo", "1.0.0");
    assertEquals("2021-07-09 00:00:00.000000000 Z", map.get("date"));
    // The integer 4 comes back as the string "4", not as a number.
    assertEquals("4", map.get("specification_version"));
    // The tagged Gem::Version object becomes a plain map with the single key version.
    assertEquals(Collections.singletonMap("version", "1.0.0"), map.get("version"));
    assertNull(map.get("autorequire"));
    List<Map<String, Object>> dependencies = (List<Map<String, Object>>) map.get("dependencies");
    assertEquals(2, dependencies.size());
    assertEquals(Boolean.FALSE, dependencies.get(0).get("prerelease"));
    // The symbol keeps its leading colon; GemDependency strips it when building the @type symbol.
    assertEquals(":runtime", dependencies.get(0).get("type"));
  }

  @Test
  void malformedYamlIsAnIOException() {
    assertThrows(IOException.class, () -> load("name: [demo"));
    // Valid YAML, but its top level is a list rather than a map, so loading it also fails with
    // IOException.
    assertThrows(IOException.class, () -> load("- demo"));
  }

  private static Map<String, Object> load(final String yaml) throws IOException {
    return new YamlParser().load(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
  }
}
