/*
 * Handles V2Manifest for a datastore Docker repository. Reading and digesting are delegated to
 * V2Manifest. mayDowngrade turns a single schema 2 manifest into schema 1 when schema 1 is
 * requested. validateManifest checks that the blobs and listed manifests a manifest refers to
 * already exist in the repository. Every lookup goes through DockerContentFacet.findAsset, with a
 * leading slash before the blob or manifest name.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.view.Content;

/**
 * Reads, checks and downgrades manifests of a datastore repository.
 */
@Named
@Singleton
public class V2ManifestUtil
{
  /**
   * Layers of this media type may be absent from the repository without failing validation.
   */
  private static final String FOREIGN_LAYER = "application/vnd.docker.image.rootfs.foreign.diff.tar.gzip";

  public V2Manifest readManifest(final Supplier<InputStream> supplier, final String name,
                                 @Nullable final String contentType) throws IOException
  {
    return V2Manifest.readManifest(supplier, name, contentType);
  }

  public DockerDigest manifestDigest(final Supplier<InputStream> supplier) throws IOException {
    return V2Manifest.manifestDigest(supplier);
  }

  public Content mayDowngrade(final Content content,
                              final String name,
                              final String tag,
                              final V2Manifest.SchemaVersion schemaVersion,
                              final Repository repository) throws IOException
  {
    // Any requested version other than schema 1 gets the content back unchanged.
    if (schemaVersion != V2Manifest.SchemaVersion.SCHEMA1) {
      return content;
    }
    // Parsed from a stream over the same content, using the content's own type.
    V2Manifest manifest = readManifest(() -> V2Manifest.open(content), name, content.getContentType());
    // Manifest lists and manifests already in schema 1 are returned as they are.
    if (manifest.isList() || manifest.isSchema1()) {
      return content;
    }
    // Stays null when the manifest has no config or its blob is not stored, and toSchema1 then
    // receives null.
    Map<String, Object> imageConfig = null;
    if (manifest.config != null) {
      Optional<FluentAsset> configBlob = repository.facet(DockerContentFacet.class)
          .findAsset("/" + DockerFacetUtils.blobName(manifest.config.digest));
      if (configBlob.isPresent()) {
        try (InputStream in = configBlob.get().download().openInputStream()) {
          imageConfig = DockerFacetUtils.mapper.readValue(in, DockerFacetUtils.JSON_AS_MAP_TYPE_REF);
        }
      }
    }
    return V2Manifest.toSchema1(manifest, name, tag, imageConfig);
  }

  public void validateManifest(final Repository repository,
                               final String name,
                               @Nullable final String tag,
                               final V2Manifest manifest)
  {
    DockerContentFacet content = repository.facet(DockerContentFacet.class);
    if (manifest.isSchema1()) {
      // Only schema 1 manifests have their name and tag compared with the request; a null tag
      // skips the tag comparison.
      if (!name.equals(manifest.name) || (tag != null && !tag.equals(manifest.tag))) {
        throw new V2Exception.ManifestInvalid("manifest name or tag does not match the request");
      }
    }
    // Digests of foreign layers, exempt from the blob check below.
    Set<String> foreign = new HashSet<>();
    if (manifest.layers != null) {
      manifest.layers.stream().filter(layer -> FOREIGN_LAYER.equals(layer.mediaType))
          .forEach(layer -> foreign.add(layer.digest));
    }
    // Every referenced digest must exist as a blob asset unless it is foreign; the first missing
    // one throws.
    for (DockerDigest digest : manifest.referencedDigests()) {
      if (!foreign.contains(digest.toString())
          && !content.findAsset("/" + DockerFacetUtils.blobName(digest)).isPresent()) {
        throw blobUnknown(digest);
      }
    }
    // For a list, each listed manifest must be stored under this image name by digest, and a
    // missing one raises the same blob-unknown error.
    for (DockerDigest digest : manifest.getListedManifests()) {
      if (!content.findAsset("/" + DockerFacetUtils.manifestName(name, digest)).isPresent()) {
        throw blobUnknown(digest);
      }
    }
  }

  private static V2Exception blobUnknown(final DockerDigest digest) {
    // Built rather than thrown here, so each caller throws it; status 400 carries the digest as
    // the error detail.
    return new V2Exception(400, new V2Error("MANIFEST_BLOB_UNKNOWN", "blob unknown to registry", digest.toString()));
  }
}
