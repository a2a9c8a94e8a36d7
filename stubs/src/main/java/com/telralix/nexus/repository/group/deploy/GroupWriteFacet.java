// Stand-in for the repository-manager core: the member of a group repository that takes the group's writes.
package com.telralix.nexus.repository.group.deploy;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

public class GroupWriteFacet
    extends FacetSupport
{
  private final RepositoryManager repositoryManager;

  public GroupWriteFacet(final RepositoryManager repositoryManager) {
    this.repositoryManager = repositoryManager;
  }

  /**
   * The member named by {@code group.writableMember}, or null.
   */
  public Repository getWritableMember() {
    String name = getRepository().getConfiguration().attributes("group").get("writableMember", String.class);
    return name == null ? null : repositoryManager.get(name);
  }
}
