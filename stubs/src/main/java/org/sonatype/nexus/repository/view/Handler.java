// Stand-in for the repository-manager core: one step of a route.
package org.sonatype.nexus.repository.view;

public interface Handler
{
  Response handle(Context context) throws Exception;
}
