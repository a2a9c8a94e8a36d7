package org.sonatype.nexus.repository.rubygems.marshal;

/**
 * A Ruby object with marshal_dump ('U' record): its class name, then the object marshalDump returns.
 */
public abstract class UserMarshaled<T> extends Marshaled<T> {

  protected UserMarshaled(final String className, final T data) {
    super(className, data);
  }
}
