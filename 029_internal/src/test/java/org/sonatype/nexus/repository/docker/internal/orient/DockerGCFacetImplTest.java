/*
 * Checks garbage collection of an Orient Docker repository. The fixture fills one hosted
 * repository with tagged, untagged, multi-platform and v1 content, and each test attaches a new
 * DockerGCFacetImpl and compares asset names before and after. The tests fix what counts as used:
 * tagged manifests, each manifest an index lists (even one without its own mediaType), and layers
 * named in recorded ancestry. They also check that an offset of one hour keeps everything just
 * written, that widening the scope keeps blobs another hosted repository uses, and that an
 * unavailable blob store turns the run into a no-op.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.docker.internal.AssetKind;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.SCHEMA2;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.blob;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.digest;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.manifest;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.names;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.put;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.store;

class DockerGCFacetImplTest
{
  /**
   * Each test instance gets its own host, so repositories and blob stores do not carry over
   * between tests.
   */
  private final OrientHost host = new OrientHost();

  private Repository repository;

  /**
   * Name of image b's manifest, which has no tag and is expected to be deleted.
   */
  private String untaggedManifest;

  private String untaggedLayer;

  private String orphan;

  /**
   * Layer of the index's second manifest, expected to be kept even though that manifest has no
   * mediaType.
   */
  private String unlistedChildLayer;

  /**
   * Image a:1.0; image b by digest only; an orphan blob; an OCI index tagged multi whose second manifest has no
   * mediaType of its own; v1 tag L with ancestry [L, P] on its metadata asset only, a tag without metadata asset,
   * and layers L, P, Q.
   */
  @BeforeEach
  void fill() throws Exception {
    repository = host.repository("docker-orient", "default", new HostedType(), Collections.emptyMap());
    store(repository, "library/a", "1.0", manifest(SCHEMA2, false, blob(repository, "config a"), blob(repository, "a")),
        SCHEMA2);
    untaggedLayer = blob(repository, "b");
    byte[] b = manifest(SCHEMA2, false, blob(repository, "config b"), untaggedLayer);
    untaggedManifest = DockerFacetUtils.manifestName("library/b", digest(b));
    store(repository, "library/b", null, b, SCHEMA2);
    orphan = blob(repository, "orphan");
    String config = blob(repository, "config m");
    byte[] first = manifest(SCHEMA2, false, config, blob(repository, "amd64"));
    unlistedChildLayer = blob(repository, "arm64");
    // A null mediaType builds a manifest without one, stored with a plain JSON content type; the
    // collector must still reach it through the index.
    byte[] second = manifest(null, false, config, unlistedChildLayer);
    store(repository, "library/multi", null, first, SCHEMA2);
    store(repository, "library/multi", null, second, "application/json");
    String index = "application/vnd.oci.image.index.v1+json";
    store(repository, "library/multi", "multi", manifest(index, true, digest(first), digest(second)), index);

    StorageTx tx = OrientHost.tx(repository);
    // Two v1 tag components: the first has a layer metadata asset carrying ancestry, the second
    // has none.
    for (String layerId : Arrays.asList("1111111111111111", "4444444444444444")) {
      Component tag = tx.createComponent(tx.findBucket(repository), repository.getFormat()).name("library/v1")
          .version(layerId);
      tag.formatAttributes().set("layerId", layerId);
      tx.saveComponent(tag);
    }
    Asset metadata = put(repository, null, DockerFacetUtils.v1layerMetadataName("1111111111111111"),
        "{}".getBytes(StandardCharsets.UTF_8), "application/json", AssetKind.LAYER_METADATA);
    metadata.formatAttributes().set("layerId", "1111111111111111");
    // Ancestry is recorded only here, so layer 2222222222222222 is kept through it, while
    // 3333333333333333 is referenced by nothing and is collected.
    metadata.formatAttributes().set("ancestry", Arrays.asList("1111111111111111", "2222222222222222"));
    for (String layerId : Arrays.asList("1111111111111111", "2222222222222222", "3333333333333333")) {
      put(repository, null, DockerFacetUtils.v1layerContentName(layerId), layerId.getBytes(StandardCharsets.UTF_8),
          "application/octet-stream", AssetKind.LAYER_CONTENT).formatAttributes().set("layerId", layerId);
    }
    // The pause puts every fixture write before the cutoff that a zero-hour run works from, so
    // those runs can treat the assets as old.
    Thread.sleep(5);
  }

  private DockerGCFacetImpl gc() {
    // A new facet is built and attached on each call, so every run starts without state from an
    // earlier run.
    DockerGCFacetImpl gc = new DockerGCFacetImpl(new V2ManifestUtil(), host.repositoryManager, host.blobStoreManager,
        2, 50000);
    repository.attach(gc);
    return gc;
  }

  private List<String> collect(final int hours, final boolean onlyUnusedBySameRepo) {
    gc().deleteUnusedManifestsAndImages(hours, onlyUnusedBySameRepo);
    return names(repository);
  }

  @Test
  void deletesWhatNoTaggedManifestUses() {
    List<String> before = names(repository);
    // Zero hours and same-repository scope: anything unused is eligible, whatever its age.
    List<String> after = collect(0, true);
    before.removeAll(after);
    // Removed are image b's layer, config blob and manifest, the orphan blob, and v1 layer content
    // 3333333333333333; nothing else changes.
    assertEquals(new HashSet<>(Arrays.asList(DockerFacetUtils.blobName(untaggedLayer),
        DockerFacetUtils.blobName(digest("config b".getBytes(StandardCharsets.UTF_8))), untaggedManifest,
        DockerFacetUtils.blobName(orphan), DockerFacetUtils.v1layerContentName("3333333333333333"))),
        new HashSet<>(before));
    assertTrue(after.contains(DockerFacetUtils.blobName(unlistedChildLayer)));
    assertTrue(after.contains(DockerFacetUtils.v1layerContentName("2222222222222222")));
  }

  @Test
  void keepsRecentAssetsAndBlobsOtherRepositoriesUse() throws Exception {
    int all = names(repository).size();
    // With an offset of one hour nothing in the fixture is old enough, so no asset is removed.
    assertEquals(all, collect(1, true).size());

    Repository other = host.repository("docker-other", "second", new HostedType(), Collections.emptyMap());
    // docker-other, on a separate blob store, references the orphan digest as a layer; the group
    // repository below references image b's layer.
    store(other, "library/other", "1.0", manifest(SCHEMA2, false, blob(other, "config o"), orphan), SCHEMA2);
    Repository group = host.repository("docker-group", "second", new GroupType(), Collections.emptyMap());
    store(group, "library/group", "1.0", manifest(SCHEMA2, false, blob(group, "config g"), untaggedLayer), SCHEMA2);
    // With onlyUnusedBySameRepo false, the use from docker-other keeps the orphan, but the group
    // repository's use does not keep b's layer.
    List<String> after = collect(0, false);
    assertTrue(after.contains(DockerFacetUtils.blobName(orphan)));
    assertFalse(after.contains(DockerFacetUtils.blobName(untaggedLayer)));
  }

  @Test
  void keepsOldLayersThatARecentV1TagUses() throws Exception {
    // The cutoff is taken before the new tag is saved, so the tag is newer than the cutoff while
    // layer 3333333333333333's content is older.
    long offsetTime = System.currentTimeMillis();
    Thread.sleep(5);
    StorageTx tx = OrientHost.tx(repository);
    Component tag = tx.createComponent(tx.findBucket(repository), repository.getFormat()).name("library/v1")
        .version("3333333333333333");
    tag.formatAttributes().set("layerId", "3333333333333333");
    // Ancestry is set on the tag component itself here, unlike the fixture, where it sits on the
    // layer metadata asset.
    tag.formatAttributes().set("layerAncestry", Arrays.asList("3333333333333333"));
    tx.saveComponent(tag);
    // handleV1Assets is called directly with an explicit cutoff, skipping the hour-based run.
    gc().handleV1Assets(tx, repository, offsetTime);
    assertTrue(names(repository).contains(DockerFacetUtils.v1layerContentName("3333333333333333")));
  }

  @Test
  void skipsARepositoryWhoseBlobStoreIsUnavailable() {
    int all = names(repository).size();
    // With the default store marked unavailable, a zero-hour run must leave every asset in place.
    host.blobStoreManager.get("default").setAvailable(false);
    assertEquals(all, collect(0, true).size());
  }
}
