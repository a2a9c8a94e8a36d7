/*
 * Pins GemVersion's parsing and ordering: a letter marks a prerelease, surrounding spaces are
 * accepted, malformed text throws IllegalArgumentException, and ordering follows RubyGems.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GemVersionTest {

  @Test
  void prereleaseVersionsHaveALetter() {
    assertTrue(new GemVersion("2.0.0.pre").isPrereleaseGem());
    assertFalse(new GemVersion(" 1.0.0 ").isPrereleaseGem());
  }

  @Test
  void malformedVersionsAreRefused() {
    assertThrows(IllegalArgumentException.class, () -> new GemVersion("1..0"));
    assertThrows(IllegalArgumentException.class, () -> new GemVersion("abc"));
  }

  @Test
  void versionsSortAsRubyGemsSortsThem() {
    // Each version must sort below the next: prerelease 1.0.a precedes 1.0, and 1.10 follows 1.0.1
    // because segments compare as numbers.
    String[] ordered = {"1.0.a", "1.0", "1.0.1", "1.10"};
    for (int n = 1; n < ordered.length; n++) {
      assertTrue(new GemVersion(ordered[n - 1]).compareTo(new GemVersion(ordered[n])) < 0, ordered[n]);
    }
    // Trailing zero segments do not change the value.
    assertTrue(new GemVersion("1.0.0").compareTo(new GemVersion("1")) == 0);
  }
}
