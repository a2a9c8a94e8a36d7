// Stand-in for the repository-manager core: finds the variable resolver of a format (the "simple" one for all).
package org.sonatype.nexus.repository.security;

public class VariableResolverAdapterManager
{
  private final VariableResolverAdapter simple = new SimpleVariableResolverAdapter();

  public VariableResolverAdapter get(final String format) {
    return simple;
  }
}
