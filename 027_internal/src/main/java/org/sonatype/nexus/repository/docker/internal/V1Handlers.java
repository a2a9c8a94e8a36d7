/*
 * Reads the name, tag and layer id that a registry v1 route matched, and throws
 * IllegalStateException when a token is absent.
 */
package org.sonatype.nexus.repository.docker.internal;

import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

/**
 * Route tokens of the registry v1 handlers.
 */
public final class V1Handlers
{
  private V1Handlers() {
  }

  public static String name(final TokenMatcher.State state) {
    String name = require(state, "name");
    // A name without a slash gets the library namespace, so "busybox" becomes "library/busybox",
    // while "user/app" is returned unchanged.
    return name.contains("/") ? name : "library/" + name;
  }

  public static String tag(final TokenMatcher.State state) {
    return require(state, "tag");
  }

  public static String layerId(final TokenMatcher.State state) {
    return DockerFacetUtils.validateLayerId(require(state, "layerId"));
  }

  private static String require(final TokenMatcher.State state, final String token) {
    String value = state.tokens().get(token);
    if (value == null) {
      throw new IllegalStateException("Missing route token: " + token);
    }
    return value;
  }
}
