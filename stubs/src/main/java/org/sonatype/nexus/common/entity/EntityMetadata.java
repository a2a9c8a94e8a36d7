// Stand-in for the repository-manager core: metadata of a stored entity (its id).
package org.sonatype.nexus.common.entity;

public class EntityMetadata
{
  private final EntityId id;

  public EntityMetadata(final EntityId id) {
    this.id = id;
  }

  public EntityId getId() {
    return id;
  }
}
