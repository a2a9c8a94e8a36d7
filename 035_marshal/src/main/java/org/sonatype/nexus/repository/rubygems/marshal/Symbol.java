package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.ArrayList;
import java.util.List;

/**
 * A Ruby symbol. Two symbols with the same name are equal, whichever instance they are.
 */
public final class Symbol {

  final String name;

  private Symbol(final String name) {
    this.name = name;
  }

  public static Symbol create(final String name) {
    return new Symbol(name);
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof Symbol && name.equals(((Symbol) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return ":" + name;
  }

  /**
   * The symbol table of one marshal stream, in first-use order.
   */
  public static class Factory {

    private final List<Symbol> symbols = new ArrayList<>();

    public int indexOf(final Symbol symbol) {
      return symbols.indexOf(symbol);
    }

    public Symbol create(final String name) {
      Symbol symbol = Symbol.create(name);
      symbols.add(symbol);
      return symbol;
    }
  }
}
