// Stand-in for the repository-manager core: posted by the store for each deleted component.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.common.entity.EntityId;

public class ComponentDeletedEvent
{
  private final Component component;

  private final String repositoryName;

  private final boolean local;

  public ComponentDeletedEvent(final Component component, final String repositoryName, final boolean local) {
    this.component = component;
    this.repositoryName = repositoryName;
    this.local = local;
  }

  public boolean isLocal() {
    return local;
  }

  public EntityId getComponentId() {
    return component.getEntityMetadata() == null ? null : component.getEntityMetadata().getId();
  }

  public Component getComponent() {
    return component;
  }

  public String getRepositoryName() {
    return repositoryName;
  }
}
