/*
 * Carries one blob through the Orient NuGet restore. It wraps the generic restore data together
 * with the package metadata and the kind of blob, which the restore strategy fills in when it
 * creates this object.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal.orient;

import com.telralix.nexus.repository.nuget.NugetRestoreBlobType;

import java.util.Map;

import org.sonatype.nexus.blobstore.restore.RestoreBlobData;
import org.sonatype.nexus.blobstore.restore.RestoreBlobDataSupport;

/**
 * Nuget specific {@link NugetRestoreBlobData} for v2/v3 restore blobs.
 */
class NugetRestoreBlobData
    extends RestoreBlobDataSupport
{
  /**
   * Package metadata read from the blob. It is empty for V3 blobs and for V2 packages whose
   * metadata could not be read.
   */
  private final Map<String, String> metadata;

  /**
   * Decides whether a component is needed and how the restore facet stores the blob.
   */
  private final NugetRestoreBlobType restoreBlobType;

  NugetRestoreBlobData(
      final RestoreBlobData blobData,
      final Map<String, String> metadata,
      final NugetRestoreBlobType restoreBlobType)
  {
    super(blobData);
    this.metadata = metadata;
    this.restoreBlobType = restoreBlobType;
  }

  public Map<String, String> getMetadata() {
    return metadata;
  }

  public NugetRestoreBlobType getRestoreBlobType() {
    return restoreBlobType;
  }
}
