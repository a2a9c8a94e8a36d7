// Stand-in for the repository-manager core: the stores a content facet works on.
package org.sonatype.nexus.repository.content.facet;

import org.sonatype.nexus.blobstore.api.BlobStore;

public class ContentFacetStores
{
  public BlobStore blobStore;
}
