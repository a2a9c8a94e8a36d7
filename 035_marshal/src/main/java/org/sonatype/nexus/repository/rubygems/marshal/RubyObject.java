package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain Ruby object ('o' record): its class name and its instance variables in order.
 */
public class RubyObject {

  final Symbol className;

  private final Map<Symbol, Object> data;

  protected RubyObject(final String className) {
    this(className, new LinkedHashMap<>());
  }

  public RubyObject(final String className, final Map<Symbol, Object> data) {
    this.className = Symbol.create(className);
    this.data = data;
  }

  public Map<Symbol, Object> getData() {
    return data;
  }

  Object get(final String name) {
    return data.get(Symbol.create(name));
  }

  void put(final String name, final Object value) {
    data.put(Symbol.create(name), value);
  }
}
