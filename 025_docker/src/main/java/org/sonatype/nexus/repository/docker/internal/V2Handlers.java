/*
 * Static helpers for registry v2 request handlers. They read the route tokens matched for a
 * request, validate the repository name and digest, and decide from the Accept header whether the
 * client takes schema2-family manifests. Failures become V2Exception values carrying registry
 * error codes.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.regex.Pattern;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

/**
 * Helpers of the registry v2 handlers: route tokens and the client's manifest preference.
 */
public final class V2Handlers
{
  /**
   * Header name under which V2Manifest.toSchema1 stores the converted manifest's digest as a
   * content attribute.
   */
  public static final String DOCKER_CONTENT_DIGEST = "Docker-Content-Digest";

  /**
   * Path components of lower-case letters and digits, separated inside by '.', '_', '__' or runs of '-',
   * joined by '/'.
   */
  private static final Pattern NAME =
      Pattern.compile("^[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*(?:/[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*)*$");

  /**
   * Any Accept value containing one of these types marks the client as schema2-capable.
   */
  private static final String[] SCHEMA2_TYPES = {
      "application/vnd.docker.distribution.manifest.v2+json",
      "application/vnd.docker.distribution.manifest.list.v2+json",
      "application/vnd.oci.image.manifest.v1+json",
      "application/vnd.oci.image.index.v1+json"
  };

  private V2Handlers() {
  }

  public static TokenMatcher.State matcherState(final Context context) {
    return context.getAttributes().require(TokenMatcher.State.class);
  }

  public static String requireName(final TokenMatcher.State state) {
    return requireName(state, false);
  }

  /**
   * A missing or malformed name throws 400 NAME_INVALID, with the name as the detail.
   * "my-app_x/web" passes; "Ubuntu" and "a..b" fail. With libraryPrefix, a single-component name
   * gains "library/", so "ubuntu" becomes "library/ubuntu" while "org/app" is unchanged.
   */
  public static String requireName(final TokenMatcher.State state, final boolean libraryPrefix) {
    String name = state.tokens().get("name");
    if (name == null || !NAME.matcher(name).matches()) {
      throw new V2Exception(400, new V2Error("NAME_INVALID", "invalid repository name", name));
    }
    return libraryPrefix && !name.contains("/") ? "library/" + name : name;
  }

  /**
   * Returns null when the route has no tag token.
   */
  public static String tag(final TokenMatcher.State state) {
    return state.tokens().get("tag");
  }

  /**
   * Turns the parse failure into 400 DIGEST_INVALID; a missing token fails the same way, since
   * parse rejects null.
   */
  public static DockerDigest requireDigest(final TokenMatcher.State state) {
    String digest = state.tokens().get("digest");
    try {
      return DockerDigest.parse(digest);
    }
    catch (IllegalArgumentException e) {
      throw new V2Exception.DigestInvalid("invalid digest: " + digest);
    }
  }

  /**
   * Matches by substring across every Accept value, so "application/vnd.oci.image.index.v1+json;
   * q=0.5" still counts. With no match, or no Accept header at all, it returns SCHEMA1, which
   * makes mayDowngrade convert image manifests.
   */
  public static V2Manifest.SchemaVersion detectClientSchemaVersionPreference(final Context context) {
    for (String accept : context.getRequest().getHeaders().getAll("Accept")) {
      for (String type : SCHEMA2_TYPES) {
        if (accept.contains(type)) {
          return V2Manifest.SchemaVersion.SCHEMA2;
        }
      }
    }
    return V2Manifest.SchemaVersion.SCHEMA1;
  }
}
