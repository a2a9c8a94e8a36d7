// Stand-in for the repository-manager core: base class of components, with a logger named after the runtime class.
package org.sonatype.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
