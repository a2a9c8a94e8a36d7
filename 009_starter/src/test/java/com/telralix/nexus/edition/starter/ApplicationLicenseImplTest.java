/*
 * Tests ApplicationLicenseImpl, which reads its key through a LicenseContent. With a null file
 * nothing is installed and there is no fingerprint. With a file, the fingerprint is expected to
 * equal the SHA-256 hex of the file's text, and refresh picks up a changed or deleted file.
 * isValid stays false in every case, matching AbstractApplicationLicense.
 */
package com.telralix.nexus.edition.starter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.common.hash.Hashing;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.licensing.product.util.LicenseContent;
import org.sonatype.licensing.product.util.LicenseFingerprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationLicenseImplTest
{
  @Test
  void noLicenceFileIsNotInstalled() {
    ApplicationLicenseImpl license =
        new ApplicationLicenseImpl(new LicenseFingerprinter(), List.of(), new LicenseContent(null));
    assertFalse(license.isInstalled());
    assertFalse(license.isValid());
    assertNull(license.getFingerprint());
  }

  @Test
  void installedKeyIsFingerprintedButNeverValidAndRefreshFollowsTheFile(@TempDir final Path dir) throws Exception {
    Path file = dir.resolve("licence.key");
    Files.writeString(file, "first");
    ApplicationLicenseImpl license =
        new ApplicationLicenseImpl(new LicenseFingerprinter(), List.of(), new LicenseContent(file.toFile()));
    assertTrue(license.isInstalled());
    assertFalse(license.isValid());
    // For example, a file holding "first" must give the Guava SHA-256 hex of "first" as its
    // fingerprint.
    assertEquals(sha256("first"), license.getFingerprint());

    Files.writeString(file, "second");
    // refresh re-reads the file, so the fingerprint moves to the hash of "second" and the licence
    // is still invalid.
    license.refresh();
    assertEquals(sha256("second"), license.getFingerprint());
    assertFalse(license.isValid());

    Files.delete(file);
    // After the file is deleted, the test expects refresh to leave no key, so isInstalled turns
    // false.
    license.refresh();
    assertFalse(license.isInstalled());
  }

  /**
   * Hex SHA-256 of the UTF-8 text, the expected fingerprint form.
   */
  private static String sha256(final String text) {
    return Hashing.sha256().hashString(text, StandardCharsets.UTF_8).toString();
  }
}
