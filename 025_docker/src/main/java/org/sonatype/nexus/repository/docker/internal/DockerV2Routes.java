package org.sonatype.nexus.repository.docker.internal;

/**
 * Path prefixes of the Docker registry v2 API.
 */
public final class DockerV2Routes
{
  public static final String V2 = "v2";

  public static final String V2_BLOBS = "v2/-/blobs/";

  private DockerV2Routes() {
  }
}
