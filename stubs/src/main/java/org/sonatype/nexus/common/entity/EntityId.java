// Stand-in for the repository-manager core: identifier of a stored entity.
package org.sonatype.nexus.common.entity;

import java.util.Objects;

public final class EntityId
{
  private final String value;

  public EntityId(final String value) {
    this.value = Objects.requireNonNull(value);
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof EntityId && ((EntityId) o).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
