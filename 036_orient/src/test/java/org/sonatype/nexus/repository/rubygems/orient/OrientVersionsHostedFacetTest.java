/*
 * Exercises the hosted versions file, which has one line per gem with its versions and the MD5 of
 * its info file, under a created_at header. The tests rebuild it on demand or skip the rebuild
 * when nothing changed. They check that an upload marks it dirty and that a later read shows the
 * new version, and that an event built with the false flag leaves it alone.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.rubygems.internal.hosted.VersionsHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientVersionsHostedFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.view.Content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientVersionsHostedFacetTest
{
  private OrientRubygemsTestHost host;

  private VersionsHostedFacet versions;

  @BeforeEach
  void setUp() throws Exception {
    host = new OrientRubygemsTestHost(null, null);
    // Looked up by interface; the event test casts to the Orient implementation to reach on().
    versions = host.repository.facet(VersionsHostedFacet.class);
    // Every test starts with demo 1.0.0 stored, so versions and info/demo already exist.
    host.upload(OrientRubygemsTestHost.gem("demo", "1.0.0"));
  }

  @Test
  void rebuildListsEachGemWithTheMd5OfItsInfo() throws Exception {
    String text = OrientRubygemsTestHost.text(versions.rebuild());

    String md5 = host.asset("info/demo").getChecksum(HashAlgorithm.MD5).toString();
    // Expected shape: 'created_at: ' and a date of the form YYYY-MM-DDT..., a '---' line, then
    // 'demo 1.0.0 ' and the MD5 of info/demo.
    assertTrue(text.matches("created_at: \\d{4}-\\d\\d-\\d\\dT[^\\n]+\n---\ndemo 1\\.0\\.0 " + md5 + "\n"), text);
    assertEquals(text, host.inTx((tx, bucket) -> OrientRubygemsTestHost.text(versions.get().get())));
  }

  @Test
  void rebuildWithoutForceKeepsAnUpToDateFile() throws Exception {
    Asset stored = host.asset("versions");

    Content content = versions.rebuild(false);

    // The same blob reference means rebuild(false) returned the stored file instead of writing a
    // new one.
    assertEquals(stored.blobRef(), content.getAttributes().require(Asset.class).blobRef());
    assertFalse(versions.needsRebuild());
  }

  @Test
  void uploadMarksTheFileDirtyAndARebuildFollows() throws Exception {
    Asset stored = host.asset("versions");
    String before = host.file("versions");

    host.upload(OrientRubygemsTestHost.gem("demo", "1.0.1"));

    assertTrue(stored.formatAttributes().get("dirty") != null);
    String after = host.file("versions");
    // Both versions share one line separated by a comma, in either order, followed by a
    // 32-character word.
    assertTrue(!after.equals(before) && after.matches("(?s).*\ndemo 1\\.0\\.[01],1\\.0\\.[01] \\w{32}\n"), after);
  }

  @Test
  void nonLocalEventsAreIgnored() throws Exception {
    OrientVersionsHostedFacet facet = (OrientVersionsHostedFacet) versions;
    Object dirty = host.asset("versions").formatAttributes().get("dirty");

    facet.on(new AssetEvent(host.asset("gems/demo-1.0.0.gem"), "gems", false));

    assertEquals(dirty, host.asset("versions").formatAttributes().get("dirty"));
  }

  @Test
  void gemWithoutInfoGetsUnknown() throws Exception {
    host.inTx((tx, bucket) -> {
      Asset gem = host.asset("gems/demo-1.0.0.gem");
      gem.attributes().child("checksum").remove(HashAlgorithm.SHA256.name());
      tx.saveAsset(gem);
      return null;
    });
    host.settle();

    // With the gem's SHA-256 removed, its line carries 'unknown' where the MD5 would go.
    assertTrue(host.file("versions").endsWith("\ndemo 1.0.0 unknown\n"), host.file("versions"));
  }
}
