package org.sonatype.nexus.repository.docker;

import org.sonatype.nexus.repository.Facet;

/**
 * Garbage collection of a Docker repository.
 */
@Facet.Exposed
public interface DockerGCFacet
    extends Facet
{
  /**
   * Deletes unused manifests, v1 layers and v2 blobs last updated more than {@code deployOffsetHours} ago; with
   * {@code onlyUnusedBySameRepo} false, blobs referenced from other Docker repositories are kept.
   */
  void deleteUnusedManifestsAndImages(int deployOffsetHours, boolean onlyUnusedBySameRepo);
}
