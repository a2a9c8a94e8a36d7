package org.sonatype.nexus.repository.docker.internal;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerFacetUtilsTest
{
  @Test
  void namesAndChecks() throws Exception {
    DockerDigest digest = DockerDigest.parse("sha256:ab");
    assertEquals("v2/library/demo/manifests/1.0", DockerFacetUtils.tagName("library/demo", "1.0"));
    assertEquals("v1/repositories/library/demo/tags/1.0", DockerFacetUtils.v1tagName("library/demo", "1.0"));
    assertEquals("v2/-/blobs/sha256:ab", DockerFacetUtils.blobName(digest));
    assertEquals("v2/library/demo/manifests/sha256:ab", DockerFacetUtils.manifestName("library/demo", digest));
    assertEquals("0123456789abcdef", DockerFacetUtils.validateLayerId("0123456789abcdef"));
    assertThrows(V1Exception.InvalidImageId.class, () -> DockerFacetUtils.validateLayerId("0123456789ABCDEF"));
    DockerFacetUtils.validateContentDigest(new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8)),
        DockerDigest.parse("sha256:ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb"));
    assertThrows(V2Exception.DigestInvalid.class, () -> DockerFacetUtils.validateContentDigest(
        new ByteArrayInputStream("b".getBytes(StandardCharsets.UTF_8)), digest));
  }
}
