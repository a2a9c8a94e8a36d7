// Stand-in for the repository-manager core: a stored entity; no metadata means not yet saved.
package org.sonatype.nexus.common.entity;

public abstract class Entity
{
  private EntityMetadata entityMetadata;

  public EntityMetadata getEntityMetadata() {
    return entityMetadata;
  }

  public void setEntityMetadata(final EntityMetadata entityMetadata) {
    this.entityMetadata = entityMetadata;
  }
}
