package org.sonatype.nexus.repository.docker.internal;

import java.util.Arrays;
import java.util.List;

/**
 * Kinds of Docker media types.
 */
public enum MediaType
{
  IMAGE_INDEX("application/vnd.docker.distribution.manifest.list.v2+json", "application/vnd.oci.image.index.v1+json");

  private final List<String> types;

  MediaType(final String... types) {
    this.types = Arrays.asList(types);
  }

  /**
   * True when the media type, without its parameters, is one of this kind's types.
   */
  public boolean matches(final String mediaType) {
    return mediaType != null && types.contains(mediaType.split(";")[0].trim());
  }
}
