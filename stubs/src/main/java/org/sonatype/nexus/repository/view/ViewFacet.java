// Stand-in for the repository-manager core: runs the repository's routes (given by the host) for a request.
package org.sonatype.nexus.repository.view;

import java.util.List;
import java.util.Map;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

public class ViewFacet
    extends FacetSupport
{
  private final Map<TokenMatcher, List<Handler>> routes;

  public ViewFacet(final Map<TokenMatcher, List<Handler>> routes) {
    this.routes = routes;
  }

  public Response dispatch(final Request request) throws Exception {
    for (Map.Entry<TokenMatcher, List<Handler>> route : routes.entrySet()) {
      Context context = new Context(getRepository(), request, route.getValue());
      if (route.getKey().matches(context)) {
        return context.proceed();
      }
    }
    return HttpResponses.notFound();
  }
}
