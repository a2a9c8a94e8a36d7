// Stand-in for the repository-manager core: a request the host answers with 400 and the message.
package org.sonatype.nexus.repository;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class BadRequestException
    extends WebApplicationException
{
  public BadRequestException(final String message) {
    super(message, Response.status(Response.Status.BAD_REQUEST).entity(message).build());
  }
}
