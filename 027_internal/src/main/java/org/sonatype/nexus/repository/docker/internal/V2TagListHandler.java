/*
 * Passes a single repository's tag list response through V2TagListHelper, sharing the helper logic
 * that group repositories use to merge tag lists from members.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

/**
 * A {@link Handler} that lists tags.
 */
@Named
@Singleton
class V2TagListHandler implements Handler
{
  private static final V2TagListHelper v2TagListHelper = new V2TagListHelper();

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    // Lets the rest of the chain build the tag list first, then rewrites only a 200 response with
    // a payload.
    Response response = context.proceed();

    // Only successful responses carrying a payload are processed
    if (response.getStatus().getCode() != 200 || response.getPayload() == null) {
      return response;
    }

    return v2TagListHelper.handle(context, Collections.singletonList(response));
  }
}
