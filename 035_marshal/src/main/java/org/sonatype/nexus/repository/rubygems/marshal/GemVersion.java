/*
 * Holds a validated, trimmed version string and provides prerelease detection and Gem::Version
 * ordering. Equality and hash use the exact string, while compareTo splits the string into numeric
 * and letter segments, so "1.0" and "1.0.0" compare as 0 yet are not equal.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Gem::Version, marshalled as 'U' with the data [version].
 */
public class GemVersion extends UserMarshaled<String> implements Comparable<GemVersion> {

  /**
   * Digits first, then dot-separated alphanumeric parts, then an optional hyphen part: "1.0.0",
   * "2.0.0.pre" and "1.0-beta" match, while "" and ".1" do not.
   */
  private static final Pattern VALID =
      Pattern.compile("[0-9]+(\\.[0-9a-zA-Z]+)*(-[0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*)?");

  /**
   * Matches runs of digits or runs of letters, skipping dots and hyphens: "2.0.0.pre" gives 2, 0,
   * 0, "pre", and "1.0a1" gives 1, 0, "a", 1.
   */
  private static final Pattern SEGMENT = Pattern.compile("[0-9]+|[a-zA-Z]+");

  /**
   * From the YAML form {version: "1.0"}.
   */
  public GemVersion(final Map map) {
    // A map without a version key gives the string "null", which check rejects.
    this(String.valueOf(map.get("version")));
  }

  public GemVersion(final String version) {
    super("Gem::Version", check(version));
  }

  private static String check(final String version) {
    // Null becomes the empty string, which fails the pattern, so a null version throws
    // IllegalArgumentException just as a malformed one does.
    String trimmed = version == null ? "" : version.trim();
    if (!VALID.matcher(trimmed).matches()) {
      throw new IllegalArgumentException("Malformed version number string " + version);
    }
    return trimmed;
  }

  public String getVersion() {
    return getData();
  }

  public boolean isPrereleaseGem() {
    // A single letter anywhere makes it a prerelease: "2.0.0.pre" and "1.0a1" are, "1.0.0" and
    // "1.0-1" are not.
    return getData().chars().anyMatch(Character::isLetter);
  }

  @Override
  public Object marshalDump() {
    return Collections.singletonList(getData());
  }

  private List<Object> segments() {
    List<Object> segments = new ArrayList<>();
    Matcher matcher = SEGMENT.matcher(getData());
    while (matcher.find()) {
      String segment = matcher.group();
      // Numeric segments are BigInteger, so long digit runs cannot overflow during comparison.
      segments.add(Character.isDigit(segment.charAt(0)) ? (Object) new BigInteger(segment) : segment);
    }
    return segments;
  }

  /**
   * Gem::Version order: numbers compare numerically, a letter segment sorts before any number, and
   * missing segments count as zero (so trailing zeros do not matter).
   */
  @Override
  public int compareTo(final GemVersion other) {
    List<Object> left = segments();
    List<Object> right = other.segments();
    // A missing segment counts as zero. "1.0" against "1.0.0" ends with 0 against 0, giving 0;
    // "2.0.0.pre" against "2.0.0" compares "pre" with zero at the fourth segment, giving -1, so
    // the prerelease sorts lower.
    for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
      Object l = i < left.size() ? left.get(i) : BigInteger.ZERO;
      Object r = i < right.size() ? right.get(i) : BigInteger.ZERO;
      int result;
      if (l instanceof String && r instanceof String) {
        // Two letter segments compare with String.compareTo, which orders by character code, so
        // uppercase letters sort before lowercase ones.
        result = ((String) l).compareTo((String) r);
      } else if (l instanceof String) {
        result = -1;
      } else if (r instanceof String) {
        result = 1;
      } else {
        result = ((BigInteger) l).compareTo((BigInteger) r);
      }
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof GemVersion && getData().equals(((GemVersion) o).getData());
  }

  @Override
  public int hashCode() {
    return getData().hashCode();
  }

  @Override
  public String toString() {
    return getData();
  }
}
