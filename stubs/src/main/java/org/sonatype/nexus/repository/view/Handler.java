// Stand-in for the repository-manager core: one handler of a request chain.
package org.sonatype.nexus.repository.view;

public interface Handler
{
  Response handle(Context context) throws Exception;
}
