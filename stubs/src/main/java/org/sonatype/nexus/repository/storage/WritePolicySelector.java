// Stand-in for the repository-manager core: picks the write policy that applies to an asset.
package org.sonatype.nexus.repository.storage;

import org.sonatype.nexus.repository.config.WritePolicy;

public interface WritePolicySelector
{
  WritePolicy select(Asset asset, WritePolicy configured);
}
