// Stand-in for the repository-manager core: the host's repositories by name.
package org.sonatype.nexus.repository.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.repository.Repository;

/**
 * A class here; the repository manager's is an interface.
 */
public class RepositoryManager
{
  private final Map<String, Repository> repositories = new LinkedHashMap<>();

  public Repository get(final String name) {
    return repositories.get(name);
  }

  public Iterable<Repository> browse() {
    return repositories.values();
  }

  public void add(final Repository repository) {
    repositories.put(repository.getName(), repository);
  }
}
