/*
 * Keeps a gem specs index as a mutable list of [name, version, platform] entries and dumps it as
 * that plain list, since no class name is given. add removes any equal entry first and then
 * re-sorts, so entries added this way stay ordered by name, then GemVersion order, then platform,
 * without duplicates. A list passed to the constructor keeps the order it arrives in. latest
 * derives a new index with one entry per name and platform.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A specs index (specs.4.8, prerelease_specs.4.8, latest_specs.4.8): entries [name, Gem::Version, platform],
 * sorted by name, version and platform, without duplicates.
 */
public class SpecsIndex extends Marshaled<List<List<Object>>> {

  /**
   * Names and platforms compare by toString, so a loaded String and a RubyString with the same
   * text sort alike; the version element must be a GemVersion or the cast fails.
   */
  private static final Comparator<List<Object>> ORDER =
      Comparator.<List<Object>, String>comparing(entry -> entry.get(0).toString())
          .thenComparing(entry -> (GemVersion) entry.get(1))
          .thenComparing(entry -> entry.get(2).toString());

  public SpecsIndex() {
    this(new ArrayList<>());
  }

  public SpecsIndex(final List<List<Object>> entries) {
    super(null, entries);
  }

  public void add(final String name, final GemVersion version, final String platform) {
    // Removing first means adding an existing triple replaces it rather than duplicating it.
    remove(name, version, platform);
    getData().add(new ArrayList<>(Arrays.asList(name, version, platform)));
    getData().sort(ORDER);
  }

  /**
   * Removes every platform of that version.
   */
  public void removeAll(final String name, final GemVersion version) {
    getData().removeIf(entry -> name.equals(entry.get(0).toString()) && version.equals(entry.get(1)));
  }

  public void remove(final String name, final GemVersion version, final String platform) {
    getData().removeIf(entry -> name.equals(entry.get(0).toString()) && version.equals(entry.get(1))
        && Objects.equals(platform, entry.get(2).toString()));
  }

  /**
   * The highest version per name and platform.
   */
  public SpecsIndex latest() {
    Map<List<String>, List<Object>> latest = new LinkedHashMap<>();
    for (List<Object> entry : getData()) {
      // Keys are [name, platform]. On a collision the entry with the strictly higher version wins,
      // so with equal versions the first entry seen stays.
      latest.merge(Arrays.asList(entry.get(0).toString(), entry.get(2).toString()), entry,
          (a, b) -> ((GemVersion) b.get(1)).compareTo((GemVersion) a.get(1)) > 0 ? b : a);
    }
    List<List<Object>> entries = new ArrayList<>();
    // Entries are copied, so editing the result leaves this index's entry lists untouched.
    latest.values().forEach(entry -> entries.add(new ArrayList<>(entry)));
    entries.sort(ORDER);
    return new SpecsIndex(entries);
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
