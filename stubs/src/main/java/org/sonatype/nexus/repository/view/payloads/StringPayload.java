// Stand-in for the repository-manager core: payload over a string.
package org.sonatype.nexus.repository.view.payloads;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringPayload
    extends BytesPayload
{
  public StringPayload(final String value, final Charset charset, final String contentType) {
    super(value.getBytes(charset), contentType);
  }

  public StringPayload(final String value, final String contentType) {
    this(value, StandardCharsets.UTF_8, contentType);
  }
}
