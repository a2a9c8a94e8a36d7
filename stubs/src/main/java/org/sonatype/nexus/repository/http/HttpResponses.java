// Stand-in for the repository-manager core: common HTTP responses.
package org.sonatype.nexus.repository.http;

import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;

public final class HttpResponses
{
  private HttpResponses() {
  }

  public static Response notFound() {
    return new Response.Builder().status(Status.failure(404)).build();
  }

  public static Response ok(final Payload payload) {
    return new Response.Builder().status(Status.success(200)).payload(payload).build();
  }
}
