// Stand-in for the repository-manager core's edition selector. The edition follows the installed licence, and no
// licence can be installed here, so the edition is always the community edition.
package org.sonatype.nexus.bootstrap.entrypoint.edition;

public final class NexusEditionSelector
{
  private final NexusEdition current = new NexusEdition("nexus-community-edition");

  public NexusEdition getCurrent() {
    return current;
  }
}
