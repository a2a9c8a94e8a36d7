// Stand-in for the repository-manager core: a repository with its name, format, type and configuration.
package org.sonatype.nexus.repository;

import org.sonatype.nexus.repository.config.Configuration;

public class Repository
{
  private final String name;

  private final Format format;

  private final Type type;

  private final Configuration configuration;

  public Repository(final String name, final Format format, final Type type, final Configuration configuration) {
    this.name = name;
    this.format = format;
    this.type = type;
    this.configuration = configuration;
  }

  public String getName() {
    return name;
  }

  public Format getFormat() {
    return format;
  }

  public Type getType() {
    return type;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  @Override
  public String toString() {
    return name;
  }
}
