/*
 * Runs manifest validation against a live test repository, reading each manifest from a JSON
 * string.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.sha256;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.utf8;

class V2ManifestUtilTest
{
  private final V2ManifestUtil util = new V2ManifestUtil();

  private V2Manifest read(final String json) throws Exception {
    // Parses the JSON as a manifest for library/demo.
    return util.readManifest(() -> new ByteArrayInputStream(utf8(json)), "library/demo", null);
  }

  @Test
  void validation() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW");
    byte[] config = utf8("{}");
    host.upload("library/demo", config);
    // The config blob is uploaded but the layer is not; with the foreign-layer media type the
    // missing layer still passes.
    util.validateManifest(host.repository, "library/demo", "1.0", read("{\"schemaVersion\":2,\"config\":{\"digest\":\""
        + sha256(config) + "\"},\"layers\":[{\"mediaType\":\"application/vnd.docker.image.rootfs.foreign.diff.tar.gzip\","
        + "\"digest\":\"" + sha256(utf8("elsewhere")) + "\"}]}"));
    // A manifest list naming an absent manifest fails with MANIFEST_BLOB_UNKNOWN, even with no
    // tag.
    V2Exception listed = assertThrows(V2Exception.class, () -> util.validateManifest(host.repository, "library/demo",
        null, read("{\"schemaVersion\":2,\"manifests\":[{\"digest\":\"" + sha256(utf8("x")) + "\"}]}")));
    assertEquals("MANIFEST_BLOB_UNKNOWN", listed.getError().getCode());
    // A schema 1 manifest naming library/other, with no layers, is refused when validated under
    // library/demo.
    assertThrows(V2Exception.ManifestInvalid.class, () -> util.validateManifest(host.repository, "library/demo",
        "1.0", read("{\"schemaVersion\":1,\"name\":\"library/other\",\"tag\":\"1.0\",\"fsLayers\":[]}")));
  }
}
