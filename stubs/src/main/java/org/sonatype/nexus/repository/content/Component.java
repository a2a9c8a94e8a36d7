// Stand-in for the repository-manager core: a component (datastore flavour).
package org.sonatype.nexus.repository.content;

public interface Component
    extends RepositoryContent
{
  String namespace();

  String name();

  String version();
}
