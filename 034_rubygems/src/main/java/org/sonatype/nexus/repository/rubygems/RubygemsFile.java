/*
 * Classifies a repository-relative path into an asset kind by matching it against fixed patterns,
 * and keeps both together; a path that fits no pattern is rejected at creation.
 */
package org.sonatype.nexus.repository.rubygems;

/**
 * A path in a RubyGems repository, with the kind of asset stored there.
 */
public class RubygemsFile
{
  public static final String SPECS_4_8_GZ = "specs.4.8.gz";

  public static final String PRERELEASE_SPECS_4_8_GZ = "prerelease_specs.4.8.gz";

  public static final String LATEST_SPECS_4_8_GZ = "latest_specs.4.8.gz";

  private final String path;

  private final AssetKind assetKind;

  private RubygemsFile(final String path, final AssetKind assetKind) {
    this.path = path;
    this.assetKind = assetKind;
  }

  /**
   * @throws IllegalArgumentException for a path that holds no RubyGems file
   */
  public static RubygemsFile create(final String path) {
    return new RubygemsFile(path, kindOf(path));
  }

  private static AssetKind kindOf(final String path) {
    // Patterns are tried in order and must match the whole path, so gems/rake-13.0.0.gem is a GEM,
    // but gems/x/rake.gem, or any path with a leading slash, matches nothing.
    if (path.matches("gems/[^/]+\\.gem")) {
      return AssetKind.GEM;
    }
    if (path.matches("quick/Marshal\\.4\\.8/[^/]+\\.gemspec\\.rz")) {
      return AssetKind.GEMSPEC;
    }
    // Any name without a slash that ends in specs.4.8.gz, including all three specs constants, is
    // a SPECS_INDEX.
    if (path.matches("[^/]*specs\\.4\\.8\\.gz")) {
      return AssetKind.SPECS_INDEX;
    }
    if (path.matches("api/v1/dependencies/[^/]+")) {
      return AssetKind.BUNDLER_API_DEPENDENCIES;
    }
    if (path.matches("info/[^/]+")) {
      return AssetKind.GEM_INFO;
    }
    if (path.equals("versions")) {
      return AssetKind.VERSIONS;
    }
    throw new IllegalArgumentException("Not a rubygems file: " + path);
  }

  public String getPath() {
    return path;
  }

  public AssetKind getAssetKind() {
    return assetKind;
  }

  @Override
  public String toString() {
    return path;
  }
}
