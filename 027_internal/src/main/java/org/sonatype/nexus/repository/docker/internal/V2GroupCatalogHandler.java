package org.sonatype.nexus.repository.docker.internal;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;

/**
 * A {@link Handler} that gathers responses from all the member repositories and merges the response together.
 */
@Named
@Singleton
class V2GroupCatalogHandler
    extends V2GroupMergedHandlerSupport
{
  private static final V2CatalogHelper v2CatalogHelper = new V2CatalogHelper();

  @Override
  protected Response handle(final Context context, final List<Response> responses) {
    // Merges the member repositories' responses with the same helper V2CatalogHandler uses, so
    // both produce one catalog format.
    return v2CatalogHelper.handle(context, responses);
  }
}
