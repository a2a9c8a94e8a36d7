/*
 * Tests how NugetPackageUtils reads metadata from a package's root-level nuspec and how it tells
 * V3 metadata paths and V3 package content types apart. Also checks how ODataFeedUtils.datetime
 * formats epoch milliseconds.
 */
package com.telralix.nexus.repository.nuget.odata;

import com.telralix.nexus.repository.nuget.NugetPackageException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.nuget.NugetTestPackages.nupkg;
import static com.telralix.nexus.repository.nuget.NugetTestPackages.nuspecZip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NugetPackageUtilsTest
{
  @Test
  void packageMetadataReadsTheRootNuspec() throws Exception {
    // The keys come back upper-cased, and the authors " A " written by nupkg is trimmed to "A".
    assertEquals(Map.of("ID", "Foo", "VERSION", "1.0", "AUTHORS", "A"),
        NugetPackageUtils.packageMetadata(new ByteArrayInputStream(nupkg("Foo", "1.0"))));
    // Three failures: bytes that are not a zip, a nuspec found only under content/ and not at the
    // root, and a nuspec with no version.
    assertThrows(NugetPackageException.class, () -> NugetPackageUtils.packageMetadata(
        new ByteArrayInputStream("not a zip".getBytes(StandardCharsets.UTF_8))));
    assertThrows(NugetPackageException.class, () -> NugetPackageUtils.packageMetadata(
        new ByteArrayInputStream(nuspecZip("content/Foo.nuspec", "<id>Foo</id><version>1.0</version>"))));
    assertThrows(NugetPackageException.class, () -> NugetPackageUtils.packageMetadata(
        new ByteArrayInputStream(nuspecZip("Foo.nuspec", "<id>Foo</id>"))));
  }

  @Test
  void v3FormsAreToldApart() {
    // The upper-case "/v3/INDEX.JSON" is accepted, so the match ignores case; null gives false and
    // does not throw.
    assertTrue(NugetPackageUtils.isV3Metadata("/v3/INDEX.JSON"));
    assertFalse(NugetPackageUtils.isV3Metadata(null));
    assertFalse(NugetPackageUtils.isV3Metadata("/Foo/1.0"));
    // Of the content types shown, only application/x-nupkg marks a V3 package; null gives false.
    assertTrue(NugetPackageUtils.isV3Package("application/x-nupkg"));
    assertFalse(NugetPackageUtils.isV3Package(null));
    assertFalse(NugetPackageUtils.isV3Package("application/zip"));
    // Zero milliseconds is the epoch, printed with three millisecond digits and a trailing Z.
    assertEquals("1970-01-01T00:00:00.000Z", ODataFeedUtils.datetime(0));
  }
}
