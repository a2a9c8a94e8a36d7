// Stand-in for the repository-manager core: write policy of a repository.
package org.sonatype.nexus.repository.config;

public enum WritePolicy
{
  ALLOW, ALLOW_ONCE, DENY
}
