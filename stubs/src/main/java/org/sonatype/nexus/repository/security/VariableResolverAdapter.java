// Stand-in for the repository-manager core: turns content into variables for permission checks.
package org.sonatype.nexus.repository.security;

public interface VariableResolverAdapter
{
}
