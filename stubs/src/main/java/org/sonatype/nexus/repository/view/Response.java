// Stand-in for the repository-manager core: a response with status, headers and optional payload.
package org.sonatype.nexus.repository.view;

public class Response
{
  private final Status status;

  private final Payload payload;

  private final Headers headers;

  private Response(final Status status, final Payload payload, final Headers headers) {
    this.status = status;
    this.payload = payload;
    this.headers = headers;
  }

  public Status getStatus() {
    return status;
  }

  public Payload getPayload() {
    return payload;
  }

  public Headers getHeaders() {
    return headers;
  }

  public static class Builder
  {
    private Status status = Status.success(200);

    private Payload payload;

    private final Headers headers = new Headers();

    public Builder status(final Status status) {
      this.status = status;
      return this;
    }

    public Builder payload(final Payload payload) {
      this.payload = payload;
      return this;
    }

    public Builder header(final String name, final String value) {
      headers.set(name, value);
      return this;
    }

    public Response build() {
      return new Response(status, payload, headers);
    }
  }
}
