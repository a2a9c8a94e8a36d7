// Stand-in for the repository-manager core: base of an OrientDB model upgrade step.
package org.sonatype.nexus.orient;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class DatabaseUpgradeSupport
    extends ComponentSupport
{
  public abstract void apply() throws Exception;
}
