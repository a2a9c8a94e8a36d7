/*
 * Drives the v2 API of a hosted Docker facet end to end through DockerTestHost, which builds a
 * fresh repository with the given write policy for each test. Blobs go in through a begin, chunk
 * and complete upload sequence, and manifests are put by tag or by digest. Reads, listings and
 * deletes are then checked against them, and failures are asserted by exception type or by the
 * error code and HTTP status on V2Exception.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.time.Duration;
import java.util.Optional;

import com.google.common.collect.Range;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.view.Content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.SCHEMA2;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.payload;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.sha256;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.text;
import static org.sonatype.nexus.repository.docker.internal.DockerTestHost.utf8;

class DockerHostedFacetImplTest
{
  @Test
  void pushAndPullAnImage() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW_ONCE");
    byte[] layer = utf8("0123456789");
    // The 10-byte layer goes up as two 5-byte chunks; the location is the base URL set by
    // DockerTestHost plus the blob path for its digest.
    UploadCompletion completion = host.upload("library/demo", layer);
    assertEquals("http://localhost/repository/docker-hosted/v2/library/demo/blobs/" + sha256(layer),
        completion.getLocation());
    // The range runs from the first to the last byte offset received, so 10 bytes give 0-9.
    assertEquals("0-9", completion.getRange());
    byte[] manifest = host.push("library/demo", "1.0", "a");

    Content byTag = host.hosted.getManifestByTag("library/demo", "1.0", V2Manifest.SchemaVersion.SCHEMA2);
    assertEquals(SCHEMA2, byTag.getContentType());
    assertEquals(sha256(manifest).toString(), byTag.getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST));
    // Asking for schema 1 of a schema 2 push still gives a v1 manifest, and its architecture comes
    // from the pushed config blob, whose JSON has amd64.
    Content schema1 = host.hosted.getManifestByTag("library/demo", "1.0", V2Manifest.SchemaVersion.SCHEMA1);
    assertEquals("application/vnd.docker.distribution.manifest.v1+json", schema1.getContentType());
    assertTrue(text(schema1).contains("\"architecture\" : \"amd64\""));
    assertArrayEquals(manifest, DockerTestHost.utf8(text(
        host.hosted.getManifestByDigest("library/demo", sha256(manifest)))));
    // not under this name: found through the content-digest search
    assertArrayEquals(manifest, DockerTestHost.utf8(text(
        host.hosted.getManifestByDigest("library/elsewhere", sha256(manifest)))));
    assertEquals("{\"name\":\"library/demo\",\"tags\":[\"1.0\"]}", text(host.hosted.getTagList("library/demo")));
    assertEquals("{\"repositories\":[\"library/demo\"]}", text(host.hosted.getCatalog()));

    // Deleting by digest also drops the tag that pointed at it, so the tag lookup then fails with
    // MANIFEST_UNKNOWN.
    host.hosted.deleteManifest("library/demo", sha256(manifest));
    V2Exception unknown = assertThrows(V2Exception.class,
        () -> host.hosted.getManifestByTag("library/demo", "1.0", V2Manifest.SchemaVersion.SCHEMA2));
    assertEquals("MANIFEST_UNKNOWN", unknown.getError().getCode());
    host.hosted.deleteBlob(sha256(layer));
    assertThrows(V2Exception.BlobNotFound.class, () -> host.hosted.getBlob(sha256(layer)));
  }

  @Test
  void writePolicyOnRePush() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW_ONCE");
    byte[] manifest = host.push("library/demo", "1.0", "a");
    // Under ALLOW_ONCE a second put of the same tag is refused, while the two pushes of latest
    // below succeed; DockerTestHost sets latestPolicy.
    assertThrows(IllegalStateException.class,
        () -> host.hosted.putManifestByTag("library/demo", "1.0", payload(manifest, SCHEMA2), true));
    host.push("library/demo", "latest", "a");
    host.push("library/demo", "latest", "b");
    // Re-putting the identical manifest under its own digest is accepted under ALLOW_ONCE.
    host.hosted.putManifestByDigest("library/demo", sha256(manifest), payload(manifest, SCHEMA2), true);
  }

  @Test
  void digestAndRangeChecks() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW");
    String uuid = host.hosted.beginBlobUpload("library/demo");
    // Nothing has been received yet, so a chunk claiming bytes 5 to 9 does not start where the
    // upload stands and is rejected.
    assertThrows(V2Exception.RangeInvalid.class, () -> host.hosted.uploadBlobRange("library/demo", uuid,
        Optional.of(Range.closed(5L, 9L)), payload(utf8("abcde"), null)));
    // The final digest names other bytes than the five sent, which gives status 400 with
    // DIGEST_INVALID.
    V2Exception wrong = assertThrows(V2Exception.class, () -> host.hosted.completeBlobUpload("library/demo", uuid,
        sha256(utf8("other")), Optional.empty(), payload(utf8("abcde"), null)));
    assertEquals(400, wrong.getStatus());
    assertEquals("DIGEST_INVALID", wrong.getError().getCode());
    // Neither this layer nor this config was uploaded, so the manifest refers to blobs the
    // repository lacks.
    byte[] manifest = DockerTestHost.manifest(utf8("missing layer"), utf8("{}"));
    V2Exception missing = assertThrows(V2Exception.class,
        () -> host.hosted.putManifestByTag("library/demo", "1.0", payload(manifest, SCHEMA2), true));
    assertEquals("MANIFEST_BLOB_UNKNOWN", missing.getError().getCode());
    // The digest in the call is not the manifest's own, so the put fails even with the last
    // argument false.
    assertThrows(V2Exception.DigestInvalid.class, () -> host.hosted.putManifestByDigest("library/demo",
        sha256(utf8("x")), payload(manifest, SCHEMA2), false));
  }

  @Test
  void uploadProgressAndPurge() throws Exception {
    DockerTestHost host = new DockerTestHost("ALLOW");
    String uuid = host.hosted.beginBlobUpload("library/demo");
    assertEquals(0, host.hosted.getBlobUploadProgress("library/demo", uuid));
    host.hosted.uploadBlobRange("library/demo", uuid, Optional.empty(), payload(utf8("abcde"), null));
    // Progress reports the offset of the last byte held, so five bytes give 4, while an empty
    // upload gives 0.
    assertEquals(4, host.hosted.getBlobUploadProgress("library/demo", uuid));
    // An upload id is tied to its name; looked up under another name it is unknown.
    assertThrows(V2Exception.BlobUploadUnknown.class, () -> host.hosted.getBlobUploadProgress("library/other", uuid));
    // another repository on the same blob store keeps its upload through this one's purge
    DockerTestHost other = new DockerTestHost("ALLOW");
    String otherUuid = other.hosted.beginBlobUpload("library/demo");
    other.hosted.uploadBlobRange("library/demo", otherUuid, Optional.empty(), payload(utf8("ab"), null));
    // A zero age purges this repository's pending upload.
    host.hosted.purgeUploads(Duration.ZERO);
    assertThrows(V2Exception.BlobUploadUnknown.class, () -> host.hosted.getBlobUploadProgress("library/demo", uuid));
    // The other repository's upload survives: its two held bytes plus the final one complete to
    // the digest of abc.
    assertEquals(sha256(utf8("abc")).toString(), other.hosted.completeBlobUpload("library/demo", otherUuid,
        sha256(utf8("abc")), Optional.empty(), payload(utf8("c"), null)).getDigest());
  }
}
