// Stand-in for the repository-manager core: content with attributes (datastore flavour).
package org.sonatype.nexus.repository.content;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public interface RepositoryContent
{
  NestedAttributesMap attributes();
}
