package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;

/**
 * A Ruby object with _dump ('u' record): its class name, then the bytes marshalDump returns.
 */
public abstract class UserDefMarshaled<T> extends Marshaled<T> {

  protected UserDefMarshaled(final String className, final T data) {
    super(className, data);
  }

  @Override
  public abstract byte[] marshalDump() throws IOException;

  public abstract void marshalLoad(byte[] bytes) throws IOException;

  @Override
  public int hashCode() {
    return className.hashCode();
  }
}
