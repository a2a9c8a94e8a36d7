// Stand-in for the repository-manager core: marks a component that the host registers with the EventManager.
package org.sonatype.nexus.common.event;

public interface EventAware
{
  /**
   * Marks a component whose events are delivered asynchronously.
   */
  interface Asynchronous
      extends EventAware
  {
  }
}
