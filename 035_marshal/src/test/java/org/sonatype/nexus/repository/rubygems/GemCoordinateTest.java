/*
 * Checks that gem and quick gemspec paths omit the platform when it is ruby or null, and otherwise
 * append it after the version, as in demo-1.0.0-java.
 */
package org.sonatype.nexus.repository.rubygems;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GemCoordinateTest {

  @Test
  void pathsCarryThePlatformUnlessItIsRuby() {
    GemCoordinate plain = new GemCoordinate("demo", "1.0.0", "ruby");
    assertEquals("gems/demo-1.0.0.gem", plain.gemPath());
    assertEquals("quick/Marshal.4.8/demo-1.0.0.gemspec.rz", plain.gemspecPath());
    assertEquals("gems/demo-1.0.0.gem", new GemCoordinate("demo", "1.0.0", null).gemPath());

    GemCoordinate java = new GemCoordinate("demo", "1.0.0", "java");
    assertEquals("gems/demo-1.0.0-java.gem", java.gemPath());
    assertEquals("quick/Marshal.4.8/demo-1.0.0-java.gemspec.rz", java.gemspecPath());
  }
}
