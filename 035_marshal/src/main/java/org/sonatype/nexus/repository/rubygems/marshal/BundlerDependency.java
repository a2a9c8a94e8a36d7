/*
 * Wraps one runtime dependency as a two-element list of name and requirement and marshals that
 * list unchanged; for example, ("rack", ">= 1") marshals as ["rack", ">= 1"].
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Arrays;
import java.util.List;

/**
 * One runtime dependency of a Bundler API entry, marshalled as [name, requirement].
 */
public class BundlerDependency extends Marshaled<List<String>> {

  public BundlerDependency(final String name, final String requirement) {
    // Arrays.asList gives a fixed-size list, so the pair always keeps exactly two elements, the
    // name first and the requirement second.
    super(null, Arrays.asList(name, requirement));
  }

  public String getName() {
    return getData().get(0);
  }

  public String getRequirement() {
    return getData().get(1);
  }

  @Override
  public Object marshalDump() {
    return getData();
  }

  @Override
  public String toString() {
    return getName() + " " + getRequirement();
  }
}
