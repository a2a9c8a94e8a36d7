/*
 * Exercises the Docker component director, which decides whether a component may move between
 * repositories and copies what that component needs before the move. The first test builds a
 * multi-platform image in a dev repository on one blob store and moves it twice into a prod
 * repository on another store. It expects the index, both platform manifests and their blobs to be
 * copied once each, all into the target's store, with the source left as it was. The second test
 * checks that v1 components are refused, and that a missing listed child ends the copy with an
 * exception that reports the group's writable member.
 */
package org.sonatype.nexus.repository.docker.internal.orient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.repository.group.deploy.GroupWriteFacet;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.error.MissingAssetException;
import org.sonatype.nexus.repository.docker.internal.DockerFacetUtils;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.storage.AssetEntityAdapter;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.transaction.UnitOfWork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.SCHEMA2;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.blob;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.digest;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.manifest;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.names;
import static org.sonatype.nexus.repository.docker.internal.orient.OrientHost.store;

class DockerComponentDirectorTest
{
  /**
   * host holds the database, repository manager and blob store manager that the director and every
   * repository in a test share.
   */
  private final OrientHost host = new OrientHost();

  private final DockerComponentDirector director = new DockerComponentDirector(new V2ManifestUtil(),
      host.repositoryManager, new AssetEntityAdapter(host.db), host.blobStoreManager, new NodeAccess());

  /**
   * Opens a unit of work on the source's transaction supplier around beforeMove and always ends
   * it. The asset passed in is the tag asset found under tagName(name, version).
   */
  private void move(final Component component, final Repository source, final Repository destination) {
    StorageTx tx = OrientHost.tx(source);
    UnitOfWork.begin(source.facet(StorageFacet.class).txSupplier());
    try {
      director.beforeMove(component, Collections.singletonList(tx.findAssetWithProperty("name",
          DockerFacetUtils.tagName(component.name(), component.version()), tx.findBucket(source))), source, destination);
    }
    finally {
      UnitOfWork.end();
    }
  }

  @Test
  void copiesTheManifestItsListedManifestsAndTheirBlobs() throws Exception {
    // dev stores in blob store default and prod stores in second, so checking the store of each
    // copied asset shows where the copy wrote its blobs.
    Repository dev = host.repository("docker-dev", "default", new HostedType(), Collections.emptyMap());
    // prod accepts each asset once but lets latest manifests be rewritten, which the later
    // redeployAllowed checks depend on.
    Repository prod = host.repository("docker-prod", "second", new HostedType(),
        ImmutableMap.of("writePolicy", "ALLOW_ONCE", "latestPolicy", true));
    String config = blob(dev, "config");
    // Both platform manifests share one config blob, which should still appear only once in prod.
    byte[] amd64 = manifest(SCHEMA2, false, config, blob(dev, "amd64"));
    byte[] arm64 = manifest(SCHEMA2, false, config, blob(dev, "arm64"));
    // The platform manifests are stored by digest with no tag; only the index below gets the
    // latest tag.
    store(dev, "library/demo", null, amd64, SCHEMA2);
    store(dev, "library/demo", null, arm64, SCHEMA2);
    String index = "application/vnd.docker.distribution.manifest.list.v2+json";
    byte[] list = manifest(index, true, digest(amd64), digest(arm64));
    Component component = store(dev, "library/demo", "latest", list, index);
    // prod already holds the amd64 layer before the move, so the copy has to reuse it rather than
    // add a second asset.
    blob(prod, "amd64");
    List<String> source = names(dev);

    // Moving twice must neither fail under ALLOW_ONCE nor add assets, as the count of six below
    // checks.
    move(component, dev, prod);
    move(component, dev, prod);

    List<String> copied = names(prod);
    assertEquals(new HashSet<>(Arrays.asList(DockerFacetUtils.blobName(digest("amd64".getBytes())),
        DockerFacetUtils.manifestName("library/demo", digest(list)), DockerFacetUtils.manifestName("library/demo",
            digest(amd64)), DockerFacetUtils.manifestName("library/demo", digest(arm64)), DockerFacetUtils.blobName(config),
        DockerFacetUtils.blobName(digest("arm64".getBytes())))), new HashSet<>(copied));
    // The set comparison hides duplicates, so the size check catches an asset that was copied
    // twice.
    assertEquals(6, copied.size());
    StorageTx tx = OrientHost.tx(prod);
    tx.browseAllPartiallyByLimit(tx.findBucket(prod)).forEach(asset -> {
      assertEquals("second", asset.blobRef().getStore());
      // requireBlob fails the test if any copied asset's blob cannot be found in its store.
      tx.requireBlob(asset.blobRef());
    });
    // The move copies; the source's asset names are the same as before.
    assertEquals(source, names(dev));

    // Redeploying is allowed for the latest-tagged component in a repository with latestPolicy,
    // but not once the same component is given version 1.0.
    assertTrue(director.redeployAllowed(prod, component));
    assertFalse(director.redeployAllowed(prod, component.version("1.0")));
  }

  @Test
  void refusesV1ComponentsAndStopsAtAMissingChild() throws Exception {
    Repository dev = host.repository("docker-dev", "default", new HostedType(), Collections.emptyMap());
    Repository prod = host.repository("docker-prod", "second", new HostedType(), Collections.emptyMap());
    Configuration configuration = new Configuration();
    // The group names docker-dev as its writable member, which is what isWritableMember reports on
    // the exception below.
    configuration.attributes("group").set("writableMember", "docker-dev");
    Repository group = new Repository("docker-group", new Format("docker"), new GroupType(), configuration);
    group.attach(new GroupWriteFacet(host.repositoryManager));
    host.repositoryManager.add(group);

    Component v1 = store(dev, "library/v1", "1.0", manifest(SCHEMA2, false, blob(dev, "c1")), SCHEMA2);
    // A layerId format attribute marks the component as v1, and allowMoveTo refuses it.
    v1.formatAttributes().set("layerId", "1111111111111111");
    assertFalse(director.allowMoveTo(v1, prod));

    // The second reference in this manifest matches nothing stored. allowMoveTo still passes, but
    // the copy during beforeMove throws MissingAssetException.
    Component missing = store(dev, "library/demo", "1.0", manifest(SCHEMA2, false, blob(dev, "c2"), "sha256:00"),
        SCHEMA2);
    assertTrue(director.allowMoveTo(missing, prod));
    MissingAssetException e = assertThrows(MissingAssetException.class, () -> move(missing, dev, prod));
    assertTrue(e.isWritableMember());
  }
}
