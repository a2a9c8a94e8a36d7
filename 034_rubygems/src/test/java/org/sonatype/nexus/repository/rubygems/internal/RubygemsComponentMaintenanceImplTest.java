/*
 * Checks both delete paths of the maintenance facet. Deleting a component must drop its version
 * from specs, latest_specs and the Bundler API entry, and remove its gem and gemspec assets;
 * deleting the gem asset alone does the same and also removes the component.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.storage.Component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class RubygemsComponentMaintenanceImplTest
{
  @Test
  void deletingAComponentDropsItsVersionFromTheIndexes() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    host.store(RubygemsTestHost.yaml("demo", "1.0.0"));
    Component component = host.store(RubygemsTestHost.yaml("demo", "1.0.1"));
    // With 1.0.0 and 1.0.1 stored, latest_specs holds only the higher version.
    assertEquals("[[demo, 1.0.1, ruby]]", host.specs(RubygemsFile.LATEST_SPECS_4_8_GZ));

    host.maintenance.deleteComponent(component.getEntityMetadata().getId());

    assertEquals("[[demo, 1.0.0, ruby]]", host.specs(RubygemsFile.SPECS_4_8_GZ));
    // After 1.0.1 is deleted, latest_specs falls back to 1.0.0, so latest is rebuilt from the
    // versions that remain rather than simply emptied.
    assertEquals("[[demo, 1.0.0, ruby]]", host.specs(RubygemsFile.LATEST_SPECS_4_8_GZ));
    assertFalse(host.bundler("demo").contains("1.0.1"));
    assertNull(host.asset("gems/demo-1.0.1.gem"));
    assertNull(host.asset("quick/Marshal.4.8/demo-1.0.1.gemspec.rz"));
  }

  @Test
  void deletingTheGemAssetDropsItsEntriesGemspecAndComponent() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    Component component = host.store(RubygemsTestHost.yaml("demo", "1.0.0"));

    host.maintenance.deleteAsset(host.asset("gems/demo-1.0.0.gem").getEntityMetadata().getId());

    assertEquals("[]", host.specs(RubygemsFile.SPECS_4_8_GZ));
    assertEquals("[]", host.specs(RubygemsFile.LATEST_SPECS_4_8_GZ));
    // "[]" means the dependencies asset is still there but has no entries left.
    assertEquals("[]", host.bundler("demo"));
    assertNull(host.asset("gems/demo-1.0.0.gem"));
    assertNull(host.asset("quick/Marshal.4.8/demo-1.0.0.gemspec.rz"));
    // inTx returns the lookup result, and null means the component is gone from the bucket.
    assertNull(host.inTx((tx, bucket) -> tx.findComponentInBucket(component.getEntityMetadata().getId(), bucket)));
  }
}
