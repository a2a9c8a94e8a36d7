/*
 * Tests the content-store NuGet restore strategy and its integrity check, using in-memory blob
 * stores and repositories. setUp creates an "input" store that holds the blobs to restore and a
 * "default" store that every repository writes to. It then creates four repositories: hosted,
 * proxy, group, and a "plain" one with no facets. restore() puts a blob with name, content-type
 * and repo-name attributes into input and passes its recorded properties to the strategy. assets()
 * and findings() then read back which assets reached a repository and what the integrity check
 * reports about them.
 */
package com.telralix.nexus.blobstore.restore.nuget.internal;

import com.telralix.nexus.repository.nuget.datastore.ContentNugetV3HostedFacet;
import com.telralix.nexus.repository.nuget.datastore.NugetContentFacet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.BlobAttributes;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.types.GroupType;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.types.ProxyType;

import static com.telralix.nexus.repository.nuget.NugetTestPackages.nupkg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NugetRestoreBlobStrategyTest
{
  /**
   * These fields belong to the test instance, and JUnit makes a new instance for each test by
   * default, so stores and repositories never carry over from one test to the next.
   */
  private final BlobStoreManager blobStores = new BlobStoreManager();

  private final RepositoryManager repositories = new RepositoryManager();

  /**
   * The strategy gets the same repository manager that setUp fills, so the repo-name attribute
   * written by restore can reach these repositories.
   */
  private final NugetRestoreBlobStrategy strategy =
      new NugetRestoreBlobStrategy(new DryRunPrefix("DRY RUN: "), repositories);

  private BlobStore input;

  private BlobStore stored;

  private FormatStoreManager formatStores;

  @BeforeEach
  void setUp() throws Exception {
    // Blobs waiting to be restored live in input; restores are expected to write new blobs into
    // "default", so stored.blobs() counts what a restore really kept.
    input = blobStores.create(configuration("input"));
    stored = blobStores.create(configuration("default"));
    formatStores = new FormatStoreManager(null, blobStores, null);
    // Each repository gets its own anonymous ContentFacetSupport over the shared format stores;
    // only hosted also gets the V3 hosted facet.
    repository("hosted", new HostedType(), new ContentFacetSupport(formatStores) { }, new NugetContentFacet(),
        new ContentNugetV3HostedFacet());
    repository("proxy", new ProxyType(), new ContentFacetSupport(formatStores) { }, new NugetContentFacet());
    repository("group", new GroupType(), new ContentFacetSupport(formatStores) { }, new NugetContentFacet());
    // "plain" has no facets at all, so it shows what happens when a restore targets a repository
    // without content support.
    repository("plain", new HostedType());
  }

  private static BlobStoreConfiguration configuration(final String name) {
    BlobStoreConfiguration configuration = new BlobStoreConfiguration();
    configuration.setName(name);
    return configuration;
  }

  /**
   * Facets are attached in the given order before start(), and the repository is registered only
   * after it has started.
   */
  private void repository(final String name, final Type type, final Facet... facets) throws Exception {
    Configuration configuration = new Configuration();
    // Every repository names "default" as its blob store, which keeps restored blobs apart from
    // the input blobs.
    configuration.attributes("storage").set("blobStoreName", "default");
    Repository repository = new Repository(name, new Format("nuget"), type, configuration);
    for (Facet facet : facets) {
      repository.attach(facet);
    }
    repository.start();
    repositories.add(repository);
  }

  private void restore(final byte[] bytes, final String name, final String type, final String repository,
                       final boolean dryRun) throws Exception
  {
    // The three attributes are the blob name the asset path comes from, the content type, and the
    // target repository name.
    var blob = input.create(new ByteArrayInputStream(bytes),
        Map.of("BlobStore.blob-name", name, "BlobStore.content-type", type, "Bucket.repo-name", repository));
    // The strategy receives the properties as input recorded them, not the literal map, so it sees
    // what the store kept.
    strategy.restore(input.getBlobAttributes(blob.getId()).getProperties(), blob, input, dryRun);
  }

  private List<FluentAsset> assets(final String repository) {
    // Browses at most 100 assets from the start, which is more than any test creates.
    return new ArrayList<>(repositories.get(repository).facet(ContentFacet.class).assets().browse(100, null));
  }

  private List<String> findings(final String repository) {
    List<String> findings = new ArrayList<>();
    // The supplier always returns false, so the check is never cancelled; each finding is added to
    // the list as a string.
    new NugetIntegrityCheckStrategy(1).check(repositories.get(repository), stored, () -> false, findings::add);
    return findings;
  }

  @Test
  void hostedPackageIsRestoredFromItsNuspecOnce() throws Exception {
    // The same package is restored twice under the same name, and the test expects one asset and
    // one stored blob, so the second restore adds nothing.
    restore(nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "hosted", false);
    restore(nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "hosted", false);

    List<FluentAsset> assets = assets("hosted");
    assertEquals(1, assets.size());
    assertEquals("/Foo/1.0.0", assets.get(0).path());
    // The component's name and version come from the nuspec inside the zip: "Foo" and "1.0.0" give
    // "Foo 1.0.0".
    assertEquals("Foo 1.0.0", assets.get(0).component().map(c -> c.name() + " " + c.version()).orElse(null));
    // nupkg writes the authors as " A ", so the expected "A" shows the value is trimmed when it is
    // stored.
    assertEquals("A", assets.get(0).attributes().child("nuget").get("AUTHORS"));
    assertEquals(1, stored.blobs().size());
    assertEquals(List.of(), findings("hosted"));
  }

  @Test
  void proxyPackageTakesItsCoordinatesFromTheBlobName() throws Exception {
    // "any bytes" is not a zip, yet it is restored as component Bar, which shows a proxy takes id
    // and version from the path /Bar/2.1.0 and not from the content.
    restore("any bytes".getBytes(StandardCharsets.UTF_8), "/Bar/2.1.0", "application/x-nupkg", "proxy", false);
    restore("{}".getBytes(StandardCharsets.UTF_8), "/v3/index.json", "application/json", "proxy", false);
    // A valid package still fails here because its blob name "/Baz-1.0.nupkg" is not in the
    // /id/version form.
    assertThrows(IllegalArgumentException.class,
        () -> restore(nupkg("Baz", "1.0"), "/Baz-1.0.nupkg", "application/zip", "proxy", false));

    List<FluentAsset> assets = assets("proxy");
    assertEquals(List.of("/Bar/2.1.0", "/v3/index.json"), List.of(assets.get(0).path(), assets.get(1).path()));
    assertEquals("Bar", assets.get(0).component().get().name());
    // The V3 index asset is stored without a component.
    assertFalse(assets.get(1).component().isPresent());
    assertEquals(List.of(), findings("proxy"));
  }

  @Test
  void nothingIsStoredForInvalidDryRunGroupOrFacetlessRestores() throws Exception {
    // Four restores that are each expected to store nothing and throw nothing: bytes that are not
    // a zip, a dry run, a group target and a facetless target.
    restore("not a zip".getBytes(StandardCharsets.UTF_8), "/Broken/0.1", "application/zip", "hosted", false);
    restore(nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "hosted", true);
    restore(nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "group", false);
    restore(nupkg("Foo", "1.0.0"), "/Foo/1.0.0", "application/zip", "plain", false);

    assertTrue(assets("hosted").isEmpty());
    assertTrue(assets("group").isEmpty());
    // An empty "default" store also covers the "plain" repository, whose assets are not browsed
    // here.
    assertTrue(stored.blobs().isEmpty());
  }

  @Test
  void integrityNamesFollowTheComponent() {
    ContentFacet content = repositories.get("proxy").facet(ContentFacet.class);
    FluentComponent foo = content.components().name("Foo").version("1.0.0").getOrCreate();
    // Only the name methods are called here, so the check's constructor argument plays no part in
    // the result.
    NugetIntegrityCheckStrategy check = new NugetIntegrityCheckStrategy(1000);

    // The path "/foo/1.0.0" has a different case from the component "Foo", yet it is returned
    // unchanged, so the test expects the name comparison to ignore case.
    assertEquals("/foo/1.0.0", check.getAssetName(content.assets().path("/foo/1.0.0").component(foo).save()));
    FluentAsset renamed = content.assets().path("/Bar/1.0.0").component(foo).save();
    // The path names Bar while the component is Foo, so getAssetName must throw with BAD_FORMAT
    // filled in with that path.
    assertEquals(String.format(NugetIntegrityCheckStrategy.BAD_FORMAT, "/Bar/1.0.0"),
        assertThrows(IllegalArgumentException.class, () -> check.getAssetName(renamed)).getMessage());
    FluentAsset orphan = content.assets().path("/Baz/1.0").save();
    assertEquals("Component not found for asset /Baz/1.0",
        assertThrows(RuntimeException.class, () -> check.getAssetName(orphan)).getMessage());
    // A V3 metadata path with no component passes through unchanged, unlike the orphan above.
    assertEquals("/v3/index.json", check.getAssetName(content.assets().path("/v3/index.json").save()));
    assertEquals("/Foo/1.0.0", check.getBlobName(new BlobAttributes(Map.of("BlobStore.blob-name", "/Foo/1.0.0"))));
  }
}
