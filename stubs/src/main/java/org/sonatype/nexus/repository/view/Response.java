// Stand-in for the repository-manager core: the response of a handler chain.
package org.sonatype.nexus.repository.view;

public class Response
{
  private final Status status;

  private Response(final Status status) {
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }

  public static class Builder
  {
    private Status status;

    public Builder status(final Status status) {
      this.status = status;
      return this;
    }

    public Response build() {
      return new Response(status);
    }
  }
}
