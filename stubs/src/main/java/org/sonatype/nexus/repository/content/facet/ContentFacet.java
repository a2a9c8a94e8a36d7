// Stand-in for the repository-manager core: fluent access to a repository's content.
package org.sonatype.nexus.repository.content.facet;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.fluent.FluentAssets;
import org.sonatype.nexus.repository.content.fluent.FluentBlobs;
import org.sonatype.nexus.repository.content.fluent.FluentComponents;

public interface ContentFacet
    extends Facet
{
  FluentAssets assets();

  FluentComponents components();

  FluentBlobs blobs();
}
