// Stand-in for the repository-manager core: the hosted repository type.
package org.sonatype.nexus.repository.types;

import org.sonatype.nexus.repository.Type;

public class HostedType
    extends Type
{
  public HostedType() {
    super("hosted");
  }
}
