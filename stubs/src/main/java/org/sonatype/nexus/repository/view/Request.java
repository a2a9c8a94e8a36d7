// Stand-in for the repository-manager core: a request to a repository (HTTP method and path).
package org.sonatype.nexus.repository.view;

public class Request
{
  private final String action;

  private final String path;

  public Request(final String action, final String path) {
    this.action = action;
    this.path = path;
  }

  public String getAction() {
    return action;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return action + " " + path;
  }
}
