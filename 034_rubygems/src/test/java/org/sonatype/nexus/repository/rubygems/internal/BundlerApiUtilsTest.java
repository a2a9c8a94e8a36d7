/*
 * Checks that adding a gem specification to the Bundler API writes that gem's dependencies asset
 * as one exact byte sequence, and that deleting the same coordinate afterwards leaves the asset
 * holding an empty entry list. Each step runs in its own committed transaction, so the read after
 * each step sees what that step wrote.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BundlerApiUtilsTest
{
  /**
   * Expected raw content of api/v1/dependencies/demo as lowercase hex; it is compared byte for
   * byte, so any change in entry order, key order or encoding fails the test.
   */
  private static final String BUNDLER = "04085b067b093a096e616d6549220964656d6f063a0645543a0b6e756d62657249220a312e302e30063b06543a0d706c6174666f726d49220972756279063b06543a11646570656e64656e636965735b065b074922097261636b063b065449220e3e3d20322c203c2034063b0654";

  @Test
  void storesTheRuntimeDependenciesAsRubyWritesThemAndDeletesThem() throws Exception {
    RubygemsTestHost host = new RubygemsTestHost();
    GemSpecification spec = new GemSpecification(RubygemsTestHost.yamlMap("demo", "1.0.0"));
    host.inTx((tx, bucket) -> {
      BundlerApiUtils.addToBundlerApi(tx, bucket, host.repository, spec);
      return null;
    });
    assertEquals(BUNDLER, HexFormat.of().formatHex(host.blob(host.asset("api/v1/dependencies/demo"))));

    host.inTx((tx, bucket) -> {
      BundlerApiUtils.deleteFromBundlerApi(tx, bucket, spec.getCoordinate());
      return null;
    });
    // The helper returns null when no asset exists, so "[]" shows the asset is kept and only its
    // entry is removed.
    assertEquals("[]", host.bundler("demo"));
  }
}
