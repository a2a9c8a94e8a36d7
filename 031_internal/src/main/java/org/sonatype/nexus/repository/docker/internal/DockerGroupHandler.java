/*
 * Group request handler that replaces the default not-found response with Docker's format-specific
 * one.
 */
package org.sonatype.nexus.repository.docker.internal;

import javax.inject.Inject;

import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;

/**
 * Docker-aware handler for groups.
 */
class DockerGroupHandler
    extends GroupHandler
{
  @Inject
  private DockerNotFound notFound;

  @Override
  protected Response notFoundResponse(final Context context) {
    // Delegates to the injected DockerNotFound, which throws Docker errors for known asset kinds.
    return notFound.generate(context);
  }
}
