// Stand-in for the repository-manager core: the host's repositories by name, in the order they were added.
package org.sonatype.nexus.repository.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.repository.Repository;

public class RepositoryManager
{
  private final Map<String, Repository> repositories = new LinkedHashMap<>();

  public synchronized void add(final Repository repository) {
    repositories.put(repository.getName(), repository);
  }

  public synchronized Repository get(final String name) {
    return repositories.get(name);
  }

  public synchronized Iterable<Repository> browse() {
    return new ArrayList<>(repositories.values());
  }
}
