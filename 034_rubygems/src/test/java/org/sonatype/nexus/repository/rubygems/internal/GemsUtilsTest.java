/*
 * Exercises GemsUtils against the test host: reading the specification out of a .gem tar archive,
 * creating the component and gem asset with their format attributes, and writing and deleting the
 * marshalled gemspec. The storage steps share one transaction, so each lookup already sees the
 * writes made before it, before any commit.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;
import org.sonatype.nexus.repository.rubygems.marshal.Marshal;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GemsUtilsTest
{
  /**
   * Built from the demo YAML resource; reading that resource can throw, which is why the
   * constructor declares IOException.
   */
  private final GemSpecification spec = new GemSpecification(RubygemsTestHost.yamlMap("demo", "1.0.0"));

  GemsUtilsTest() throws IOException {}

  @Test
  void readsTheSpecificationOfAGem() throws Exception {
    byte[] gem = RubygemsTestHost.gem(RubygemsTestHost.yaml("demo", "1.0.0"));
    // The platform "ruby" in the expected coordinate is read from the specification in the demo
    // YAML.
    GemSpecification parsed = GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(gem));
    assertEquals(new GemCoordinate("demo", "1.0.0", "ruby"), parsed.getCoordinate());

    // A tar archive whose only entry is data.tar.gz with ten zero bytes; with no metadata.gz entry
    // the lookup must fail with an IOException naming the missing entry.
    byte[] noMetadata = RubygemsTestHost.tar("data.tar.gz", new byte[10]);
    IOException e = assertThrows(IOException.class,
        () -> GemsUtils.retrieveGemSpecification(() -> new ByteArrayInputStream(noMetadata)));
    assertEquals("not found in tar-archive: metadata.gz", e.getMessage());
  }

  @Test
  void storesComponentGemAttributesAndGemspec() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    host.inTx((tx, bucket) -> {
      Component component = GemsUtils.getOrCreateGemComponent(tx, bucket, host.repository, spec.getCoordinate());
      // A second call with the same coordinate must return the existing component, not create a
      // duplicate.
      assertEquals(component, GemsUtils.getOrCreateGemComponent(tx, bucket, host.repository, spec.getCoordinate()));

      Asset gem = GemsUtils.getOrCreateGemAsset(tx, bucket, component, spec);
      NestedAttributesMap attributes = gem.formatAttributes();
      assertEquals("GEM", attributes.get("asset_kind"));
      assertEquals("ruby", attributes.get("platform"));
      assertEquals("Demo gem", attributes.get("summary"));
      assertEquals(Collections.singletonList("MIT"), attributes.get("licenses"));
      // The attribute keys contain spaces exactly as written here; the values come from the demo
      // YAML resource.
      assertEquals(">= 2.2", attributes.get("required ruby version"));
      assertEquals(">= 0", attributes.get("required rubygems version"));
      // The YAML date "2021-07-09 00:00:00.000000000 Z" is stored in ISO instant form.
      assertEquals("2021-07-09T00:00:00Z", attributes.get("created at"));
      assertEquals(spec.getCoordinate(), GemsUtils.toGemCoordinate(component, gem));

      GemsUtils.updateGemspec(tx, bucket, component, spec);
      // The path comes from gemspecPath: "quick/Marshal.4.8/" plus "demo-1.0.0", with no platform
      // suffix because the platform is ruby.
      Asset gemspec = RubygemsCommonUtils.findAsset(tx, bucket, "quick/Marshal.4.8/demo-1.0.0.gemspec.rz");
      assertEquals("GEMSPEC", gemspec.formatAttributes().get("asset_kind"));
      // The .rz gemspec blob is zlib-deflated, so it is inflated before Marshal.load turns it back
      // into a GemSpecification.
      try (InflaterInputStream in = new InflaterInputStream(tx.requireBlob(gemspec.requireBlobRef()).getInputStream())) {
        assertEquals("demo", ((GemSpecification) Marshal.load(in.readAllBytes())).getName());
      }

      GemsUtils.deleteGemspec(tx, component, spec.getCoordinate());
      // The deletion takes effect within the same transaction, so findAsset already returns null.
      assertNull(RubygemsCommonUtils.findAsset(tx, bucket, "quick/Marshal.4.8/demo-1.0.0.gemspec.rz"));
      return null;
    });
  }
}
