// Stand-in for the repository-manager core: marker of event subscribers.
package org.sonatype.nexus.common.event;

public interface EventAware
{
  interface Asynchronous
      extends EventAware
  {
  }
}
