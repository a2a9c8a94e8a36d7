// Stand-in for the repository-manager core: a search query limited to some repositories.
package org.sonatype.nexus.repository.search.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.index.query.QueryBuilder;

public class RepositoryQueryBuilder
{
  private final QueryBuilder query;

  private final List<String> repositoryNames = new ArrayList<>();

  private RepositoryQueryBuilder(final QueryBuilder query) {
    this.query = query;
  }

  public static RepositoryQueryBuilder unrestricted(final QueryBuilder query) {
    return new RepositoryQueryBuilder(query);
  }

  public RepositoryQueryBuilder inRepositories(final String... names) {
    repositoryNames.addAll(Arrays.asList(names));
    return this;
  }

  public QueryBuilder query() {
    return query;
  }

  public List<String> repositoryNames() {
    return repositoryNames;
  }
}
