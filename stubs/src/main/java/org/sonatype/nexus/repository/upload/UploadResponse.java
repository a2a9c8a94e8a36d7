// Stand-in for the repository-manager core: the answer to a component upload.
package org.sonatype.nexus.repository.upload;

import java.util.List;

import org.sonatype.nexus.repository.storage.Asset;

public class UploadResponse
{
  private final List<String> assetPaths;

  public UploadResponse(final Asset asset) {
    this.assetPaths = List.of(asset.name());
  }

  public List<String> getAssetPaths() {
    return assetPaths;
  }
}
