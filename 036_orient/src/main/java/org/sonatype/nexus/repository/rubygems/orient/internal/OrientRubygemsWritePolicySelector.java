/*
 * Relaxes ALLOW_ONCE to ALLOW for four generated metadata asset kinds so they can be regenerated;
 * gems and any other asset keep the configured policy.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal;

import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.WritePolicySelector;

/**
 * Allows metadata asset kinds to be rewritten when the configured policy only allows writing once.
 */
public class OrientRubygemsWritePolicySelector
    implements WritePolicySelector
{
  /**
   * Compared as names because asset_kind is read as a string from the asset's format attributes.
   */
  private static final Set<String> REWRITEABLE_KINDS =
      ImmutableSet.of(
          AssetKind.BUNDLER_API_DEPENDENCIES.name(),
          AssetKind.GEM_INFO.name(),
          AssetKind.SPECS_INDEX.name(),
          AssetKind.VERSIONS.name()
      );

  @Override
  public WritePolicy select(final Asset asset, final WritePolicy configured) {
    if (WritePolicy.ALLOW_ONCE == configured) {
      // A missing attribute becomes the string "null", which matches no kind, so the configured
      // policy is returned.
      String assetKind = Objects.toString(asset.formatAttributes().get("asset_kind"));
      if (REWRITEABLE_KINDS.contains(assetKind)) {
        return WritePolicy.ALLOW;
      }
    }
    return configured;
  }

}
