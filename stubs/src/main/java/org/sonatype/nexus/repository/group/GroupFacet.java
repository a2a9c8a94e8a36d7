// Stand-in for the repository-manager core: members of a group repository, in configured order.
package org.sonatype.nexus.repository.group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

/**
 * In the repository manager GroupFacet is an interface; this stub is a concrete facet built from
 * the RepositoryManager given to it.
 */
public class GroupFacet
    extends FacetSupport
{
  private final RepositoryManager repositoryManager;

  public GroupFacet(final RepositoryManager repositoryManager) {
    this.repositoryManager = repositoryManager;
  }

  public List<Repository> members() {
    List<Repository> members = new ArrayList<>();
    Object names = getRepository().getConfiguration().attributes("group").get("memberNames");
    if (names instanceof Collection) {
      for (Object name : (Collection<?>) names) {
        Repository member = repositoryManager.get(String.valueOf(name));
        if (member == null) {
          throw new IllegalStateException("Unknown group member: " + name);
        }
        members.add(member);
      }
    }
    return members;
  }

  public List<Repository> leafMembers() {
    Set<Repository> leaves = new LinkedHashSet<>();
    for (Repository member : members()) {
      Optional<GroupFacet> nested = member.optionalFacet(GroupFacet.class);
      if (nested.isPresent()) {
        leaves.addAll(nested.get().leafMembers());
      }
      else {
        leaves.add(member);
      }
    }
    return new ArrayList<>(leaves);
  }
}
