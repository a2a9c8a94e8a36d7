// Stand-in for the repository-manager core: one uploaded file of a component upload.
package org.sonatype.nexus.repository.upload;

import org.sonatype.nexus.repository.view.Payload;

public class AssetUpload
{
  private final Payload payload;

  public AssetUpload(final Payload payload) {
    this.payload = payload;
  }

  public Payload getPayload() {
    return payload;
  }
}
