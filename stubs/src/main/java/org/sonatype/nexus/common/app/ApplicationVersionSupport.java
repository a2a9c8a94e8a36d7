// Stand-in for the repository-manager core: base of the edition's version bean.
package org.sonatype.nexus.common.app;

public abstract class ApplicationVersionSupport
{
  public abstract String getEdition();
}
