/*
 * Builds one started hosted Docker repository per instance and offers helpers to hash, encode and
 * wrap bytes and to push blobs and images through the v2 upload API. The constructor wires a blob
 * store named default, a format store on its own in-memory H2 database, the content and hosted
 * facets, and an asset search built over the shared repositoryManager. The static helpers are
 * called directly by the test classes, while upload and push go through the instance's hosted
 * facet.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import com.google.common.collect.Range;
import com.google.common.hash.Hashing;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.BaseUrlHolder;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerAssetSearch;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerContentFacetImpl;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerHostedFacetImpl;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.search.query.SearchQueryService;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;

/**
 * The host's part for the tests: one hosted Docker repository on the datastore stand-in.
 */
public class DockerTestHost
{
  public static final String SCHEMA2 = "application/vnd.docker.distribution.manifest.v2+json";

  /**
   * The asset search given to the hosted facet is built over this manager, and the repository is
   * added to it once started.
   */
  public final RepositoryManager repositoryManager = new RepositoryManager();

  public final Repository repository;

  public final DockerHostedFacet hosted;

  public DockerTestHost(final String writePolicy) throws Exception {
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    // A random UUID gives each host its own in-memory database, and DB_CLOSE_DELAY=-1 keeps H2
    // from dropping it when the last connection closes; the SQL resource for the foreign-layers
    // table is passed with the URL.
    FormatStoreManager formatStoreManager = new FormatStoreManager(new DataSessionSupplier(
        "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1",
        "org/sonatype/nexus/repository/docker/internal/datastore/store/docker_foreign_layers.sql"),
        blobStoreManager, null);
    // BaseUrlHolder is set statically, so every host in the JVM shares this base, which shows up
    // in upload locations.
    BaseUrlHolder.set("http://localhost/repository/docker-hosted");
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    // The write policy comes from the caller, ALLOW or ALLOW_ONCE in the tests, while latestPolicy
    // is switched on for every host.
    configuration.attributes("storage").set("writePolicy", writePolicy);
    configuration.attributes("storage").set("latestPolicy", true);
    repository = new Repository("docker-hosted", new Format("docker"), new HostedType(), configuration);
    repository.attach(new DockerContentFacetImpl(formatStoreManager));
    repository.attach(new DockerHostedFacetImpl(new V2ManifestUtil(),
        new DockerAssetSearch(new SearchQueryService(repositoryManager))));
    repository.start();
    repositoryManager.add(repository);
    hosted = repository.facet(DockerHostedFacet.class);
  }

  public static DockerDigest sha256(final byte[] bytes) {
    // Hex SHA-256 of the bytes, paired with its algorithm name.
    return new DockerDigest("sha256", Hashing.sha256().hashBytes(bytes).toString());
  }

  public static byte[] utf8(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static Payload payload(final byte[] bytes, final String contentType) {
    return new BytesPayload(bytes, contentType);
  }

  public static String text(final Payload payload) throws IOException {
    // Reads the whole payload as UTF-8 and closes the stream.
    try (InputStream in = payload.openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * A client's blob upload in two chunks.
   */
  public UploadCompletion upload(final String name, final byte[] blob) throws IOException {
    String uuid = hosted.beginBlobUpload(name);
    // The first chunk holds half the blob, at least one byte: 10 bytes go as 0-4 in the range call
    // and 5-9 with the completion, which carries the whole blob's digest; a one-byte blob
    // completes with an empty chunk.
    int first = Math.max(1, blob.length / 2);
    hosted.uploadBlobRange(name, uuid, Optional.of(Range.closed(0L, first - 1L)),
        payload(Arrays.copyOfRange(blob, 0, first), "application/octet-stream"));
    return hosted.completeBlobUpload(name, uuid, sha256(blob), Optional.empty(),
        payload(Arrays.copyOfRange(blob, first, blob.length), "application/octet-stream"));
  }

  public static byte[] manifest(final byte[] layer, final byte[] config) {
    // Schema 2 JSON with one config and one layer, whose sizes and digests are computed from the
    // given bytes, so the result changes with either input.
    return utf8("{\"schemaVersion\":2,\"mediaType\":\"" + SCHEMA2 + "\",\"config\":{\"mediaType\":"
        + "\"application/vnd.docker.container.image.v1+json\",\"size\":" + config.length + ",\"digest\":\""
        + sha256(config) + "\"},\"layers\":[{\"mediaType\":\"application/vnd.docker.image.rootfs.diff.tar.gzip\","
        + "\"size\":" + layer.length + ",\"digest\":\"" + sha256(layer) + "\"}]}");
  }

  /**
   * Pushes an image made from the seed: layer, config and manifest by tag; returns the manifest bytes.
   */
  public byte[] push(final String name, final String tag, final String seed) throws IOException {
    // The seed goes into both layer and config, so different seeds give different blobs and
    // manifests.
    byte[] layer = utf8("layer " + seed);
    byte[] config = utf8("{\"architecture\":\"amd64\",\"os\":\"linux\",\"created\":\"" + seed + "\"}");
    // Both blobs go up before the manifest, which is refused when it names a blob the repository
    // lacks.
    upload(name, layer);
    upload(name, config);
    byte[] manifest = manifest(layer, config);
    hosted.putManifestByTag(name, tag, payload(manifest, SCHEMA2), true);
    return manifest;
  }
}
