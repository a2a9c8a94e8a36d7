/*
 * Supplies the tag list parts of V2PaginationHelper: reading tags out of a response's JSON body
 * and building a result for the repository name matched from the request path.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.util.List;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

class V2TagListHelper
    extends V2PaginationHelper
{
  @Override
  public List<String> fromResponse(final Response response) throws IOException {
    V2TagListResult v2TagListResult = getMapper().readValue(response.getPayload().openInputStream(), V2TagListResult.class);
    return v2TagListResult.getTags();
  }

  @Override
  public V2TagListResult asResult(final Context context, final List<String> entries) {
    V2TagListResult v2TagListResult = new V2TagListResult();
    // The name comes from the route's token match, not from the member responses, so a merged
    // result carries the requested name.
    v2TagListResult.setName(V2Handlers.requireName(context.getAttributes().require(TokenMatcher.State.class)));
    v2TagListResult.setTags(entries);
    return v2TagListResult;
  }
}
