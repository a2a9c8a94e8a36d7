/*
 * Holds a Ruby string's content as UTF-8 bytes fixed at construction. Equality and hashing compare
 * those bytes, so two instances built from equal text are equal and act as one map key.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The bytes of a Ruby string without any encoding flag (UTF-8 text).
 */
public class RawString {

  private final byte[] bytes;

  public RawString(final String string) {
    this.bytes = string.getBytes(StandardCharsets.UTF_8);
  }

  public byte[] getBytes() {
    return bytes;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof RawString && Arrays.equals(bytes, ((RawString) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
