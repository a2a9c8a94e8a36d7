/*
 * Holds the repository names of a registry v2 catalog body. The list starts empty, and unknown
 * JSON fields are skipped when reading.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registry v2 catalog: {@code {"repositories":[...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V2CatalogResult
{
  private List<String> repositories = new ArrayList<>();

  public List<String> getRepositories() {
    return repositories;
  }

  public void setRepositories(final List<String> repositories) {
    this.repositories = repositories;
  }
}
