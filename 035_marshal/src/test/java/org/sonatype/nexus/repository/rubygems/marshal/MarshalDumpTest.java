/*
 * Compares Marshal.dumpAsBytes output, as hex, with expected bytes: repeated instances become
 * links, integers take the packed form, a plain String gets the same UTF-8 flag as a RubyString,
 * and null becomes nil.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.sonatype.nexus.repository.rubygems.marshal.Vectors.hex;

class MarshalDumpTest {

  @Test
  void sharedStringsAndListsAreWrittenAsRubyLinks() throws Exception {
    // The same instance appears twice, not two equal copies, which is what turns the second
    // occurrence into a link.
    RubyString s = new RubyString("s");
    List<String> i = Arrays.asList("x");
    assertEquals(Vectors.LINKS, hex(Marshal.dumpAsBytes(Arrays.asList("a", s, s, i, i))));
  }

  @Test
  void integersUsePackedForm() throws Exception {
    // 122/123 and -123/-124 straddle the one-byte packed range; the remaining values need one to
    // three extra bytes.
    long[] values = {0, 122, 123, -123, -124, 300, -300, -256, -129, 65536};
    String[] expected = {"6900", "697f", "69017b", "6980", "69ff84", "69022c01", "69fed4fe", "69ff00", "69ff7f",
        "6903000001"};
    for (int n = 0; n < values.length; n++) {
      assertEquals("0408" + expected[n], hex(Marshal.dumpAsBytes(values[n])), "value " + values[n]);
    }
  }

  @Test
  void stringsCarryTheUtf8FlagAndNullIsNil() throws Exception {
    assertEquals("040849220661063a064554", hex(Marshal.dumpAsBytes(new RubyString("a"))));
    assertEquals("040849220661063a064554", hex(Marshal.dumpAsBytes("a")));
    assertEquals("040830", hex(Marshal.dumpAsBytes(null)));
  }
}
