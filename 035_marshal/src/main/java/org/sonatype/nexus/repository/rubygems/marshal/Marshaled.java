package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;

/**
 * A Java value that is marshalled as another object: the one {@link #marshalDump()} returns.
 */
public abstract class Marshaled<T> {

  final Symbol className;

  private T data;

  protected Marshaled(final String className, final T data) {
    this.className = className == null ? null : Symbol.create(className);
    this.data = data;
  }

  public T getData() {
    return data;
  }

  public void setData(final T data) {
    this.data = data;
  }

  public abstract Object marshalDump() throws IOException;
}
