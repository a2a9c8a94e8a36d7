/*
 * Looks up one asset by its name property within a single bucket, using the caller's open Orient
 * storage transaction.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.StorageTx;

/**
 * Orient store look-ups of the Docker garbage collection.
 */
final class DockerFacetDatabaseUtils
{
  private DockerFacetDatabaseUtils() {
  }

  static Asset findAsset(final StorageTx tx, final Bucket bucket, final String name) {
    return tx.findAssetWithProperty("name", name, bucket);
  }
}
