/*
 * Checks how coordinates are placed in the three specs indexes and the exact bytes of the stored
 * index. Versions containing a letter go only to the prerelease index, releases go to specs, and
 * latest keeps the highest release per name and is recomputed after a deletion.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.rubygems.GemCoordinate;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.sonatype.nexus.repository.rubygems.internal.RubygemsTestHost.gunzip;

class SpecsIndexUtilsTest
{
  /**
   * Expected gunzipped content of specs.4.8.gz as lowercase hex after adding rack and then demo;
   * it is compared byte for byte.
   */
  private static final String SPECS = "04085b075b0849220964656d6f063a064554553a1147656d3a3a56657273696f6e5b0649220a312e302e30063b005449220972756279063b00545b084922097261636b063b0054553b065b0649220a322e322e33063b005449220972756279063b0054";

  @Test
  void releasesPrereleasesAndLatestGoToTheirOwnIndexes() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    host.inTx((tx, bucket) -> {
      // "2.0.0.pre" contains letters, so it counts as a prerelease; the other two are releases.
      for (String version : new String[]{"1.0.0", "1.1.0", "2.0.0.pre"}) {
        SpecsIndexUtils.addToSpecsIndex(tx, bucket, host.repository, new GemCoordinate("demo", version, "ruby"));
      }
      return null;
    });
    assertEquals("[[demo, 1.0.0, ruby], [demo, 1.1.0, ruby]]", host.specs(RubygemsFile.SPECS_4_8_GZ));
    assertEquals("[[demo, 2.0.0.pre, ruby]]", host.specs(RubygemsFile.PRERELEASE_SPECS_4_8_GZ));
    // latest holds only 1.1.0: 2.0.0.pre is a prerelease and is left out, and 1.1.0 is higher than
    // 1.0.0 because the second segments compare as 1 and 0.
    assertEquals("[[demo, 1.1.0, ruby]]", host.specs(RubygemsFile.LATEST_SPECS_4_8_GZ));

    host.inTx((tx, bucket) -> {
      SpecsIndexUtils.deleteFromSpecsIndex(tx, bucket, host.repository, new GemCoordinate("demo", "1.1.0", "ruby"));
      return null;
    });
    // Once 1.1.0 is removed, latest falls back to the remaining release, 1.0.0.
    assertEquals("[[demo, 1.0.0, ruby]]", host.specs(RubygemsFile.LATEST_SPECS_4_8_GZ));
  }

  @Test
  void theIndexIsGzippedMarshalAsRubyWritesIt() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    host.inTx((tx, bucket) -> {
      SpecsIndexUtils.addToSpecsIndex(tx, bucket, host.repository, new GemCoordinate("rack", "2.2.3", "ruby"));
      // The two insertions happen in this order, and the expected bytes fix whatever order the
      // index keeps them in.
      SpecsIndexUtils.addToSpecsIndex(tx, bucket, host.repository, new GemCoordinate("demo", "1.0.0", "ruby"));
      return null;
    });
    // The blob is gunzipped first, so only the marshalled data is compared and not the gzip
    // header.
    byte[] stored = gunzip(host.blob(host.asset(RubygemsFile.SPECS_4_8_GZ)));
    assertEquals(SPECS, java.util.HexFormat.of().formatHex(stored));
  }
}
