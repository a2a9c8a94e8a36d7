// Stand-in for the repository-manager core: variable resolver that reads datastore assets.
package org.sonatype.nexus.repository.content.security;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;
import org.sonatype.nexus.selector.VariableSource;

public interface AssetVariableResolver
    extends VariableResolverAdapter
{
  VariableSource fromAsset(Asset asset);
}
