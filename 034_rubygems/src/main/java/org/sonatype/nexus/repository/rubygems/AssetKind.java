package org.sonatype.nexus.repository.rubygems;

/**
 * Kinds of RubyGems assets, stored by name in the format attribute "asset_kind".
 */
public enum AssetKind
{
  GEM,
  GEMSPEC,
  SPECS_INDEX,
  BUNDLER_API_DEPENDENCIES,
  GEM_INFO,
  VERSIONS
}
