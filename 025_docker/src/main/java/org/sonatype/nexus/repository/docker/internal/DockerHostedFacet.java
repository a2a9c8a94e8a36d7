package org.sonatype.nexus.repository.docker.internal;

import com.google.common.collect.Range;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;

/**
 * Docker {@link DockerHostedFacet} API.
 */
@Facet.Exposed
public interface DockerHostedFacet
    extends Facet
{
  /*
   * V1 index methods
   */

  /**
   * Retrieves the image index for a given repository.
   */
  Content getImagesIndex(String name) throws IOException;

  /**
   * Updates the image index for a given repository.
   */
  void putImagesIndex(String name, Payload payload) throws IOException;

  /**
   * Retrieves the layer metadata for the given layer.
   */
  Content getLayerMetadata(String layerId) throws IOException;

  /**
   * Updates the layer metadata for the given layer.
   */
  void putLayerMetadata(String layerId, Payload payload) throws IOException;

  /**
   * Retrieves the layer content for the given layer.
   */
  Content getLayerContent(String layerId) throws IOException;

  /**
   * Updates the layer content for the given layer.
   */
  void putLayerContent(String layerId, Payload payload) throws IOException;

  /**
   * Updates the layer checksum for the given layer.
   */
  void putLayerChecksum(String layerId, String checksum) throws IOException;

  /**
   * Retrieves the layer ancestry for the given layer.
   */
  Content getLayerAncestry(String layerId) throws IOException;

  /*
   * V1 tag methods
   */

  /**
   * Retrieves a tag for an image.
   */
  Content getTag(String name, String tag) throws IOException;

  /**
   * Retrieves tags for a given repository.
   */
  Content getTags(String name) throws IOException;

  /**
   * Update tags for a given repository.
   */
  void putTag(final String name, final String tag, final Map<String, String> tagMetadata, final Payload payload)
      throws IOException;

  /*
   * V2 Content methods
   */

  /**
   * Retrieves a docker manifest by tag.
   */
  Content getManifestByTag(final String name, final String tag);

  /**
   * Retrieves a docker manifest by content digest.
   */
  Content getManifestByDigest(final String name, final String tag);

  /**
   * Deletes a docker manifest by tag or digest.
   */
  void deleteManifest(final String name, final String reference) throws IOException;

  /**
   * Retrieves a docker blob by digest.
   */
  Content getBlob(final String digest);

  /**
   * Deletes a docker blob.
   */
  void deleteBlob(final String digest);

  /*
   * V2 Upload methods
   */

  /**
   * Begins uploading a blob
   */
  String beginBlobUpload(final String name) throws IOException;

  /**
   * Uploads a blob chunk
   */
  Range<Long> uploadBlobRange(String name,
                              String uploadId,
                              Optional<Range<Long>> contentRange,
                              Payload payload) throws IOException;

  /**
   * Completes a blob upload
   */
  UploadCompletion completeBlobUpload(String name,
                                      String uploadId,
                                      String digest,
                                      Optional<Range<Long>> contentRange,
                                      Payload payload) throws IOException;

  /**
   * Deletes a blob upload
   */
  void deleteUpload(final String name, final String uploadId);

  /**
   * Stores a Docker manifest content by image name and tag
   */
  Content putManifest(String name, String tag, Payload payload) throws IOException;

  /**
   * Retrieves the catalog of a Docker repository.
   */
  Content getCatalog() throws IOException;

  /**
   * Retrieves a tag list of a given Docker image.
   */
  Content getTagList(String name) throws IOException;

  /**
   * Obtain uploaded bytes for a given upload id
   */
  long getBlobUploadProgress(final String name, final String uploadId);
}
