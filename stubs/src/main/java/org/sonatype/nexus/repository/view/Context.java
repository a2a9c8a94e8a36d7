// Stand-in for the repository-manager core: a request travelling along its route's handler chain.
package org.sonatype.nexus.repository.view;

import java.util.List;

import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.Repository;

public class Context
{
  private final Repository repository;

  private final Request request;

  private final List<Handler> handlers;

  private final AttributesMap attributes = new AttributesMap();

  private int next;

  public Context(final Repository repository, final Request request, final List<Handler> handlers) {
    this.repository = repository;
    this.request = request;
    this.handlers = handlers;
  }

  public AttributesMap getAttributes() {
    return attributes;
  }

  public Request getRequest() {
    return request;
  }

  public Repository getRepository() {
    return repository;
  }

  public Response proceed() throws Exception {
    if (next >= handlers.size()) {
      throw new IllegalStateException("End of handler chain for " + request.getPath());
    }
    return handlers.get(next++).handle(this);
  }
}
