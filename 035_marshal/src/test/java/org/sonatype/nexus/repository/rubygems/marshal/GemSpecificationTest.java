/*
 * Exercises GemSpecification against a map shaped like parsed YAML: the fields and defaults it
 * derives, a dump-and-load round trip through Marshal, and the missing-name case. demo() supplies
 * the map using the dependency and requirement builders from MarshalValueDumpTest. Each call
 * returns a new map, so a test may change its copy freely.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.sonatype.nexus.repository.rubygems.marshal.MarshalValueDumpTest.dependency;
import static org.sonatype.nexus.repository.rubygems.marshal.MarshalValueDumpTest.requirement;

class GemSpecificationTest {

  /**
   * The YAML map of the demo gem, as the YAML parser gives it.
   */
  static Map<String, Object> demo() {
    // A HashMap, so a test can remove keys from its own copy.
    Map<String, Object> map = new HashMap<>();
    map.put("name", "demo");
    map.put("version", Collections.singletonMap("version", "1.0.0"));
    map.put("platform", "ruby");
    map.put("authors", Collections.singletonList("A. Author"));
    // The text form that RubyTime.from parses; Z makes it UTC.
    map.put("date", "2021-07-09 00:00:00.000000000 Z");
    map.put("dependencies", Arrays.asList(dependency("rack", ":runtime", ">=", "2", "<", "4"),
        dependency("rake", ":development", "~>", "13.0")));
    map.put("description", "A demo");
    map.put("email", "a@example.org");
    map.put("homepage", "https://example.org/demo");
    map.put("licenses", Collections.singletonList("MIT"));
    map.put("metadata", Collections.emptyMap());
    map.put("required_ruby_version", requirement(">=", "2.2"));
    map.put("required_rubygems_version", requirement(">=", "0"));
    map.put("specification_version", "4");
    map.put("summary", "Demo gem");
    return map;
  }

  @Test
  void buildsFromTheYamlMap() {
    GemSpecification spec = new GemSpecification(demo());
    assertEquals("demo-1.0.0", spec.getCoordinate().toString());
    assertEquals("ruby", spec.getCoordinate().getPlatform());
    // Only rack is listed: the rake entry is a development dependency and is not expected here.
    assertEquals("[rack >= 2, < 4]", spec.getBundlerDependencies().toString());
    assertEquals(">= 2.2", spec.getRequiredRubyVersion().display());
    assertEquals(">= 0", spec.getRequiredRubygemsVersion().display());
    assertEquals("2021-07-09T00:00:00Z", spec.getDate().formatted());
    // The map has neither rubygems_version nor rubyforge_project, so these two values are defaults
    // supplied by GemSpecification.
    assertEquals("3.0.6", spec.getRubygemsVersion());
    assertEquals("4", spec.getSpecificationVersion());
    assertEquals("", spec.getRubyforgeProject());
  }

  @Test
  void dumpsAndLoadsBack() throws Exception {
    GemSpecification spec = new GemSpecification(demo());
    // The load must rebuild a GemSpecification through the 'u' record path, with its version,
    // dependencies and date intact.
    GemSpecification loaded = (GemSpecification) Marshal.load(Marshal.dumpAsBytes(spec));
    assertEquals("demo", loaded.getName());
    assertEquals(new GemVersion("1.0.0"), loaded.getVersion());
    assertEquals("ruby", loaded.getGemPlatform().toPlatformString());
    assertEquals("Demo gem", loaded.getSummary());
    assertEquals("rack :runtime, rake :development", loaded.getDependencies().stream()
        .map(d -> d.getData().get(Symbol.create("@name")) + " " + d.getType()).collect(Collectors.joining(", ")));
    assertEquals("2021-07-09T00:00:00Z", loaded.getDate().formatted());
  }

  @Test
  void aSpecWithoutNameHasNoCoordinate() {
    Map<String, Object> map = demo();
    map.remove("name");
    // Without a name no coordinate can be formed, and null is returned instead of an exception.
    assertNull(new GemSpecification(map).getCoordinate());
  }
}
