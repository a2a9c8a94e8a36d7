// Stand-in for the repository-manager core: the proxy repository type.
package org.sonatype.nexus.repository.types;

import org.sonatype.nexus.repository.Type;

public class ProxyType
    extends Type
{
  public ProxyType() {
    super("proxy");
  }
}
