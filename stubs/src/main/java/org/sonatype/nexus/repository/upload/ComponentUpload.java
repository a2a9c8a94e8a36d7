// Stand-in for the repository-manager core: a component upload request.
package org.sonatype.nexus.repository.upload;

import java.util.ArrayList;
import java.util.List;

public class ComponentUpload
{
  private final List<AssetUpload> assetUploads;

  public ComponentUpload(final List<AssetUpload> assetUploads) {
    this.assetUploads = new ArrayList<>(assetUploads);
  }

  public List<AssetUpload> getAssetUploads() {
    return assetUploads;
  }
}
