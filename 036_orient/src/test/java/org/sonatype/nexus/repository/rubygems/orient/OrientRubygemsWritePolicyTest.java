/*
 * Checks that OrientRubygemsWritePolicySelector turns ALLOW_ONCE into ALLOW for index and metadata
 * assets, while gem files keep the policy they are given, and that storage consults it. Without
 * the selector, a second version fails because the shared specs index cannot be rewritten under
 * ALLOW_ONCE.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.rubygems.AssetKind;
import org.sonatype.nexus.repository.rubygems.orient.internal.OrientRubygemsWritePolicySelector;
import org.sonatype.nexus.repository.storage.Asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientRubygemsWritePolicyTest
{
  private final OrientRubygemsWritePolicySelector selector = new OrientRubygemsWritePolicySelector();

  @Test
  void metadataKindsMayBeRewrittenUnderAllowOnce() throws Exception {
    OrientRubygemsTestHost host = new OrientRubygemsTestHost(null, null);
    host.upload(OrientRubygemsTestHost.gem("demo", "1.0.0"));
    // Each of these paths is written again whenever a gem is added; the path serves as the failure
    // message.
    for (String path : new String[]{"versions", "info/demo", "specs.4.8.gz", "api/v1/dependencies/demo"}) {
      assertEquals(WritePolicy.ALLOW, selector.select(host.asset(path), WritePolicy.ALLOW_ONCE), path);
    }
    Asset gem = host.asset("gems/demo-1.0.0.gem");
    assertEquals(WritePolicy.ALLOW_ONCE, selector.select(gem, WritePolicy.ALLOW_ONCE));
    // DENY passes through unchanged, even for metadata.
    assertEquals(WritePolicy.DENY, selector.select(host.asset("versions"), WritePolicy.DENY));
    gem.formatAttributes().remove("asset_kind");
    // With asset_kind gone, the selector falls back to the policy it was given.
    assertEquals(WritePolicy.ALLOW_ONCE, selector.select(gem, WritePolicy.ALLOW_ONCE));
    // The kind is stored as the enum name, here GEM_INFO.
    assertEquals(AssetKind.GEM_INFO.name(), host.asset("info/demo").formatAttributes().get("asset_kind"));
  }

  @Test
  void storageAsksTheSelector() throws Exception {
    OrientRubygemsTestHost host = new OrientRubygemsTestHost("ALLOW_ONCE", selector);
    host.upload(OrientRubygemsTestHost.gem("demo", "1.0.0"));

    // A new version succeeds because the shared indexes it rewrites get ALLOW.
    host.upload(OrientRubygemsTestHost.gem("demo", "1.0.1"));
    assertNotNull(host.asset("gems/demo-1.0.1.gem"));
    assertTrue(host.file("info/demo").contains("1.0.1 "));

    // Redeploying 1.0.0 is refused because its gem file already exists.
    assertThrows(IllegalStateException.class, () -> host.upload(OrientRubygemsTestHost.gem("demo", "1.0.0")));
  }

  @Test
  void withoutTheSelectorTheIndexesCannotBeRewritten() throws Exception {
    OrientRubygemsTestHost host = new OrientRubygemsTestHost("ALLOW_ONCE", null);
    host.handle(OrientRubygemsTestHost.gem("demo", "1.0.0"));

    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> host.handle(OrientRubygemsTestHost.gem("demo", "1.0.1")));
    // The error names specs.4.8.gz, showing that the index rewrite, and not the new gem file, is
    // what fails.
    assertTrue(e.getMessage().contains("specs.4.8.gz"), e.getMessage());
  }
}
