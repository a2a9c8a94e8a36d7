/*
 * Holds a gem's name, parsed version and platform, and derives from them the storage paths of the
 * .gem file and its marshalled gemspec. The version is kept as a GemVersion, so a malformed
 * version string fails at construction, and equality compares versions by their exact string.
 */
package org.sonatype.nexus.repository.rubygems;

import java.util.Objects;

import org.sonatype.nexus.repository.rubygems.marshal.GemVersion;

/**
 * Name, version and platform of a gem, with its storage paths.
 */
public class GemCoordinate {

  private final String name;

  private final GemVersion version;

  private final String platform;

  /**
   * The string goes through GemVersion, which trims it and throws IllegalArgumentException if it
   * is malformed.
   */
  public GemCoordinate(final String name, final String version, final String platform) {
    this(name, new GemVersion(version), platform);
  }

  public GemCoordinate(final String name, final GemVersion version, final String platform) {
    this.name = name;
    this.version = version;
    this.platform = platform;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version.getVersion();
  }

  public GemVersion getGemVersion() {
    return version;
  }

  public String getPlatform() {
    return platform;
  }

  /**
   * name-version, with -platform unless the platform is empty or ruby.
   */
  private String fullName() {
    // The check for "ruby" is case-sensitive: ("demo", "1.0.0", "ruby") gives demo-1.0.0, a null
    // or blank platform gives the same, and "x86-mingw32" gives demo-1.0.0-x86-mingw32.
    boolean plain = platform == null || platform.trim().isEmpty() || "ruby".equals(platform);
    return name + "-" + version + (plain ? "" : "-" + platform);
  }

  public String gemPath() {
    return "gems/" + fullName() + ".gem";
  }

  public String gemspecPath() {
    return "quick/Marshal.4.8/" + fullName() + ".gemspec.rz";
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof GemCoordinate)) {
      return false;
    }
    GemCoordinate other = (GemCoordinate) o;
    // GemVersion equality compares the stored strings, so versions "1.0" and "1.0.0" make unequal
    // coordinates even though they compare as equal in order.
    return Objects.equals(name, other.name) && Objects.equals(version, other.version)
        && Objects.equals(platform, other.platform);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version, platform);
  }

  @Override
  public String toString() {
    return fullName();
  }
}
