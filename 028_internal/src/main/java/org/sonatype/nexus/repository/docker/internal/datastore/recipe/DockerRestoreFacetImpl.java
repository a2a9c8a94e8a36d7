/*
 * Restores Docker assets from blobs that already sit in the blob store, wrapping each blob as
 * Content typed by its "BlobStore.content-type" header and handing it to DockerContentFacet. Most
 * asset kinds are stored as hard-linked blobs under their original blob name, tagged with an
 * AssetKind and a small attribute map. Manifests, tags and v1 layer content are first ingested
 * into a TempBlob so that their digest can be computed. The content facet is looked up in doInit,
 * so every restore method depends on initialization having run first.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.docker.datastore.restore.DockerRestoreFacet;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.V2Exception;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.BlobPayload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

@Named
public class DockerRestoreFacetImpl extends FacetSupport implements DockerRestoreFacet {

  /**
   * Used only to compute a v2 manifest's digest from its raw bytes.
   */
  private final V2ManifestUtil v2ManifestUtil;

  /**
   * Null until doInit runs; every restore method goes through it.
   */
  private DockerContentFacet dockerContentFacet;

  @Inject
  public DockerRestoreFacetImpl(final V2ManifestUtil v2ManifestUtil) {
    this.v2ManifestUtil = Preconditions.checkNotNull(v2ManifestUtil);
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    dockerContentFacet = facet(DockerContentFacet.class);
  }

  @Override
  public void restoreV2Blob(final String blobName, final Blob blob) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    // No extra attributes are recorded for plain v2 blobs; the asset is linked to the existing
    // blob under the given name.
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.BLOB, attributes);
  }

  @Override
  public void restoreV2Manifest(final String blobName, final Blob blob, final String name) {
    Map<String, String> headers = blob.getHeaders();
    // The digest is computed from the manifest content itself. A read failure surfaces as
    // V2Exception.DigestInvalid, so no partial manifest is stored.
    DockerDigest digest = getManifestDigest(blobName, blob);
    Content content = new Content(new BlobPayload(blob, headers.get("BlobStore.content-type")));
    // Ingesting a copy of the content yields a TempBlob with hashes for
    // DockerFacetUtils.HASH_ALGORITHMS. try-with-resources closes it once the manifest has been
    // put.
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), DockerFacetUtils.HASH_ALGORITHMS)) {
      dockerContentFacet.putManifestByDigest(name, digest, tempBlob, content);
    }
  }

  @Override
  public void restoreV2Tag(final Blob blob, final String name, final String tag) {
    Map<String, String> headers = blob.getHeaders();
    Content content = new Content(new BlobPayload(blob, headers.get("BlobStore.content-type")));
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), DockerFacetUtils.HASH_ALGORITHMS)) {
      // Unlike restoreV2Manifest, the tag's digest comes from the ingested blob's hashes rather
      // than from parsing the manifest.
      DockerDigest digest = getDigest(tempBlob);
      dockerContentFacet.putManifestByTag(name, tag, digest, tempBlob, content);
    }
  }

  @Override
  public void restoreV2Catalog(final String blobName, final Blob blob) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.CATALOG, attributes);
  }

  @Override
  public void restoreV2TagsList(final String blobName, final Blob blob) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.TAG_LIST, attributes);
  }

  @Override
  public void restoreV1Image(final String blobName, final Blob blob) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.IMAGES, attributes);
  }

  @Override
  public void restoreV1LayerMetadata(final String blobName, final Blob blob, final String layerId, final String type ) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    try {
      // The layer metadata JSON is read from the blob stream so its "parent" value can be stored
      // as an attribute next to the layer id.
      Map<String, Object> layerMetadata = DockerFacetUtils.readLayerMetadata(blob::getInputStream);
      attributes.put("parent", layerMetadata.get("parent"));
      attributes.put("layerId", layerId);
      dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
          AssetKind.LAYER_METADATA, attributes);
    }
    catch (IOException e) {
      // On a read failure the metadata asset is not restored at all; the error is logged and not
      // rethrown.
      log.error("Unable to restore v1 layer metadata id {} and type {}", layerId,  type, e);
    }
  }

  @Override
  public void restoreV1LayerContent(final String blobName, final Blob blob, final String layerId, final String type) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    Content content = new Content(new BlobPayload(blob, headers.get("BlobStore.content-type")));
    // Ingest is used here only to get the digest. The TempBlob is closed before the put, and the
    // original content is what gets hard-linked.
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), DockerFacetUtils.HASH_ALGORITHMS)) {
      attributes.put("content_digest", getDigest(tempBlob).toString());
    }
    attributes.put("layerId", layerId);
    dockerContentFacet.putHardLinkedBlob(blobName, content , AssetKind.LAYER_CONTENT, attributes);
  }

  @Override
  public void restoreV1LayerAncestry(final String blobName, final Blob blob, final String layerId, final String type) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.LAYER_ANCESTRY, attributes);
  }

  @Override
  public void restoreV1Tag(final String blobName, final Blob blob, final String name, final String tag) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    Content content = new Content(new BlobPayload(blob, headers.get("BlobStore.content-type")));
    try (TempBlob tempBlob = dockerContentFacet.blobs().ingest(new Content(content), DockerFacetUtils.HASH_ALGORITHMS)) {
      DockerDigest digest = getDigest(tempBlob);
      attributes.put("content_digest", digest.toString());

      Map<String, Object> componentAttributes = new HashMap<>();
      componentAttributes.put("imageName", name);
      componentAttributes.put("imageTag", tag);
      try {
        // The layer id is parsed from the tag blob itself. If that fails, the tag is still stored,
        // just without a layerId attribute.
        String layerId = DockerFacetUtils.readLayerId(blob::getInputStream);
        attributes.put("layerId", layerId);
        componentAttributes.put("layerId", layerId);
      }
      catch (IOException e) {
        log.error("Unable to restore v1 tag", e);
      }
      // Must stay inside the try block because putTag still reads from the open TempBlob.
      dockerContentFacet.putTag(name, tag, tempBlob, content, attributes, componentAttributes);
    }
  }

  @Override
  public void restoreV1Tags(final String blobName, final Blob blob) {
    Map<String, String> headers = blob.getHeaders();
    Map<String, Object> attributes = new HashMap<>();
    dockerContentFacet.putHardLinkedBlob(blobName, new Content(new BlobPayload(blob, headers.get("BlobStore.content-type"))),
        AssetKind.TAGS, attributes);
  }

  private DockerDigest getDigest(final TempBlob blob) {
    // Relies on DOCKER_DIGEST_ALGORITHM being one of the algorithms computed at ingest. Otherwise
    // there is no hash to read.
    HashCode hashCode = blob.getHashes().get(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM);
    // The digest is the algorithm name paired with the hash's hex string.
    return new DockerDigest(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM.name(), hashCode.toString());
  }

  private DockerDigest getManifestDigest(final String name, final Blob blob) {
    try {
      return v2ManifestUtil.manifestDigest(blob::getInputStream);
    }
    catch (IOException e) {
      // The IOException becomes an unchecked V2Exception, so a single bad manifest aborts that
      // restore call.
      throw new V2Exception.DigestInvalid("Unable to generate digest for " + name);
    }
  }
}
