// Stand-in for the licensing library: the installed licence key, read from the licence file on every call.
package org.sonatype.licensing.product.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class LicenseContent
{
  private final File licenseFile;

  public LicenseContent(final File licenseFile) {
    this.licenseFile = licenseFile;
  }

  public byte[] key() {
    if (licenseFile == null || !licenseFile.exists()) {
      return null;
    }
    try {
      return Files.readAllBytes(licenseFile.toPath());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
