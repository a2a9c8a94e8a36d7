// Stand-in for the repository-manager core: identity of this node (a random id per instance).
package org.sonatype.nexus.common.node;

import java.util.UUID;

public class NodeAccess
{
  private final String id = UUID.randomUUID().toString();

  public String getId() {
    return id;
  }
}
