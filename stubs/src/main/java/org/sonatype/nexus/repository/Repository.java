// Stand-in for the repository-manager core: a repository of the host with its attached facets.
package org.sonatype.nexus.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.repository.config.Configuration;

public class Repository
{
  private final String name;

  private final Format format;

  private final Type type;

  private final Configuration configuration;

  private final List<Facet> facets = new ArrayList<>();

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

  /**
   * A missing facet gives IllegalStateException here, where the host throws MissingFacetException.
   */
  public <T extends Facet> T facet(final Class<T> type) {
    return optionalFacet(type)
        .orElseThrow(() -> new IllegalStateException("Missing facet " + type.getName() + " on " + name));
  }

  public <T extends Facet> Optional<T> optionalFacet(final Class<T> type) {
    return facets.stream().filter(type::isInstance).map(type::cast).findFirst();
  }

  public void attach(final Facet facet) {
    facets.add(facet);
    if (facet instanceof FacetSupport) {
      ((FacetSupport) facet).attach(this);
    }
  }

  /**
   * Facets are only validated, initialised and configured here; the host also starts them
   * afterwards.
   */
  public void start() throws Exception {
    for (Facet facet : facets) {
      if (facet instanceof FacetSupport) {
        ((FacetSupport) facet).init(configuration);
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
