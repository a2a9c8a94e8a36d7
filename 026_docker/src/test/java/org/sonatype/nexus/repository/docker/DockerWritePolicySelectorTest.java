/*
 * Checks that a hosted Docker repository under ALLOW_ONCE may rewrite a manifest named for the
 * latest tag only when the storage attribute latestPolicy is true. It also checks that the
 * selector otherwise returns the policy it is given. The helper builds a whole repository around
 * one blob store, with a storage facet that carries the selector, and writes the same asset twice.
 * A refused second write reaches the test as IllegalStateException. The second test instead calls
 * select directly on an asset created in a transaction of a repository that was never started.
 */
package org.sonatype.nexus.repository.docker;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.HostedType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerWritePolicySelectorTest
{
  /**
   * Writes the asset twice through the orient store of a repository with ALLOW_ONCE and the selector registered.
   */
  private void writeTwice(final String name, final Boolean latestPolicy) throws Exception {
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    Configuration configuration = new Configuration();
    // The storage facet finds its blob store by this name, so it has to equal the name given to
    // the blob store configuration above.
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("storage").set("writePolicy", "ALLOW_ONCE");
    // Passing null models an unset latestPolicy attribute, which the tests expect to behave like
    // false.
    configuration.attributes("storage").set("latestPolicy", latestPolicy);
    Repository repository = new Repository("docker-orient", new Format("docker"), new HostedType(), configuration);
    // The selector gets the same configuration object as the repository, so it reads the
    // latestPolicy value set here.
    repository.attach(new StorageFacet(new ComponentDatabase(blobStoreManager),
        new EventManager(Runnable::run), new DockerWritePolicySelector(configuration), null));
    repository.start();
    StorageTx tx = repository.facet(StorageFacet.class).txSupplier().get();
    Asset asset = tx.createAsset(tx.findBucket(repository), repository.getFormat()).name(name);
    // The first pass creates the asset's blob and the second replaces it; only the second pass can
    // be refused under ALLOW_ONCE.
    for (int i = 0; i < 2; i++) {
      tx.setBlob(asset, name, () -> new ByteArrayInputStream(new byte[1]),
          Collections.singletonList(HashAlgorithm.SHA256), null, "application/json", false);
      tx.saveAsset(asset);
    }
  }

  @Test
  void letsLatestBeReplacedOnlyWithTheLatestPolicy() throws Exception {
    // Only this call succeeds. A latest manifest is refused when latestPolicy is false or unset,
    // and a tag such as 1.0 is refused even when latestPolicy is true.
    writeTwice("v2/library/demo/manifests/latest", true);
    assertThrows(IllegalStateException.class, () -> writeTwice("v2/library/demo/manifests/latest", false));
    assertThrows(IllegalStateException.class, () -> writeTwice("v2/library/demo/manifests/latest", null));
    assertThrows(IllegalStateException.class, () -> writeTwice("v2/library/demo/manifests/1.0", true));
  }

  @Test
  void leavesOtherPoliciesAndAMissingConfigurationAlone() {
    StorageTx tx = new StorageTx(new ComponentDatabase(new BlobStoreManager()));
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("latestPolicy", true);
    Repository repository = new Repository("docker-orient", new Format("docker"), new HostedType(), configuration);
    Asset latest = tx.createAsset(tx.findBucket(repository), repository.getFormat()).name("v2/a/manifests/latest");
    // DENY is passed through unchanged even for a latest manifest with latestPolicy on. A null
    // configuration or one without latestPolicy leaves ALLOW_ONCE as given.
    assertEquals(WritePolicy.DENY, new DockerWritePolicySelector(configuration).select(latest, WritePolicy.DENY));
    assertEquals(WritePolicy.ALLOW_ONCE, new DockerWritePolicySelector(null).select(latest, WritePolicy.ALLOW_ONCE));
    assertEquals(WritePolicy.ALLOW_ONCE,
        new DockerWritePolicySelector(new Configuration()).select(latest, WritePolicy.ALLOW_ONCE));
  }
}
