// Stand-in for the repository-manager core: the group repository type.
package org.sonatype.nexus.repository.types;

import org.sonatype.nexus.repository.Type;

public class GroupType
    extends Type
{
  public GroupType() {
    super("group");
  }
}
