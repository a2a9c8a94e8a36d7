// Stand-in for the repository-manager core: an incoming request.
package org.sonatype.nexus.repository.view;

public class Request
{
  private final String action;

  private final String path;

  private final Parameters parameters;

  private final Headers headers;

  public Request(final String action, final String path) {
    this(action, path, new Parameters(), new Headers());
  }

  public Request(final String action, final String path, final Parameters parameters, final Headers headers) {
    this.action = action.toUpperCase();
    this.path = path;
    this.parameters = parameters;
    this.headers = headers;
  }

  public String getAction() {
    return action;
  }

  public String getPath() {
    return path;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public Headers getHeaders() {
    return headers;
  }
}
