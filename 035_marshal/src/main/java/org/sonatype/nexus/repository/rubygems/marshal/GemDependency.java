package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A Gem::Dependency ('o' record with @name, @requirement, @type, @prerelease, @version_requirements).
 */
public class GemDependency extends RubyObject {

  /**
   * From the YAML map of a gemspec; @version_requirements is the same instance as @requirement, as in Ruby.
   */
  @SuppressWarnings("unchecked")
  public GemDependency(final Map<String, Object> map) {
    super("Gem::Dependency");
    Map<String, List<List<Object>>> requirementMap = (Map<String, List<List<Object>>>) map.get("requirement");
    GemRequirement requirement = new GemRequirement(requirementMap == null ? Collections.emptyMap() : requirementMap);
    Object type = map.get("type");
    put("@name", map.get("name"));
    put("@requirement", requirement);
    put("@type", Symbol.create(type == null ? "runtime" : type.toString().replaceFirst("^:", "")));
    put("@prerelease", Boolean.TRUE.equals(map.get("prerelease")));
    put("@version_requirements", requirement);
  }

  /**
   * As read from a marshal stream.
   */
  GemDependency(final String className, final Map<Symbol, Object> data) {
    super(className, data);
  }

  public Symbol getType() {
    return (Symbol) get("@type");
  }

  public BundlerDependency getBundlerDependency() {
    return new BundlerDependency(String.valueOf(get("@name")), ((GemRequirement) get("@requirement")).display());
  }

  @Override
  public String toString() {
    return "Gem::Dependency " + get("@name") + " (" + get("@requirement") + ", " + getType() + ")";
  }
}
