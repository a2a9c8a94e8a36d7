// Stand-in for the repository-manager core: REST helpers of the blob-store resources.
package org.sonatype.nexus.api.rest.common.blobstore;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.sonatype.nexus.rest.WebApplicationMessageException;

public final class BlobStoreResourceUtil
{
  private BlobStoreResourceUtil() {
  }

  public static WebApplicationMessageException createBlobStoreNotFoundException(final String type, final String name) {
    return new WebApplicationMessageException(Response.Status.NOT_FOUND,
        "\"Unable to find blob store '" + name + "' of type '" + type + "'\"", MediaType.APPLICATION_JSON);
  }
}
