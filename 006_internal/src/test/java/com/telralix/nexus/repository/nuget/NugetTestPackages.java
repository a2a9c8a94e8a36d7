/*
 * Builds small NuGet packages in memory. nuspecZip writes a zip with one entry that wraps the
 * given metadata XML in a package element. nupkg uses it to make a root-level "<id>.nuspec" entry
 * with the id, the version and the authors " A ".
 */
package com.telralix.nexus.repository.nuget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds small .nupkg files for the tests.
 */
public final class NugetTestPackages
{
  /**
   * Only static helpers; the class is never instantiated.
   */
  private NugetTestPackages() {}

  public static byte[] nuspecZip(final String entryName, final String metadata) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the zip stream writes the archive's central directory, so the bytes are taken only
    // after the try block ends.
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(entryName));
      zip.write(("<package xmlns=\"http://schemas.microsoft.com/packaging/2013/05/nuspec.xsd\"><metadata>" + metadata
          + "</metadata></package>").getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    return bytes.toByteArray();
  }

  public static byte[] nupkg(final String id, final String version) throws IOException {
    // The authors value is padded with spaces so that tests can see it trimmed.
    return nuspecZip(id + ".nuspec", "<id>" + id + "</id><version>" + version + "</version><authors> A </authors>");
  }
}
