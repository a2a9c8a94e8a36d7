/*
 * Checks that LicenseEnvironment reports NEXUS_LICENSE_FILE as an absolute File, or null when the
 * variable is unset. The expectation is read from the same live environment, so the test passes
 * either way.
 */
package com.telralix.nexus.bootstrap.entrypoint.license;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LicenseEnvironmentTest
{
  @Test
  void licenseFileComesFromTheEnvironment() {
    String value = System.getenv("NEXUS_LICENSE_FILE");
    File expected = value == null ? null : new File(value).getAbsoluteFile();
    assertEquals(expected, new LicenseEnvironment().getLicenseFile());
  }
}
