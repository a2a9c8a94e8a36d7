// Stand-in for the repository-manager core: payload over a blob that belongs to no asset, typed by its content-type
// header.
package org.sonatype.nexus.repository.view.payloads;

import java.io.InputStream;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.repository.view.Payload;

public class DetachedBlobPayload
    implements Payload
{
  private final Blob blob;

  public DetachedBlobPayload(final Blob blob) {
    this.blob = blob;
  }

  @Override
  public InputStream openInputStream() {
    return blob.getInputStream();
  }

  @Override
  public long getSize() {
    return blob.getSize();
  }

  @Override
  public String getContentType() {
    return blob.getHeaders().get("BlobStore.content-type");
  }
}
