/*
 * Drives DockerContentValidator.determineContentType through its branches. Each case picks an
 * asset name and a body, and checks either the content type returned or an
 * InvalidContentException. The validator's application directory is a JUnit temp folder. The last
 * assertion checks that a rejected strict v1 image JSON left a failure folder there.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.repository.InvalidContentException;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DockerContentValidatorTest
{
  @TempDir
  Path temporary;

  /**
   * Builds a fresh validator on every call, wrapping the default validator; strict comes first,
   * and the bytes come from a supplier that opens a new stream each time.
   */
  private String type(final byte[] bytes, final String name, final boolean strict) throws IOException {
    return new DockerContentValidator(new DefaultContentValidator(), new ApplicationDirectories(temporary.toFile()))
        .determineContentType(strict, () -> new ByteArrayInputStream(bytes), null, name, null);
  }

  private static byte[] utf8(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void eachBranch() throws Exception {
    // A real gzip stream of the word layer, so this blob can be typed by its content.
    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
      out.write(utf8("layer"));
    }
    assertEquals("application/vnd.docker.image.rootfs.diff.tar.gzip",
        type(gzip.toByteArray(), "v2/-/blobs/sha256:ab", false));
    assertEquals("application/vnd.docker.container.image.v1+json", type(utf8("{\"os\":\"linux\"}"),
        "v2/-/blobs/sha256:ab", false));
    // 1024 zero bytes are neither gzip nor JSON, so both a v2 blob name and a v1 layer name fall
    // back to octet-stream.
    assertEquals("application/octet-stream", type(new byte[1024], "v2/-/blobs/sha256:ab", false));
    assertEquals("application/octet-stream", type(new byte[1024], "v1/images/ab/layer", false));
    // A manifest's type is taken from its own mediaType field.
    assertEquals("application/vnd.docker.distribution.manifest.v2+json", type(utf8(
        "{\"schemaVersion\":2,\"mediaType\":\"application/vnd.docker.distribution.manifest.v2+json\"}"),
        "v2/library/demo/manifests/1.0", false));
    // Truncated JSON under a manifest name is rejected even with strict off.
    assertThrows(InvalidContentException.class, () -> type(utf8("{"), "v2/library/demo/manifests/1.0", false));
    assertEquals("application/json", type(utf8("{\"name\":\"x\"}"), "v2/library/demo/tags/list", false));
    // A strict v1 image JSON passes when the body is JSON and is rejected when it is plain text.
    assertEquals("application/json", type(utf8("{\"id\":\"ab\"}"), "v1/images/ab/json", true));
    assertThrows(InvalidContentException.class, () -> type(utf8("plain"), "v1/images/ab/json", true));
    // A name outside the v1 and v2 layouts is rejected even with valid JSON and strict off.
    assertThrows(InvalidContentException.class, () -> type(utf8("{}"), "other/x", false));
    // The failed strict v1 check above must have written under docker-content-validation-failures,
    // in a folder following the asset's path.
    assertTrue(Files.isDirectory(temporary.resolve("docker-content-validation-failures/v1/images/ab")));
  }
}
