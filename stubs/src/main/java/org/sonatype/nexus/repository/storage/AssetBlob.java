// Stand-in for the repository-manager core: a blob stored for an asset, with its hashes.
package org.sonatype.nexus.repository.storage;

import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.common.hash.HashAlgorithm;

public class AssetBlob
{
  private final Blob blob;

  private final Map<HashAlgorithm, HashCode> hashes;

  public AssetBlob(final Blob blob, final Map<HashAlgorithm, HashCode> hashes) {
    this.blob = blob;
    this.hashes = hashes;
  }

  public Blob getBlob() {
    return blob;
  }

  public Map<HashAlgorithm, HashCode> getHashes() {
    return hashes;
  }
}
