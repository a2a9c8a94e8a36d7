// Stand-in for the repository-manager core: a REST error answered with a status, a message and its media type.
package org.sonatype.nexus.rest;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class WebApplicationMessageException
    extends WebApplicationException
{
  public WebApplicationMessageException(final Response.Status status, final String message, final String mediaType) {
    this(status.getStatusCode(), message, mediaType);
  }

  public WebApplicationMessageException(final int status, final String message, final String mediaType) {
    super(message, Response.status(status).entity(message).type(mediaType).build());
  }
}
