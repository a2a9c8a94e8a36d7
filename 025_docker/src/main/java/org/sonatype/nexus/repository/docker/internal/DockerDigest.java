/*
 * Immutable value for a content digest written as algorithm:hex. It is built either directly or by
 * parsing text, and equality compares both parts.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A content digest: algorithm and lower-case hex, written as {@code algorithm:hex}.
 */
public final class DockerDigest
{
  /**
   * Accepts lower case only: "sha256:ab12" matches, while "SHA256:ab12" and "sha256:AB12" are
   * rejected; both parts must be non-empty.
   */
  private static final Pattern DIGEST = Pattern.compile("^([a-z0-9]+):([a-f0-9]+)$");

  private final String algorithm;

  private final String hex;

  /**
   * Checks only for null and does not enforce the lower-case format that parse does. Callers
   * passing computed hex must supply lower case for it to equal parsed values.
   */
  public DockerDigest(final String algorithm, final String hex) {
    this.algorithm = Objects.requireNonNull(algorithm);
    this.hex = Objects.requireNonNull(hex);
  }

  public static DockerDigest parse(final String value) {
    // String.valueOf turns null into "null", which has no colon, so null input ends in the
    // IllegalArgumentException rather than a NullPointerException.
    Matcher matcher = DIGEST.matcher(String.valueOf(value));
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid digest: " + value);
    }
    return new DockerDigest(matcher.group(1), matcher.group(2));
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof DockerDigest)) {
      return false;
    }
    DockerDigest other = (DockerDigest) o;
    // An exact, case-sensitive comparison of both parts.
    return algorithm.equals(other.algorithm) && hex.equals(other.hex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(algorithm, hex);
  }

  /**
   * Returns the algorithm:hex form, which parse accepts again for any parsed digest.
   */
  @Override
  public String toString() {
    return algorithm + ":" + hex;
  }
}
