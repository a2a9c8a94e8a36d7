// Stand-in for the repository-manager core: marks a component that the lifecycle manager starts in a phase.
package org.sonatype.nexus.common.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ManagedLifecycle
{
  Phase phase();

  /**
   * Start-up phases, in start order.
   */
  enum Phase
  {
    OFF, SERVICES, TASKS
  }
}
