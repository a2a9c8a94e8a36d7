// Stand-in for the repository-manager core: asks each group member in turn; the first successful answer wins.
package org.sonatype.nexus.repository.group;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.ViewFacet;

public class GroupHandler
    implements Handler
{
  @Override
  public Response handle(final Context context) throws Exception {
    // Nexus serves only GET and HEAD here and skips members already dispatched; this stub forwards
    // any request to each member.
    for (Repository member : context.getRepository().facet(GroupFacet.class).members()) {
      Response response = member.facet(ViewFacet.class).dispatch(context.getRequest());
      if (response.getStatus().isSuccessful()) {
        return response;
      }
    }
    return notFoundResponse(context);
  }

  protected Response notFoundResponse(final Context context) {
    return HttpResponses.notFound();
  }
}
