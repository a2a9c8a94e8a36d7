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
class V2GroupTagListHandler
    extends V2GroupMergedHandlerSupport
{
  private static final V2TagListHelper v2TagListHelper = new V2TagListHelper();

  @Override
  protected Response handle(final Context context, final List<Response> responses) {
    // Merges member responses with the same helper V2TagListHandler uses, so single and group tag
    // lists share one format.
    return v2TagListHelper.handle(context, responses);
  }
}
