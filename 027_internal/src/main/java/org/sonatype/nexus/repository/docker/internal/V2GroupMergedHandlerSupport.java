/*
 * Sends a group request to each member's view in member order and keeps only the replies that are
 * 200 with a payload. It then hands those replies to the subclass to merge. When no member
 * qualifies, the group answers 404 without calling the subclass.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.ViewFacet;

/**
 * Sends the request to every group member and merges the successful replies.
 */
abstract class V2GroupMergedHandlerSupport
    implements Handler
{
  @Override
  public Response handle(final Context context) throws Exception {
    List<Response> responses = new ArrayList<>();
    for (Repository member : context.getRepository().facet(GroupFacet.class).members()) {
      Response response = member.facet(ViewFacet.class).dispatch(context.getRequest());
      // A member that answers with another status, or with a 200 that has no payload, is dropped
      // rather than failing the whole group.
      if (response.getStatus().getCode() == 200 && response.getPayload() != null) {
        responses.add(response);
      }
    }
    if (responses.isEmpty()) {
      return HttpResponses.notFound();
    }
    return handle(context, responses);
  }

  protected abstract Response handle(Context context, List<Response> responses);
}
