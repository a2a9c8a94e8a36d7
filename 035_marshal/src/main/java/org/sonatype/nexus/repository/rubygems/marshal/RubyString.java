package org.sonatype.nexus.repository.rubygems.marshal;

/**
 * A UTF-8 Ruby string: its bytes with the encoding flag E set to true.
 */
public class RubyString extends IVar<RawString> {

  public RubyString(final String string) {
    super(new RawString(string));
    put(Symbol.create("E"), true);
  }

  public static RubyString create(final String string) {
    return string == null ? null : new RubyString(string);
  }
}
