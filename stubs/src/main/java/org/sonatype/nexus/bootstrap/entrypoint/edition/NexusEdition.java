// Stand-in for the repository-manager core: the running edition.
package org.sonatype.nexus.bootstrap.entrypoint.edition;

public final class NexusEdition
{
  private final String id;

  NexusEdition(final String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
