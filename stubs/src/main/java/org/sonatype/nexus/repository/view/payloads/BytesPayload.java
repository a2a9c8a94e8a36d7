// Stand-in for the repository-manager core: payload over a byte array.
package org.sonatype.nexus.repository.view.payloads;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.sonatype.nexus.repository.view.Payload;

public class BytesPayload
    implements Payload
{
  private final byte[] bytes;

  private final String contentType;

  public BytesPayload(final byte[] bytes, final String contentType) {
    this.bytes = bytes;
    this.contentType = contentType;
  }

  @Override
  public InputStream openInputStream() {
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public long getSize() {
    return bytes.length;
  }

  @Override
  public String getContentType() {
    return contentType;
  }
}
