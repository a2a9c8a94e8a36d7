/*
 * Exercises the info facet through the test host, with a demo 1.0.0 gem uploaded and its SHA256
 * kept before each test. The tests cover the line format, a gem that lacks the dependencies
 * attribute, staleness after a second version, deletion of the last version, and a facet of
 * another repository ignoring events.
 */
package org.sonatype.nexus.repository.rubygems.orient;

import com.google.common.hash.Hashing;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.rubygems.internal.RubygemsComponentMaintenanceImpl;
import org.sonatype.nexus.repository.rubygems.internal.hosted.GemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.internal.hosted.OrientGemInfoHostedFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDeletedEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OrientGemInfoHostedFacetTest
{
  private OrientRubygemsTestHost host;

  private String sha256;

  @BeforeEach
  void setUp() throws Exception {
    host = new OrientRubygemsTestHost(null, null);
    byte[] gem = OrientRubygemsTestHost.gem("demo", "1.0.0");
    // The info line must carry this hash after "checksum:".
    sha256 = Hashing.sha256().hashBytes(gem).toString();
    host.upload(gem);
  }

  @Test
  void infoListsTheVersionWithDependenciesChecksumAndRuby() throws Exception {
    // The file starts with a "---" header and then has one line per version; the dependency and
    // the ruby requirement come from the demo YAML.
    assertEquals("---\n1.0.0 rack:>= 2&< 4|checksum:" + sha256 + ",ruby:>= 2.2", host.info("demo"));
  }

  @Test
  void versionLines() {
    GemInfoHostedFacet facet = host.repository.facet(GemInfoHostedFacet.class);

    // The ">= 0" ruby requirement and the null rubygems requirement are both left out; empty
    // dependencies still leave a single space after the version.
    assertEquals("1.0.0 |checksum:ab", facet.createVersionLine("1.0.0", "", "ab", ">= 0", null));
    // Inside a requirement, ", " becomes "&", so ">= 2, < 4" is written as ">= 2&< 4".
    assertEquals("2.0 a:>= 1|checksum:ab,ruby:>= 2&< 4,rubygems:> 3",
        facet.createVersionLine("2.0", "a:>= 1", "ab", ">= 2, < 4", "> 3"));
    // The malformed version is rejected by the GemVersion constructor before any text is built.
    assertThrows(IllegalArgumentException.class, () -> facet.createVersionLine("1..0", "", "ab", null, null));
  }

  @Test
  void gemWithoutDependenciesAttributeGivesNoInfo() throws Exception {
    host.inTx((tx, bucket) -> {
      Asset gem = host.asset("gems/demo-1.0.0.gem");
      // With the dependencies attribute removed, the gem gives no line, so the test expects
      // neither content nor an info/demo asset.
      gem.formatAttributes().remove("dependencies");
      tx.saveAsset(gem);
      return null;
    });
    host.settle();

    assertNull(host.info("demo"));
    assertNull(host.asset("info/demo"));
  }

  @Test
  void secondVersionMakesTheInfoStaleAndIsListed() throws Exception {
    // The info file is built first, so an info/demo asset exists that the next upload can mark.
    host.info("demo");
    Asset info = host.asset("info/demo");

    // handle is used rather than upload, and only the events are drained, so the dirty mark can be
    // checked before any rebuild.
    host.handle(OrientRubygemsTestHost.gem("demo", "1.0.1"));
    host.drain();

    assertNotNull(info.formatAttributes().get("dirty"));
    host.settle();
    // Three lines: the header plus the lines for 1.0.0 and 1.0.1.
    assertEquals(3, host.info("demo").split("\n").length);
  }

  @Test
  void deletingTheLastVersionDeletesTheInfo() throws Exception {
    host.info("demo");
    Component component = host.inTx((tx, bucket) -> tx.browseComponents(bucket).iterator().next());

    // The only component is deleted through maintenance, and draining lets the deletion event
    // reach the info facet.
    host.maintenance.deleteComponent(component.getEntityMetadata().getId());
    host.drain();

    assertNull(host.asset("info/demo"));
  }

  @Test
  void eventsOfAnotherRepositoryAreIgnored() throws Exception {
    // The second repository shares the host's database and event manager.
    Repository other = host.repository("other", null, null, new RubygemsComponentMaintenanceImpl());
    host.info("demo");
    Asset info = host.asset("info/demo");
    Asset gem = host.asset("gems/demo-1.0.0.gem");
    Component component = host.inTx((tx, bucket) -> tx.browseComponents(bucket).iterator().next());
    OrientGemInfoHostedFacet facet = (OrientGemInfoHostedFacet) other.facet(GemInfoHostedFacet.class);
    Object dirty = info.formatAttributes().get("dirty");

    // These events name the repository "gems", so the facet of "other" must neither mark the info
    // dirty nor delete it.
    facet.on(new AssetEvent(gem, "gems", true));
    facet.on(new ComponentDeletedEvent(component, "gems", true));

    assertEquals(dirty, info.formatAttributes().get("dirty"));
    assertNotNull(host.asset("info/demo"));
  }
}
