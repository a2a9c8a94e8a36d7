// Stand-in for the repository-manager core: base class that gives each component its logger.
package org.sonatype.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
