/*
 * Tests that FipsEditionValidator refuses to start the Community Edition when either
 * nexus.security.fips.enabled or org.bouncycastle.fips.approved_only is set to "true", and lets it
 * start when the first is "false".
 */
package com.telralix.nexus.fips;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FipsEditionValidatorTest
{
  private static final String NEXUS_FIPS = "nexus.security.fips.enabled";

  private static final String BC_FIPS = "org.bouncycastle.fips.approved_only";

  private final FipsEditionValidator validator = new FipsEditionValidator(new NexusEditionSelector());

  /**
   * System properties are shared by the whole JVM, so both are cleared after every test to keep
   * one test from affecting another.
   */
  @AfterEach
  void clear() {
    System.clearProperty(NEXUS_FIPS);
    System.clearProperty(BC_FIPS);
  }

  @Test
  void communityEditionStartsWithFipsOff() {
    // An explicit "false" must be accepted, not only an unset property.
    System.setProperty(NEXUS_FIPS, "false");
    assertDoesNotThrow(validator::enforceFipsNotEnabled);
  }

  @Test
  void eitherPropertyRefusesTheCommunityEdition() {
    // Each property is set on its own and cleared before the next one, so every pass proves that
    // property alone is enough to refuse.
    for (String property : new String[]{NEXUS_FIPS, BC_FIPS}) {
      System.setProperty(property, "true");
      UnsupportedOperationException e =
          assertThrows(UnsupportedOperationException.class, validator::enforceFipsNotEnabled);
      assertEquals("You cannot use the Community Edition in FIPS mode. Please use the Nexus Professional Edition "
          + "instead.", e.getMessage());
      System.clearProperty(property);
    }
  }
}
