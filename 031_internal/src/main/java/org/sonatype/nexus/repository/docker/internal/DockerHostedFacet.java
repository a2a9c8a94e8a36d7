/*
 * Declares the storage operations of a hosted Docker repository facet, exposed through the facet
 * system as marked by Facet.Exposed. The V1 group covers image indexes, layer metadata, content,
 * checksums, ancestry and tags. The V2 group covers manifests by tag or digest, blobs, blob
 * uploads in begin, range and complete steps, and catalog and tag listing. The import methods take
 * a payload for V1 or V2 content and return Content.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.google.common.collect.Range;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;

@Facet.Exposed
public interface DockerHostedFacet
    extends Facet
{
  //
  // V1
  //

  Content getImagesIndex(String name) throws IOException;

  void putImagesIndex(String name, Payload payload) throws IOException;

  Content getLayerMetadata(String layerId) throws IOException;

  void putLayerMetadata(String layerId, Payload payload) throws IOException;

  Content getLayerContent(String layerId) throws IOException;

  void putLayerContent(String layerId, Payload payload) throws IOException;

  void putLayerChecksum(String layerId, String checksum) throws IOException;

  Content getLayerAncestry(String layerId) throws IOException;

  Content getTag(String name, String tag) throws IOException;

  Content getTags(String name) throws IOException;

  /**
   * Unlike getTag, the first parameter is named layerId, and the tag attributes travel as a string
   * map beside the payload.
   */
  void putTag(String layerId, String tag, Map<String, String> attributes, Payload content) throws IOException;

  //
  // V2
  //

  Content getManifestByTag(final String name, final String tag, final V2Manifest.SchemaVersion schemaVersion)
      throws IOException;

  /**
   * Digest lookups and blob getters declare no IOException, unlike the tag-based manifest read.
   */
  Content getManifestByDigest(final String name, final DockerDigest digest);

  void deleteManifest(final String name, final DockerDigest digest) throws IOException;

  Content getBlob(final DockerDigest digest);

  void deleteBlob(final DockerDigest digest);

  String beginBlobUpload(final String name) throws IOException;

  /**
   * The range argument is optional; the result is a Range of Long.
   */
  Range<Long> uploadBlobRange(final String name,
                              final String uuid,
                              final Optional<Range<Long>> range,
                              final Payload payload) throws IOException;

  /**
   * Finishing an upload takes the expected digest, may carry a last range and payload, and returns
   * an UploadCompletion.
   */
  UploadCompletion completeBlobUpload(final String name,
                                      final String uuid,
                                      final DockerDigest digest,
                                      final Optional<Range<Long>> range,
                                      final Payload payload) throws IOException;

  void deleteUpload(final String name, final String uuid) throws IOException;

  /**
   * Takes a Duration and declares no checked exception.
   */
  void purgeUploads(final Duration duration);

  Content putManifestByTag(final String name, final String tag, final Payload payload, boolean verifyManifest)
      throws IOException;

  Content putManifestByDigest(final String name, final DockerDigest digest, final Payload payload,
                              boolean verifyManifest) throws IOException;

  Content getCatalog() throws IOException;

  Content getTagList(final String name) throws IOException;

  long getBlobUploadProgress(final String name, final String uuid) throws IOException;

  Content importManifestByDigest(String name, DockerDigest digest, Payload payload) throws IOException;

  Content importManifestByTag(String name, String tag, Payload payload) throws IOException;

  Content importV1LayerMetadata(String layerId, Payload payload) throws IOException;

  Content importV1LayerContent(String layerId, Payload payload) throws IOException;

  Content importV1ImagesIndex(String name, Payload payload) throws IOException;

  Content importV1Tag(String name, String tag, Payload payload) throws IOException;
}
