/*
 * Collects the string keys for Docker-specific attributes, plus the raw List class used as the
 * type token for both ancestry values. The private constructor keeps the class a pure holder of
 * constants.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.List;

/**
 * Internal utility for Docker attribute manipulation.
 */
public final class DockerAttributes
{
  public static final String P_IN_PROGRESS = "inProgress";

  public static final String P_DAEMON_METADATA = "daemonMetadata";

  public static final String P_LAYER_ID = "layerId";

  public static final String P_LAYER_ANCESTRY = "layerAncestry";

  public static final String P_IMAGE_NAME = "imageName";

  public static final String P_IMAGE_TAG = "imageTag";

  public static final String P_PARENT = "parent";

  public static final String P_ANCESTRY = "ancestry";

  public static final String P_DOCKER_VERSION = "docker_version";

  public static final String P_DOCKER_GO_VERSION = "docker_go_version";

  public static final String P_ARCH = "arch";

  public static final String P_OS = "os";

  public static final String P_KERNEL = "kernel";

  public static final String P_CONTENT_DIGEST = "content_digest";

  /**
   * Raw List, so any code reading ancestry through this token gets unchecked elements.
   */
  public static final Class<List> T_ANCESTRY = List.class;

  public static final Class<List> T_LAYER_ANCESTRY = List.class;

  /**
   * Never called, so no instance of the class can exist.
   */
  private DockerAttributes() {
    // hidden
  }
}
