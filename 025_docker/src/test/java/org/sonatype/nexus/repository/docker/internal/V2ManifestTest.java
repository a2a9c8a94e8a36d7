/*
 * Tests V2Manifest parsing, digesting and downgrade. read wraps a JSON string in a stream supplier
 * and passes the repository name "n" and an optional content type. The media type of the result
 * comes from the body, whose schemaVersion and fields decide it over a conflicting content type.
 * downgradeToSchema1 converts a schema 2 manifest into schema 1 content, re-reads it, and checks
 * the layer order, the history and the recomputed digest.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class V2ManifestTest
{
  /**
   * These short digests are accepted by DockerDigest.parse, as the assertions below rely on.
   */
  private static final String A = "sha256:aa";

  private static final String B = "sha256:bb";

  private static V2Manifest read(final String json, final String contentType) throws IOException {
    return V2Manifest.readManifest(() -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), "n",
        contentType);
  }

  @Test
  void kindsAndDigests() throws Exception {
    V2Manifest oci = read("{\"schemaVersion\":2,\"config\":{\"digest\":\"" + A + "\"},\"layers\":[{\"digest\":\"" + B
        + "\"}]}", null);
    // With neither a mediaType field nor a content type, a schema 2 body with config and layers is
    // read as an OCI image manifest.
    assertEquals("application/vnd.oci.image.manifest.v1+json", oci.getMediaType());
    // referencedDigests lists the config digest first and then each layer, here A followed by B.
    assertEquals(Arrays.asList(DockerDigest.parse(A), DockerDigest.parse(B)), oci.referencedDigests());
    V2Manifest list = read("{\"schemaVersion\":2,\"manifests\":[{\"digest\":\"" + A + "\"}]}",
        "application/vnd.docker.distribution.manifest.list.v2+json");
    assertEquals("application/vnd.docker.distribution.manifest.list.v2+json", list.getMediaType());
    // A manifest list references no blobs itself; its child manifests come from getListedManifests
    // instead.
    assertEquals(Collections.emptyList(), list.referencedDigests());
    assertEquals(Collections.singletonList(DockerDigest.parse(A)), list.getListedManifests());
    V2Manifest schema1 = read("{\"schemaVersion\":1,\"fsLayers\":[{\"blobSum\":\"" + A + "\"},{\"blobSum\":\"" + A
        + "\"}],\"signatures\":[]}", "text/plain");
    // The text/plain content type gives way to the schema 1 body.
    assertEquals("application/vnd.docker.distribution.manifest.v1+prettyjws", schema1.getMediaType());
    // The same blobSum that appears twice is reported only once.
    assertEquals(Collections.singletonList(DockerDigest.parse(A)), schema1.referencedDigests());
    // Malformed JSON and an unknown schemaVersion both map to ManifestInvalid.
    assertThrows(V2Exception.ManifestInvalid.class, () -> read("{not json", null));
    assertThrows(V2Exception.ManifestInvalid.class, () -> read("{\"schemaVersion\":3}", null));
    // The digest is the SHA-256 of the single byte "a", printed as the algorithm, a colon and 64
    // hex digits.
    assertEquals("sha256:ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb",
        V2Manifest.manifestDigest(() -> new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8))).toString());
  }

  @Test
  void downgradeToSchema1() throws Exception {
    String json = "{\"schemaVersion\":2,\"mediaType\":\"application/vnd.docker.distribution.manifest.v2+json\","
        + "\"config\":{\"digest\":\"" + A + "\"},\"layers\":[{\"digest\":\"" + A + "\"},{\"digest\":\"" + B + "\"}]}";
    Content content = new Content(new StringPayload(json, "application/vnd.docker.distribution.manifest.v2+json"));
    // When the client prefers SCHEMA2, the very same Content object is returned without
    // conversion.
    assertSame(content, V2Manifest.mayDowngrade(content, "n", "1", V2Manifest.SchemaVersion.SCHEMA2));
    Content downgraded = V2Manifest.mayDowngrade(content, "n", "1", V2Manifest.SchemaVersion.SCHEMA1);
    V2Manifest schema1 = V2Manifest.readManifest(() -> V2Manifest.open(downgraded), "n", downgraded.getContentType());
    assertEquals("application/vnd.docker.distribution.manifest.v1+json", schema1.getMediaType());
    // The schema 2 layers are A then B, but the first fsLayer is B, so the layer order is reversed
    // in schema 1.
    assertEquals(B, schema1.fsLayers.get(0).blobSum);
    assertTrue(schema1.history.get(0).v1Compatibility.contains("\"parent\""));
    // The digest attribute of the downgraded content matches a hash of its own bytes, not the
    // digest of the original manifest.
    assertEquals(V2Manifest.manifestDigest(() -> V2Manifest.open(downgraded)).toString(),
        downgraded.getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST));
  }
}
