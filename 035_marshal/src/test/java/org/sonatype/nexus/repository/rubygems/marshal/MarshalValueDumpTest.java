/*
 * Checks that Marshal.dumpAsBytes writes a gem version, a requirement, a dependency, a platform, a
 * specs index and a Bundler gems list byte for byte as the Vectors constants hold them, comparing
 * both sides as hex strings. It also checks that a RubyTime dumps itself in the same way. The
 * requirement and dependency helpers build the nested map shapes that the GemRequirement and
 * GemDependency constructors take.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.sonatype.nexus.repository.rubygems.marshal.Vectors.hex;

class MarshalValueDumpTest {

  /**
   * Pairs the arguments as operator and version, e.g. (">=", "2.2") gives {"requirements": [[">=",
   * {"version": "2.2"}]]}; an odd count of arguments reads past the end of the array and throws
   * ArrayIndexOutOfBoundsException.
   */
  static Map<String, List<List<Object>>> requirement(final Object... pairs) {
    List<List<Object>> list = new java.util.ArrayList<>();
    for (int n = 0; n < pairs.length; n += 2) {
      list.add(Arrays.asList(pairs[n], Collections.singletonMap("version", pairs[n + 1])));
    }
    return Collections.singletonMap("requirements", list);
  }

  static Map<String, Object> dependency(final String name, final String type, final Object... pairs) {
    // A LinkedHashMap keeps the keys in insertion order, so the map iterates in the same order on
    // every run.
    Map<String, Object> map = new java.util.LinkedHashMap<>();
    map.put("name", name);
    map.put("requirement", requirement(pairs));
    map.put("type", type);
    map.put("prerelease", false);
    // A second call builds a separate but equal map, so requirement and version_requirements share
    // no instance.
    map.put("version_requirements", requirement(pairs));
    return map;
  }

  @Test
  void versionRequirementDependencyAndPlatformAreWrittenAsRubyWritesThem() throws Exception {
    assertEquals(Vectors.VERSION, hex(Marshal.dumpAsBytes(new GemVersion("1.0.0"))));
    assertEquals(Vectors.REQUIREMENT, hex(Marshal.dumpAsBytes(new GemRequirement(requirement(">=", "2.2")))));
    assertEquals(Vectors.DEPENDENCY, hex(Marshal.dumpAsBytes(new GemDependency(dependency("rack", ":runtime", ">=", "2")))));
    assertEquals(Vectors.PLATFORM, hex(Marshal.dumpAsBytes(GemPlatform.parse("x86_64-linux"))));
  }

  @Test
  void indexesAreWrittenAsRubyWritesThem() throws Exception {
    SpecsIndex specs = new SpecsIndex();
    specs.add("rack", new GemVersion("2.2.3"), "ruby");
    specs.add("demo", new GemVersion("1.0.0"), "ruby");
    assertEquals(Vectors.SPECS, hex(Marshal.dumpAsBytes(specs)));

    BundlerGems gems = new BundlerGems();
    gems.add("demo", "1.0.0", "ruby", Collections.singletonList(new BundlerDependency("rack", ">= 2, < 4")));
    assertEquals(Vectors.BUNDLER, hex(Marshal.dumpAsBytes(gems)));
  }

  @Test
  void timeIsWrittenInRubysEightByteForm() {
    // RubyTime dumps itself here, so Marshal.dumpAsBytes is not involved; the text carries a Z
    // zone, which fixes the instant.
    assertEquals(Vectors.TIME, hex(RubyTime.from("2021-07-09 01:02:03 Z").marshalDump()));
  }
}
