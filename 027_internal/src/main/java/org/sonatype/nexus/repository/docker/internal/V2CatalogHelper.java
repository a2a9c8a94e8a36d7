/*
 * Adapts the shared pagination to catalogs. Each reply body is read as a catalog to get its
 * repository names, and the merged page is wrapped back into a catalog object for serializing.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;

/**
 * Pages catalogs.
 */
class V2CatalogHelper
    extends V2PaginationHelper
{
  @Override
  public List<String> fromResponse(final Response response) throws IOException {
    // try-with-resources closes the payload stream even when parsing throws.
    try (InputStream in = response.getPayload().openInputStream()) {
      return getMapper().readValue(in, V2CatalogResult.class).getRepositories();
    }
  }

  @Override
  public V2CatalogResult asResult(final Context context, final List<String> entries) {
    V2CatalogResult result = new V2CatalogResult();
    result.setRepositories(entries);
    return result;
  }
}
