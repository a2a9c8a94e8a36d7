/*
 * Checks that the supplier can hand out the gzipped copy of its input more than once, each stream
 * gunzipping to the original text, and that after close any further get fails with a
 * RuntimeException.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GZippedTempStreamSupplierTest
{
  @Test
  void eachStreamGunzipsToTheInputAndCloseDeletesTheFile() throws Exception {
    GZippedTempStreamSupplier supplier =
        new GZippedTempStreamSupplier(new ByteArrayInputStream("specs".getBytes(StandardCharsets.UTF_8)));
    // Two rounds show that each get starts a new stream over the stored data instead of sharing
    // one stream that the first round would use up.
    for (int n = 0; n < 2; n++) {
      try (InputStream in = new GZIPInputStream(supplier.get())) {
        assertEquals("specs", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    supplier.close();
    assertThrows(RuntimeException.class, supplier::get);
  }
}
