// Stand-in for the repository-manager core: the lifecycle handle a host starts and stops a component through.
package org.sonatype.goodies.lifecycle;

public interface Lifecycle
{
  void start() throws Exception;

  void stop() throws Exception;
}
