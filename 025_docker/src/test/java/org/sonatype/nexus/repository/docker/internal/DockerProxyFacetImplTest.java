/*
 * Runs DockerProxyFacetImpl against a local registry stub that serves files from a temporary
 * folder. start writes one blob and one manifest tagged 1.0 under paths shaped like registry URLs,
 * starts the stub, and then builds a proxy repository whose configuration, storage, HTTP client
 * and Docker proxy facets are attached before the repository starts. get builds a request context,
 * sets the asset kind and fills the route tokens before asking the facet for content. manifest and
 * blob wrap get for their two routes. The tests count the stub's requests per path to tell reads
 * served from storage apart from remote fetches.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import com.google.common.hash.Hashing;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import stubs.peers.DockerRegistryServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerProxyFacetImplTest
{
  /**
   * JUnit creates this directory for each test and deletes it afterwards; start makes it the stub
   * registry's content root.
   */
  @TempDir
  Path folder;

  private DockerRegistryServer registry;

  private Repository repository;

  /**
   * Set by start to "sha256:" plus the hex hash of the exact manifest bytes written, the form the
   * content digest attribute is compared against.
   */
  private String manifestDigest;

  private String blobDigest;

  /**
   * A registry folder with one blob and a manifest tagged 1.0; metadata is always stale, content never.
   */
  private void start(final boolean tokenMode) throws Exception {
    byte[] blob = "layer".getBytes(StandardCharsets.UTF_8);
    // The blob is hashed over the bytes that are written, so its file name under blobs is its real
    // digest; "layer" gives five bytes, which is the size the tests expect.
    blobDigest = "sha256:" + Hashing.sha256().hashBytes(blob);
    // The config digest points at the one blob, so the manifest references that blob and has no
    // layers.
    byte[] manifest = ("{\"schemaVersion\":2,\"mediaType\":\"application/vnd.docker.distribution.manifest.v2+json\","
        + "\"config\":{\"digest\":\"" + blobDigest + "\"},\"layers\":[]}").getBytes(StandardCharsets.UTF_8);
    manifestDigest = "sha256:" + Hashing.sha256().hashBytes(manifest);
    Files.createDirectories(folder.resolve("v2/-/blobs"));
    Files.createDirectories(folder.resolve("v2/library/demo/manifests"));
    Files.write(folder.resolve("v2/-/blobs/" + blobDigest), blob);
    Files.write(folder.resolve("v2/library/demo/manifests/1.0"), manifest);
    // The tokenMode flag is passed straight to the stub; the bearer test expects a /token request
    // and a second blob request when it is true.
    registry = new DockerRegistryServer(folder, tokenMode);
    registry.start();

    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("proxy").set("remoteUrl", registry.url().toString());
    // The content age of -1 and metadata age of 0 are why the second blob read is served from
    // storage while the second manifest read goes back to the remote.
    configuration.attributes("proxy").set("contentMaxAge", -1);
    configuration.attributes("proxy").set("metadataMaxAge", 0);
    configuration.attributes("dockerProxy").set("indexType", "REGISTRY");
    repository = new Repository("docker-proxy", new Format("docker"), new ProxyType(), configuration);
    repository.attach(new ConfigurationFacet());
    // Runnable::run, passed to the EventManager, runs any Runnable it is given on the calling
    // thread.
    repository.attach(new StorageFacet(new ComponentDatabase(blobStoreManager),
        new EventManager(Runnable::run), null, null));
    repository.attach(new HttpClientFacet());
    repository.attach(new DockerProxyFacetImpl());
    repository.start();
  }

  @AfterEach
  void stop() {
    registry.stop();
  }

  private Content get(final String path, final AssetKind kind, final String route) throws Exception {
    // The request carries only method and path; no Accept header is added.
    Context context = new Context(repository, new Request("GET", path), Collections.emptyList());
    // The facet learns which kind of asset is being fetched through this attribute, which is keyed
    // by the AssetKind class.
    context.getAttributes().set(AssetKind.class, kind);
    // matches is called for its effect on the context, which is to record the tokens parsed from
    // the path, such as name and digest; its boolean result is ignored.
    new TokenMatcher(route).matches(context);
    return repository.facet(DockerProxyFacetImpl.class).get(context);
  }

  private Content manifest(final String tag) throws Exception {
    return get("/v2/library/demo/manifests/" + tag, AssetKind.MANIFEST, "/v2/{name:.+}/manifests/{tag}");
  }

  private Content blob() throws Exception {
    return get("/v2/library/demo/blobs/" + blobDigest, AssetKind.BLOB, "/v2/{name:.+}/blobs/{digest}");
  }

  @Test
  void storesManifestsByTagAndDigestAndServesFromTheStore() throws Exception {
    start(false);
    // On the first fetch the content's digest attribute must equal the hash computed in start.
    assertEquals(manifestDigest, manifest("1.0").getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST));
    assertEquals(5, blob().getSize());
    StorageTx tx = repository.facet(StorageFacet.class).txSupplier().get();
    // One manifest fetch is expected to leave two assets in the bucket, one named by digest and
    // one named by the tag 1.0.
    assertNotNull(tx.findAssetWithProperty("name", "v2/library/demo/manifests/" + manifestDigest, tx.findBucket(repository)));
    assertNotNull(tx.findAssetWithProperty("name", "v2/library/demo/manifests/1.0", tx.findBucket(repository)));

    // the blob is never stale; the manifest is verified again and answered 304
    assertEquals(5, blob().getSize());
    assertEquals(manifestDigest, manifest("1.0").getAttributes().get(V2Handlers.DOCKER_CONTENT_DIGEST));
    // The two blob reads produce only one remote request, while the two manifest reads produce
    // two.
    assertEquals(1, registry.requestCount("/v2/library/demo/blobs/" + blobDigest));
    assertEquals(2, registry.requestCount("/v2/library/demo/manifests/1.0"));
  }

  @Test
  void mapsRemoteErrors() throws Exception {
    start(false);
    // Tag 2.0 was never written, so the stub's 404 and its MANIFEST_UNKNOWN error body are
    // expected to come back as a V2Exception that carries both.
    V2Exception unknown = assertThrows(V2Exception.class, () -> manifest("2.0"));
    assertEquals(404, unknown.getStatus());
    assertEquals("MANIFEST_UNKNOWN", unknown.getError().getCode());
    // without an error body the status gives the error
    V2Exception bare = assertThrows(V2Exception.class, () -> get("/v2/nothing", AssetKind.CATALOG, "/v2/nothing"));
    assertEquals("UNKNOWN", bare.getError().getCode());
    // On the v1 layer-metadata route, the same kind of missing file maps to
    // V1Exception.ImageNotFound instead of a V2Exception.
    assertThrows(V1Exception.ImageNotFound.class,
        () -> get("/v1/images/1111111111111111/json", AssetKind.LAYER_METADATA, "/v1/images/{layerId}/json"));
  }

  @Test
  void answersTheBearerChallengeWithARetrievedToken() throws Exception {
    start(true);
    // One blob read makes two blob requests and one /token request: the first blob request is
    // answered with a bearer challenge, and the second carries the token that was fetched.
    assertEquals(5, blob().getSize());
    assertEquals(1, registry.requestCount("/token"));
    assertEquals(2, registry.requestCount("/v2/library/demo/blobs/" + blobDigest));
  }
}
