/*
 * Checks the v1 side of the hosted Docker facet: images indexes, layer metadata, content and
 * checksum, tags, ancestry, the import entry points and the foreign-layer URL store of the content
 * facet. Each test builds its own DockerTestHost. The steps run in the order a v1 client uses
 * them, because a pushed layer is only served once its metadata, content and checksum are all in.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.view.Content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.payload;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.sha256;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.text;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.utf8;

class DockerHostedFacetImplV1Test
{
  /**
   * Two 64-hex layer ids; CHILD is used as a layer whose parent is ID or itself.
   */
  static final String ID = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

  static final String CHILD = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";

  @Test
  void layerLifeCycleAndTags() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW_ONCE");
    DockerHostedFacet hosted = host.hosted;
    hosted.putImagesIndex("library/demo", payload(utf8("[{\"id\":\"" + ID + "\"}]"), "application/json"));
    byte[] metadata = utf8("{\"id\":\"" + ID + "\"}");
    hosted.putLayerMetadata(ID, payload(metadata, "application/json"));
    // Metadata alone is not enough for the layer to be found.
    assertThrows(V1Exception.ImageNotFound.class, () -> hosted.getLayerMetadata(ID));
    hosted.putLayerContent(ID, payload(utf8("layer"), "application/octet-stream"));
    // A checksum that does not match is refused.
    assertThrows(V1Exception.InvalidChecksum.class, () -> hosted.putLayerChecksum(ID, "sha256:00"));
    // The accepted checksum is the SHA-256 of the metadata JSON, a newline and the layer bytes.
    hosted.putLayerChecksum(ID, sha256(utf8("{\"id\":\"" + ID + "\"}\nlayer")).toString());
    Content served = hosted.getLayerMetadata(ID);
    // X-Docker-Size is the length of the layer content, five bytes for "layer".
    assertEquals(5L, served.getAttributes().get("X-Docker-Size"));
    hosted.putTag("library/demo", "1.0", Collections.emptyMap(), payload(utf8("\"" + ID + "\""), "application/json"));
    assertEquals("\"" + ID + "\"", text(hosted.getTag("library/demo", "1.0")));
    // A layer without a parent has an ancestry of itself alone.
    assertEquals("[\"" + ID + "\"]", text(hosted.getLayerAncestry(ID)));
    // a v2 tag of the same name has no layer id and is left out of the v1 tags
    host.push("library/demo", "2.0", "v2");
    // Only the v1 tag shows: 2.0 was pushed through v2 and carries no layer id.
    assertEquals("{\"1.0\":\"" + ID + "\"}", text(hosted.getTags("library/demo")));
  }

  @Test
  void parentMustBeComplete() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW");
    host.hosted.putLayerMetadata(ID, payload(utf8("{\"id\":\"" + ID + "\"}"), "application/json"));
    // ID has metadata but no content or checksum, so it cannot yet serve as a parent.
    assertThrows(V1Exception.InvalidLayerMetadata.class, () -> host.hosted.putLayerMetadata(CHILD,
        payload(utf8("{\"id\":\"" + CHILD + "\",\"parent\":\"" + ID + "\"}"), "application/json")));
    // A layer that names itself as parent is refused as well.
    assertThrows(V1Exception.InvalidLayerMetadata.class, () -> host.hosted.putLayerMetadata(CHILD,
        payload(utf8("{\"id\":\"" + CHILD + "\",\"parent\":\"" + CHILD + "\"}"), "application/json")));
  }

  @Test
  void importsStoreWhatTheyImport() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW_ONCE");
    DockerHostedFacet hosted = host.hosted;
    hosted.importV1ImagesIndex("library/demo", payload(utf8("[{\"id\":\"" + ID + "\"}]"), "application/json"));
    hosted.importV1LayerMetadata(ID, payload(utf8("{\"id\":\"" + ID + "\"}"), "application/json"));
    Content layer = hosted.importV1LayerContent(ID, payload(utf8("layer"), "application/octet-stream"));
    // Imports return what they stored, here the five bytes of the layer, and the imported metadata
    // is served without any checksum step.
    assertEquals(5, layer.getSize());
    assertEquals("{\"id\":\"" + ID + "\"}", text(hosted.getLayerMetadata(ID)));
    Content tag = hosted.importV1Tag("library/demo", "1.0", payload(utf8("\"" + ID + "\""), "application/json"));
    assertEquals("\"" + ID + "\"", text(tag));
    byte[] manifest = host.push("library/other", "1.0", "seed");
    // The manifest pushed under library/other is imported under another name and is then found
    // there by tag.
    assertEquals(manifest.length, hosted.importManifestByTag("library/moved", "1.0",
        payload(manifest, DockerTestHost.SCHEMA2)).getSize());
    assertEquals(DockerTestHost.SCHEMA2,
        hosted.getManifestByTag("library/moved", "1.0", V2Manifest.SchemaVersion.SCHEMA2).getContentType());
    DockerContentFacet content = host.repository.facet(DockerContentFacet.class);
    // Importing by tag also stores an asset at the digest path, of kind MANIFEST.
    FluentAsset byDigest = content.findAsset("/v2/library/moved/manifests/" + sha256(manifest)).orElseThrow();
    assertEquals("MANIFEST", byDigest.kind());
  }

  @Test
  void foreignLayerUrlsRoundTrip() throws Exception {
    DockerContentFacet content = new DockerTestHost("ALLOW").repository.facet(DockerContentFacet.class);
    content.updateForeignLayerUrls("sha256:ab", java.util.Arrays.asList("http://a/1", "http://b/2"));
    // The second update replaces the first list instead of adding to it, and an unknown digest
    // gives null.
    content.updateForeignLayerUrls("sha256:ab", java.util.Arrays.asList("http://c/3"));
    assertEquals(java.util.Arrays.asList("http://c/3"), content.getForeignLayerUrls("sha256:ab"));
    assertEquals(null, content.getForeignLayerUrls("sha256:cd"));
  }
}
