/*
 * Checks how DockerBrowseNodeGenerator turns asset names into browse path segments. A transaction
 * on a fresh component database serves only to create a bucket, a component, and assets that are
 * never saved.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.HostedType;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DockerBrowseNodeGeneratorTest
{
  @Test
  void dropsDashSegmentsAndShowsComponentManifestsAsTags() {
    Format docker = new Format("docker");
    StorageTx tx = new StorageTx(new ComponentDatabase(new BlobStoreManager()));
    Bucket bucket = tx.findBucket(new Repository("docker-orient", docker, new HostedType(), new Configuration()));
    // The tag path below is expected to use this component's name library/demo and version 1.0.
    Component component = tx.createComponent(bucket, docker).name("library/demo").version("1.0");
    DockerBrowseNodeGenerator generator = new DockerBrowseNodeGenerator();

    // With a component, the manifests segment becomes tags: v2/library/demo/manifests/1.0 maps to
    // v2, library, demo, tags, 1.0.
    assertEquals(Arrays.asList("v2", "library", "demo", "tags", "1.0"),
        generator.computeAssetPath(tx.createAsset(bucket, docker).name("v2/library/demo/manifests/1.0"), component));
    // The dash segment of a shared blob name is dropped: v2/-/blobs/sha256:ab yields v2, blobs,
    // sha256:ab.
    assertEquals(Arrays.asList("v2", "blobs", "sha256:ab"),
        generator.computeAssetPath(tx.createAsset(bucket, docker).name("v2/-/blobs/sha256:ab"), null));
    // Without a component, a manifest keeps its manifests segment and digest, split on slashes
    // otherwise unchanged.
    assertEquals(Arrays.asList("v2", "library", "demo", "manifests", "sha256:ab"),
        generator.computeAssetPath(tx.createAsset(bucket, docker).name("v2/library/demo/manifests/sha256:ab"), null));
  }
}
