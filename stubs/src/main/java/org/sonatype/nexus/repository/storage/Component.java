// Stand-in for the repository-manager core: a component of the orient-style component database.
package org.sonatype.nexus.repository.storage;

public class Component
    extends MetadataNode<Component>
{
  private String version;

  Component(final String format) {
    super(format);
  }

  public String version() {
    return version;
  }

  public Component version(final String version) {
    this.version = version;
    return this;
  }

  public String toStringExternal() {
    return "name=" + name() + ", version=" + version;
  }
}
