/*
 * Turns a single repository's catalog response into a result through V2CatalogHelper, the same
 * helper the group handler uses to merge member responses.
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
 * A {@link Handler} that lists the repository catalog.
 */
@Named
@Singleton
class V2CatalogHandler
    implements Handler
{
  private static final V2CatalogHelper v2CatalogHelper = new V2CatalogHelper();

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    // The downstream chain runs first; this handler only post-processes its response.
    Response response = context.proceed();

    // Only successful responses carrying a payload are processed
    if (response.getStatus().getCode() != 200 || response.getPayload() == null) {
      return response;
    }

    // Wrapping the one response in a list lets the helper treat it like a group with one member.
    return v2CatalogHelper.handle(context, Collections.singletonList(response));
  }
}
