package org.sonatype.nexus.repository.docker.internal;

/**
 * Path prefixes of the Docker registry v1 API.
 */
public final class DockerV1Routes
{
  public static final String V1_IMAGES = "v1/images";

  public static final String V1_REPOSITORIES = "v1/repositories";

  private DockerV1Routes() {
  }
}
