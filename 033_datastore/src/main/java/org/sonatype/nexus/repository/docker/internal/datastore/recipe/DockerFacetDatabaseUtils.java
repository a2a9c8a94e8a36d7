/*
 * Static helpers for the Docker datastore recipe. They turn asset names into paths, hash a
 * metadata and layer pair into one digest, and find an asset by path in a repository or across a
 * group's leaf members. The class cannot be instantiated.
 */
package org.sonatype.nexus.repository.docker.internal.datastore.recipe;

import com.google.common.hash.Funnels;
import com.google.common.hash.Hasher;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.datastore.DockerContentFacet;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.view.Content;

final class DockerFacetDatabaseUtils
{
  private DockerFacetDatabaseUtils() {
  }

  /**
   * Prefixes the asset name with a slash to form the asset path.
   */
  public static String assetPath(final String assetName) {
    // For example v2/foo becomes /v2/foo; a name already starting with a slash gets a second one.
    return "/" + assetName;
  }

  /**
   * Calculate checksum of the metadata and layer content, separated by a newline.
   *
   * @param metadataAsset and layerAsset - layer and metadata assets to calculate checksum
   * @return digest of the combined content
   */
  public static DockerDigest calculateChecksum(final Content metadataAsset,
                                               final Content layerAsset) throws IOException
  {
    // Both streams feed one hasher through the funnel stream, so the digest covers the metadata
    // bytes, a UTF-8 newline, then the layer bytes, in that order. Swapping the arguments changes
    // the result.
    Hasher hasher = DockerFacetUtils.DOCKER_DIGEST_ALGORITHM.function().newHasher();
    OutputStream out = Funnels.asOutputStream(hasher);

    try (InputStream in = metadataAsset.openInputStream()) {
      ByteStreams.copy(in, out);
    }
    hasher.putString("\n", StandardCharsets.UTF_8);
    try (InputStream in = layerAsset.openInputStream()) {
      ByteStreams.copy(in, out);
    }
    return new DockerDigest(DockerFacetUtils.DOCKER_DIGEST_ALGORITHM.name(), hasher.hash().toString());
  }

  /**
   * For a group, leaf members are searched in the order the group returns them and the first hit
   * wins; later members are not consulted. Any other repository is searched directly. Every
   * repository searched must have a DockerContentFacet.
   */
  public static Optional<FluentAsset> findAsset(final Repository repository, final String assetPath)
  {
    if (repository.getType() instanceof GroupType) {
      GroupFacet groupFacet = repository.facet(GroupFacet.class);
      for (Repository leafRepository : groupFacet.leafMembers()) {
        DockerContentFacet contentFacet = leafRepository.facet(DockerContentFacet.class);
        Optional<FluentAsset> asset = contentFacet.findAsset(assetPath);
        if (asset.isPresent()) {
          return asset;
        }
      }
      return Optional.empty();
    }
    else {
      DockerContentFacet contentFacet = repository.facet(DockerContentFacet.class);
      return contentFacet.findAsset(assetPath);
    }
  }
}
