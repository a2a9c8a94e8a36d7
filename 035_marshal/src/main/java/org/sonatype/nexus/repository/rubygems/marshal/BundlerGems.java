/*
 * Keeps the Bundler API entries as an ordered list of symbol-keyed maps and marshals that list
 * unchanged. add first removes any entry with the same name, number and platform and then appends,
 * so each such triple occurs at most once and a re-added entry moves to the end. Entries use
 * LinkedHashMap, so their keys always keep the order name, number, platform, dependencies.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The Bundler API dependency entries: hashes {:name, :number, :platform, :dependencies => [[name, requirement], ...]}.
 */
public class BundlerGems extends Marshaled<List<Map<Symbol, Object>>> {

  private static final Symbol NAME = Symbol.create("name");

  private static final Symbol NUMBER = Symbol.create("number");

  private static final Symbol PLATFORM = Symbol.create("platform");

  private static final Symbol DEPENDENCIES = Symbol.create("dependencies");

  public BundlerGems() {
    this(new ArrayList<>());
  }

  public BundlerGems(final List<Map<Symbol, Object>> entries) {
    super(null, entries);
  }

  /**
   * Adds an entry, replacing an equal one (same name, number and platform).
   */
  public void add(final String name, final String number, final String platform,
                  final List<BundlerDependency> dependencies)
  {
    // Removing first is what makes add a replace; the new entry always ends up last in the list.
    remove(name, number, platform);
    Map<Symbol, Object> entry = new LinkedHashMap<>();
    entry.put(NAME, name);
    entry.put(NUMBER, number);
    entry.put(PLATFORM, platform);
    // The dependencies are copied, so later changes to the caller's list do not alter the stored
    // entry.
    entry.put(DEPENDENCIES, new ArrayList<>(dependencies));
    getData().add(entry);
  }

  /**
   * Removes every platform of that version.
   */
  public void removeAll(final String name, final String version) {
    // Platform is ignored here: removeAll("demo", "1.0.0") drops that version's entries for every
    // platform. Objects.equals lets a null name or version match entries whose value is also null
    // or absent.
    getData().removeIf(entry -> Objects.equals(name, entry.get(NAME)) && Objects.equals(version, entry.get(NUMBER)));
  }

  public void remove(final String name, final String version, final String platform) {
    // An entry goes only when its name, number and platform all match.
    getData().removeIf(entry -> Objects.equals(name, entry.get(NAME)) && Objects.equals(version, entry.get(NUMBER))
        && Objects.equals(platform, entry.get(PLATFORM)));
  }

  @Override
  public Object marshalDump() {
    return getData();
  }

  @Override
  public String toString() {
    return getData().toString();
  }
}
