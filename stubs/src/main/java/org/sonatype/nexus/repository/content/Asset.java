// Stand-in for the repository-manager core: an asset (datastore flavour).
package org.sonatype.nexus.repository.content;

import java.util.Optional;

public interface Asset
    extends RepositoryContent
{
  String path();

  String kind();

  Optional<Component> component();
}
