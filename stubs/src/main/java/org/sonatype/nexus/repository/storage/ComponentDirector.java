// Stand-in for the repository-manager core: a format's say in moving components between repositories.
package org.sonatype.nexus.repository.storage;

import java.util.List;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.WritePolicy;

public interface ComponentDirector
{
  boolean allowMoveTo(Repository destination);

  boolean allowMoveTo(Component component, Repository destination);

  boolean allowMoveFrom(Repository source);

  Component beforeMove(Component component, List<Asset> assets, Repository source, Repository destination);

  /**
   * A component may be deployed again only where the write policy is ALLOW.
   */
  default boolean redeployAllowed(final Repository repository, final Component component) {
    return WritePolicy.ALLOW.name().equals(repository.getConfiguration().attributes("storage").get("writePolicy"));
  }
}
