// Stand-in for the repository-manager core: the "simple" variable resolver (format, path, coordinates).
package org.sonatype.nexus.repository.security;

import javax.inject.Named;

@Named("simple")
public class SimpleVariableResolverAdapter
    implements VariableResolverAdapter
{
}
