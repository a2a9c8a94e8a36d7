/*
 * Drives gem uploads through a shared test host and checks what gets stored: the gem asset with
 * its parsed attributes and SHA-256 checksum, the quick gemspec, the specs index and the Bundler
 * dependency data. The refusal cases check the exception type and that the specs index stays
 * absent, so a failed upload leaves no index behind.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import java.io.IOException;
import java.util.List;

import com.google.common.hash.Hashing;
import org.apache.shiro.authz.AuthorizationException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.rubygems.internal.BundlerApiUtils;
import org.sonatype.nexus.repository.rubygems.internal.SpecsIndexUtils;
import org.sonatype.nexus.repository.storage.Asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientRubygemsUploadHandlerTest
{
  private OrientRubygemsTestHost host;

  @BeforeEach
  void setUp() throws Exception {
    // A new host per test; the two null arguments are the slots that OrientRubygemsWritePolicyTest
    // fills with a write policy name and a selector.
    host = new OrientRubygemsTestHost(null, null);
  }

  @Test
  void uploadStoresTheGemWithItsAttributesAndIndexes() throws Exception {
    byte[] gem = OrientRubygemsTestHost.gem("demo", "1.0.0");

    // Only the gem path is reported, although the upload also writes the gemspec and index assets
    // checked below.
    assertEquals(List.of("gems/demo-1.0.0.gem"), host.upload(gem).getAssetPaths());

    Asset asset = host.asset("gems/demo-1.0.0.gem");
    NestedAttributesMap attributes = asset.formatAttributes();
    assertEquals("GEM", attributes.get("asset_kind"));
    assertEquals("ruby", attributes.get("platform"));
    // Dependencies are flattened to name, colon, then requirements joined by '&': rack with '>= 2'
    // and '< 4' gives 'rack:>= 2&< 4'. The key 'required ruby version' holds spaces exactly as
    // stored.
    assertEquals("rack:>= 2&< 4", attributes.get("dependencies"));
    assertEquals(">= 2.2", attributes.get("required ruby version"));
    assertEquals(Hashing.sha256().hashBytes(gem), asset.getChecksum(HashAlgorithm.SHA256));
    assertNotNull(host.asset("quick/Marshal.4.8/demo-1.0.0.gemspec.rz"));
    // The specs index reads back as a list of [name, version, platform] tuples.
    assertEquals("[[demo, 1.0.0, ruby]]", host.inTx((tx, bucket) ->
        SpecsIndexUtils.asSpecsIndex(tx, SpecsIndexUtils.findSpecsIndex(tx, bucket, "specs.4.8.gz")).toString()));
    assertTrue(host.inTx((tx, bucket) ->
        BundlerApiUtils.asBundlerGems(tx, BundlerApiUtils.findBundlerApiDependencies(tx, bucket, "demo")).toString())
        .contains("1.0.0"));
  }

  @Test
  void uploadWithoutPermissionIsRefusedAndStoresNothing() throws Exception {
    OrientRubygemsTestHost.login("reader");

    assertThrows(AuthorizationException.class, () -> host.upload(OrientRubygemsTestHost.gem("demo", "1.0.0")));
    assertNull(host.asset("gems/demo-1.0.0.gem"));
    assertNull(host.asset("specs.4.8.gz"));
  }

  @Test
  void gemWithoutNameOrVersionIsRefused() throws Exception {
    String yaml = OrientRubygemsTestHost.yaml("demo", "1.0.0");

    // Dropping the name line, and then the two-line version block, each fails as a
    // NullPointerException rather than a dedicated error.
    assertThrows(NullPointerException.class,
        () -> host.upload(OrientRubygemsTestHost.gem(yaml.replace("\nname: demo\n", "\n"))));
    assertThrows(NullPointerException.class, () -> host.upload(OrientRubygemsTestHost.gem(
        yaml.replace("version: !ruby/object:Gem::Version\n  version: 1.0.0\n", ""))));
    assertNull(host.asset("specs.4.8.gz"));
  }

  @Test
  void archiveWithoutMetadataIsRefused() {
    // A tar holding only data.tar.gz of ten zero bytes has no metadata entry to read.
    assertThrows(IOException.class, () -> host.upload(OrientRubygemsTestHost.tar("data.tar.gz", new byte[10])));
  }
}
