package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object with instance variables ('I' record), such as a string with its encoding flag.
 */
public class IVar<T> {

  private final T instance;

  private final Map<Symbol, Object> data = new LinkedHashMap<>();

  public IVar(final T instance) {
    this.instance = instance;
  }

  public void put(final Symbol name, final Object value) {
    data.put(name, value);
  }

  public T getInstance() {
    return instance;
  }

  public Map<Symbol, Object> getData() {
    return data;
  }

  @Override
  public String toString() {
    return String.valueOf(instance);
  }
}
