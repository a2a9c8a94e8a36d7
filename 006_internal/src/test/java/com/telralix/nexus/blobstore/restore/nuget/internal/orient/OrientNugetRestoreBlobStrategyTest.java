/*
 * Tests the Orient-backed NuGet restore strategy and its integrity check on one hosted repository,
 * "nuget-orient". That repository stores its blobs in the same "input" store that restored blobs
 * are read from. setUp attaches a StorageFacet over a ComponentDatabase and an
 * OrientNugetRestoreFacet, then starts and registers the repository. restore() writes a blob and
 * calls the strategy without dry run. inTx runs storage reads inside a transaction, and findings()
 * runs the check over the repository and input.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal.orient;

import com.telralix.nexus.repository.nuget.orient.OrientNugetRestoreFacet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.Query;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.transaction.Transactional;
import org.sonatype.nexus.transaction.UnitOfWork;

import static com.telralix.nexus.repository.nuget.NugetTestPackages.nupkg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrientNugetRestoreBlobStrategyTest
{
  private final BlobStoreManager blobStores = new BlobStoreManager();

  private final RepositoryManager repositories = new RepositoryManager();

  /**
   * The strategy gets the same repository and blob store managers that setUp fills, so the fixed
   * repo-name attribute resolves to the test repository.
   */
  private final OrientNugetRestoreBlobStrategy strategy = new OrientNugetRestoreBlobStrategy(new NodeAccess(),
      repositories, blobStores, new DryRunPrefix("DRY RUN: "));

  private final NugetOrientIntegrityCheckStrategy check = new NugetOrientIntegrityCheckStrategy();

  private BlobStore input;

  private Repository repository;

  @BeforeEach
  void setUp() throws Exception {
    BlobStoreConfiguration configuration = new BlobStoreConfiguration();
    configuration.setName("input");
    input = blobStores.create(configuration);
    Configuration repositoryConfiguration = new Configuration();
    // The repository stores into "input", the same store restore writes to, so findings() checks
    // the blobs the restores just created.
    repositoryConfiguration.attributes("storage").set("blobStoreName", "input");
    repository = new Repository("nuget-orient", new Format("nuget"), new HostedType(), repositoryConfiguration);
    repository.attach(new StorageFacet(new ComponentDatabase(blobStores), null, null, null));
    repository.attach(new OrientNugetRestoreFacet());
    repository.start();
    repositories.add(repository);
  }

  private void restore(final byte[] bytes, final String name, final String type) throws Exception {
    var blob = input.create(new ByteArrayInputStream(bytes),
        Map.of("BlobStore.blob-name", name, "BlobStore.content-type", type, "Bucket.repo-name", "nuget-orient"));
    strategy.restore(input.getBlobAttributes(blob.getId()).getProperties(), blob, input, false);
  }

  private <T> T inTx(final Function<StorageTx, T> work) {
    // withDb binds the facet's transaction supplier, and UnitOfWork.currentTx() returns the
    // transaction opened for this call; findBucket, browseAssets and createAsset all need it.
    return Transactional.operation.withDb(repository.facet(StorageFacet.class).txSupplier())
        .call(() -> work.apply(UnitOfWork.currentTx()));
  }

  private List<Asset> assets(final Query query) {
    List<Asset> assets = new ArrayList<>();
    // The assets the transaction returns are copied into a list so that tests can index them.
    inTx(tx -> tx.browseAssets(query, tx.findBucket(repository))).forEach(assets::add);
    return assets;
  }

  private List<String> findings() {
    List<String> findings = new ArrayList<>();
    check.check(repository, input, () -> false, findings::add);
    return findings;
  }

  @Test
  void v2PackageIsRestoredOnceWithTimestampsAndHashes() throws Exception {
    // A V2 file-name form "Foo-1.0.0.nupkg" is restored twice; the test expects a single asset
    // named "Foo/1.0.0" with a component.
    restore(nupkg("Foo", "1.0.0"), "Foo-1.0.0.nupkg", "application/zip");
    restore(nupkg("Foo", "1.0.0"), "Foo-1.0.0.nupkg", "application/zip");

    List<Asset> assets = assets(Query.builder().build());
    assertEquals(1, assets.size());
    Asset asset = assets.get(0);
    assertEquals("Foo/1.0.0", asset.name());
    assertNotNull(asset.componentId());
    String created = asset.formatAttributes().get("CREATED", String.class);
    // The timestamp must look like 1970-01-01T00:00:00.000Z, the same form ODataFeedUtils.datetime
    // produces.
    assertTrue(created.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"), created);
    // All three timestamps must be the same instant as CREATED.
    assertEquals(created, asset.formatAttributes().get("LASTUPDATED"));
    assertEquals(created, asset.formatAttributes().get("PUBLISHED"));
    // The restore must record SHA1, SHA256 and SHA512 checksums on the asset.
    for (HashAlgorithm algorithm : List.of(HashAlgorithm.SHA1, HashAlgorithm.SHA256, HashAlgorithm.SHA512)) {
      assertNotNull(asset.getChecksum(algorithm));
    }
    assertEquals(List.of(), findings());
  }

  @Test
  void v3PackageAndMetadataAreRestored() throws Exception {
    // A V3 package is recognised by its application/x-nupkg content type, so non-zip bytes under
    // "Bar/2.1.0" still get a component.
    restore("any bytes".getBytes(StandardCharsets.UTF_8), "Bar/2.1.0", "application/x-nupkg");
    restore("{}".getBytes(StandardCharsets.UTF_8), "v3/index.json", "application/json");
    // An empty blob name is refused with IllegalStateException.
    assertThrows(IllegalStateException.class, () -> restore(new byte[0], "", "application/zip"));

    List<Asset> assets = assets(Query.builder().build());
    assertEquals(List.of("Bar/2.1.0", "v3/index.json"), List.of(assets.get(0).name(), assets.get(1).name()));
    assertNotNull(assets.get(0).componentId());
    assertNull(assets.get(1).componentId());
    assertEquals(List.of(), findings());
  }

  @Test
  void integrityNamesUseTheFileNameForm() {
    Asset withoutBlob = inTx(tx -> {
      // The asset is created directly in a transaction and never gets a blob.
      Asset asset = tx.createAsset(tx.findBucket(repository), repository.getFormat()).name("Foo/1.0");
      tx.saveAsset(asset);
      return asset;
    });
    // The asset name "Foo/1.0" is turned into the file-name form "Foo-1.0.nupkg".
    assertEquals("Foo-1.0.nupkg", check.getAssetName(withoutBlob));
    // The asset has no blob, and the test expects getAssets to leave it out.
    assertEquals(List.of(), check.getAssets(repository));
    assertEquals(String.format(NugetOrientIntegrityCheckStrategy.BAD_FORMAT, "Foo"),
        assertThrows(IllegalArgumentException.class, () -> check.getAssetName(withoutBlob.name("Foo"))).getMessage());

    // For application/x-nupkg, "Foo/1.0" becomes "Foo-1.0.nupkg"; for application/zip the blob
    // name is returned unchanged.
    assertEquals("Foo-1.0.nupkg", check.getBlobName(
        new BlobAttributes(Map.of("BlobStore.blob-name", "Foo/1.0", "BlobStore.content-type", "application/x-nupkg"))));
    assertEquals("Foo/1.0", check.getBlobName(
        new BlobAttributes(Map.of("BlobStore.blob-name", "Foo/1.0", "BlobStore.content-type", "application/zip"))));
  }
}
