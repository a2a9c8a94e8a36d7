/*
 * Serves one manifest, a gzip layer and a JSON config from a registry stub backed by a temp
 * folder. Each is fetched through a Docker proxy repository whose storage uses
 * DockerContentValidator with strict content type validation. It checks the content type returned
 * for each fetch, and that the manifest asset stored under its tag name kept the schema 2 type.
 * The stub starts before the repository is built and stops in finally, so a failing assertion
 * still shuts it down.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import com.google.common.hash.Hashing;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.storage.ComponentDatabase;
import org.sonatype.nexus.repository.storage.DefaultContentValidator;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.types.ProxyType;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import stubs.peers.DockerRegistryServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The proxy stores what it fetches with the types the Docker content validator determines, as the host's storage does.
 */
class DockerProxyContentTypeTest
{
  private static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  @TempDir
  Path folder;

  @Test
  void proxiedManifestAndBlobsKeepTheirDockerTypes() throws Exception {
    // The layer is real gzip so the validator can type it as a rootfs diff.
    ByteArrayOutputStream layer = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(layer)) {
      out.write("layer".getBytes(StandardCharsets.UTF_8));
    }
    byte[] config = "{\"os\":\"linux\"}".getBytes(StandardCharsets.UTF_8);
    // Both digests come from the exact bytes written to disk, so the digests in the manifest match
    // the files served.
    String layerDigest = "sha256:" + Hashing.sha256().hashBytes(layer.toByteArray());
    String configDigest = "sha256:" + Hashing.sha256().hashBytes(config);
    // Blob files go under v2/-/blobs, while the proxy requests them under /v2/team/cli/blobs/.
    Files.createDirectories(folder.resolve("registry/v2/-/blobs"));
    Files.createDirectories(folder.resolve("registry/v2/team/cli/manifests"));
    Files.write(folder.resolve("registry/v2/-/blobs/" + layerDigest), layer.toByteArray());
    Files.write(folder.resolve("registry/v2/-/blobs/" + configDigest), config);
    // The manifest names its own schema 2 mediaType and references the config and the layer by
    // digest.
    Files.write(folder.resolve("registry/v2/team/cli/manifests/v1"), ("{\"schemaVersion\":2,\"mediaType\":\""
        + SCHEMA2 + "\",\"config\":{\"digest\":\"" + configDigest + "\"},\"layers\":[{\"digest\":\"" + layerDigest
        + "\"}]}").getBytes(StandardCharsets.UTF_8));
    DockerRegistryServer registry = new DockerRegistryServer(folder.resolve("registry"), false);
    registry.start();
    try {
      BlobStoreManager blobStoreManager = new BlobStoreManager();
      BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
      blobStoreConfiguration.setName("default");
      blobStoreManager.add(new BlobStore(blobStoreConfiguration));
      Configuration configuration = new Configuration();
      configuration.attributes("storage").set("blobStoreName", "default");
      // Turns on strict content type validation for this repository's storage.
      configuration.attributes("storage").set("strictContentTypeValidation", true);
      configuration.attributes("proxy").set("remoteUrl", registry.url().toString());
      configuration.attributes("proxy").set("contentMaxAge", -1);
      configuration.attributes("proxy").set("metadataMaxAge", 3600);
      configuration.attributes("dockerProxy").set("indexType", "REGISTRY");
      Repository repository = new Repository("docker-proxy", new Format("docker"), new ProxyType(), configuration);
      repository.attach(new ConfigurationFacet());
      // The validator is the fourth StorageFacet argument and gets folder/tmp as its application
      // directory.
      repository.attach(new StorageFacet(new ComponentDatabase(blobStoreManager), new EventManager(Runnable::run),
          null, new DockerContentValidator(new DefaultContentValidator(),
          new ApplicationDirectories(folder.resolve("tmp").toFile()))));
      repository.attach(new HttpClientFacet());
      repository.attach(new DockerProxyFacetImpl());
      // Every facet is attached before start().
      repository.start();

      // The {tag} route makes this a pull by tag, version v1 of team/cli.
      assertEquals(SCHEMA2, get(repository, "/v2/team/cli/manifests/v1", AssetKind.MANIFEST,
          "/v2/{name:.+}/manifests/{tag}"));
      assertEquals("application/vnd.docker.image.rootfs.diff.tar.gzip", get(repository,
          "/v2/team/cli/blobs/" + layerDigest, AssetKind.BLOB, "/v2/{name:.+}/blobs/{digest}"));
      // Two blobs under the same route get different types by content: a gzip layer versus a JSON
      // config.
      assertEquals("application/vnd.docker.container.image.v1+json", get(repository,
          "/v2/team/cli/blobs/" + configDigest, AssetKind.BLOB, "/v2/{name:.+}/blobs/{digest}"));
      StorageTx tx = repository.facet(StorageFacet.class).txSupplier().get();
      // Reads the stored asset straight from the bucket, showing that the type was persisted and
      // not only returned.
      assertEquals(SCHEMA2, tx.findAssetWithProperty("name", "v2/team/cli/manifests/v1",
          tx.findBucket(repository)).contentType());
    }
    finally {
      registry.stop();
    }
  }

  /**
   * Calls the proxy facet's get directly with the kind attribute and the route's tokens set on the
   * context, and returns the content type of the resulting content.
   */
  private static String get(final Repository repository, final String path, final AssetKind kind,
                            final String route) throws Exception
  {
    Context context = new Context(repository, new Request("GET", path), Collections.emptyList());
    context.getAttributes().set(AssetKind.class, kind);
    new TokenMatcher(route).matches(context);
    return repository.facet(DockerProxyFacetImpl.class).get(context).getContentType();
  }
}
