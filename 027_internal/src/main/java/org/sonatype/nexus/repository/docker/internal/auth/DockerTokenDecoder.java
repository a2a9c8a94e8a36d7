package org.sonatype.nexus.repository.docker.internal.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Renders a token for trace logs: the header and payload of a JWT, never its signature.
 */
public final class DockerTokenDecoder
{
  private DockerTokenDecoder() {
  }

  public static String dumpToken(final String token) {
    String[] parts = token.split("\\.");
    if (parts.length == 3) {
      try {
        Base64.Decoder decoder = Base64.getUrlDecoder();
        return "header: " + new String(decoder.decode(parts[0]), StandardCharsets.UTF_8)
            + ", payload: " + new String(decoder.decode(parts[1]), StandardCharsets.UTF_8);
      }
      catch (IllegalArgumentException e) {
        // not base64url: treat as an opaque token
      }
    }
    return "token of length " + token.length();
  }
}
