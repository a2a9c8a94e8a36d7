/*
 * Loads hex vectors from Vectors and checks the Java values Marshal.load builds. Links give back
 * the identical instance, gem classes map to their own types, index files round-trip byte for
 * byte, times come back in UTC, malformed streams throw IOException, and strings are decoded by
 * their encoding variables.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.sonatype.nexus.repository.rubygems.marshal.Vectors.bytes;

class MarshalLoadTest {

  @Test
  void linksResolveToTheSameObjects() throws Exception {
    List<?> list = (List<?>) Marshal.load(bytes(Vectors.LINKS));
    assertEquals(Arrays.asList("a", "s", "s", Arrays.asList("x"), Arrays.asList("x")), list);
    // assertSame rather than equals: a link must resolve to the object already in the table.
    assertSame(list.get(1), list.get(2));
    assertSame(list.get(3), list.get(4));
  }

  @Test
  void gemValuesLoadIntoTheirClasses() throws Exception {
    assertEquals(new GemVersion("1.0.0"), Marshal.load(bytes(Vectors.VERSION)));
    assertEquals(">= 2.2", ((GemRequirement) Marshal.load(bytes(Vectors.REQUIREMENT))).display());

    GemDependency dependency = (GemDependency) Marshal.load(bytes(Vectors.DEPENDENCY));
    assertEquals(":runtime", dependency.getType().toString());
    assertEquals("rack >= 2", dependency.getBundlerDependency().toString());
    Map<Symbol, Object> data = dependency.getData();
    // Both variables name one object in the stream, so the loaded map holds a single shared
    // instance.
    assertSame(data.get(Symbol.create("@requirement")), data.get(Symbol.create("@version_requirements")));

    assertEquals("x86_64-linux", ((GemPlatform) Marshal.load(bytes(Vectors.PLATFORM))).toPlatformString());
  }

  @Test
  @SuppressWarnings("unchecked")
  void indexesLoadAndDumpBackToTheSameBytes() throws Exception {
    SpecsIndex specs = new SpecsIndex((List<List<Object>>) Marshal.load(bytes(Vectors.SPECS)));
    assertEquals("[[demo, 1.0.0, ruby], [rack, 2.2.3, ruby]]", specs.toString());
    // Dumping the loaded index must reproduce the input bytes exactly, so numbering and string
    // flags survive the trip.
    assertEquals(Vectors.SPECS, Vectors.hex(Marshal.dumpAsBytes(specs)));

    BundlerGems gems = new BundlerGems((List<Map<Symbol, Object>>) Marshal.load(bytes(Vectors.BUNDLER)));
    assertEquals(Vectors.BUNDLER, Vectors.hex(Marshal.dumpAsBytes(gems)));
  }

  @Test
  void timesLoadWithTheirZoneDroppedAndLinked() throws Exception {
    RubyTime time = (RubyTime) Marshal.load(bytes("0408753a0954696d650d" + Vectors.TIME));
    assertEquals("2021-07-09T01:02:03Z", time.formatted());

    List<?> times = (List<?>) Marshal.load(bytes(Vectors.TIME_LINKS));
    assertEquals(2, times.size());
    // The second time resolves to the very object loaded first.
    assertSame(times.get(0), times.get(1));
    assertEquals("2021-01-01T00:00:00Z", ((RubyTime) times.get(0)).formatted());
  }

  @Test
  void badStreamsAreRefused() {
    // Each stream must fail with IOException, not with an unchecked exception or a partial value.
    assertThrows(IOException.class, () -> Marshal.load(bytes("04095b00")));
    assertThrows(IOException.class, () -> Marshal.load(bytes("04085b064009")));
    assertThrows(IOException.class, () -> Marshal.load(bytes("04085b06")));
  }

  @Test
  void stringsAreDecodedByTheirEncoding() throws Exception {
    // A RubyString round-trips to a plain String, and the int element comes back as a boxed
    // Integer.
    assertEquals(Arrays.asList("é", 1), Marshal.load(Marshal.dumpAsBytes(Arrays.asList(new RubyString("é"), 1))));
    // US-ASCII (E false), binary (no variables), Shift_JIS (encoding variable)
    String hex = "04085b0849220661063a064546" + "2206e9" + "49220782a0063a0d656e636f64696e67220e53686966745f4a4953";
    assertEquals(Arrays.asList("a", "\u00e9", "\u3042"), Marshal.load(bytes(hex)));
  }
}
