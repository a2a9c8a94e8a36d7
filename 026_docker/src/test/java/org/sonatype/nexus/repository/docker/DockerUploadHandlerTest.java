/*
 * Tests how DockerUploadHandler imports files into a hosted docker repository, choosing the kind
 * of asset from the file's relative path. hosted builds that repository on an in-memory H2
 * database with a "default" blob store. login binds a Shiro security manager whose single user
 * holds a role with the given permission, and logout unbinds it after each test. handle writes
 * text to a new temporary file and passes the file with its path. The imported assets are then
 * read back through DockerHostedFacet as blobs, manifests by tag and digest, v1 layer metadata and
 * tags.
 */
package org.sonatype.nexus.repository.docker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;

import com.google.common.hash.Hashing;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.TextConfigurationRealm;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.app.BaseUrlHolder;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.docker.internal.DockerDigest;
import org.sonatype.nexus.repository.docker.internal.DockerHostedFacet;
import org.sonatype.nexus.repository.docker.internal.V2Manifest;
import org.sonatype.nexus.repository.docker.internal.V2ManifestUtil;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerAssetSearch;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerContentFacetImpl;
import org.sonatype.nexus.repository.docker.internal.datastore.recipe.DockerHostedFacetImpl;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.search.query.SearchQueryService;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SimpleVariableResolverAdapter;
import org.sonatype.nexus.repository.types.HostedType;
import org.sonatype.nexus.repository.view.Content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerUploadHandlerTest
{
  @TempDir
  Path exported;

  /**
   * Both tests share this one handler; refusedWithoutGrant expects it to throw
   * AuthorizationException when the role has only read.
   */
  private final DockerUploadHandler handler = new DockerUploadHandler(new ContentPermissionChecker(),
      new SimpleVariableResolverAdapter(), Collections.emptySet());

  @AfterEach
  void logout() {
    // Shiro keeps the subject and the security manager on the current thread, so both are unbound
    // to keep one test's login from reaching the next.
    ThreadContext.unbindSubject();
    ThreadContext.unbindSecurityManager();
  }

  private static Repository hosted() throws Exception {
    BlobStoreManager blobStoreManager = new BlobStoreManager();
    BlobStoreConfiguration blobStoreConfiguration = blobStoreManager.newConfiguration();
    blobStoreConfiguration.setName("default");
    blobStoreManager.add(new BlobStore(blobStoreConfiguration));
    FormatStoreManager formatStoreManager = new FormatStoreManager(
        new DataSessionSupplier("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1"), blobStoreManager, null);
    BaseUrlHolder.set("http://localhost/repository/docker-import");
    Configuration configuration = new Configuration();
    configuration.attributes("storage").set("blobStoreName", "default");
    configuration.attributes("storage").set("writePolicy", "ALLOW_ONCE");
    Repository repository = new Repository("docker-import", new Format("docker"), new HostedType(), configuration);
    repository.attach(new DockerContentFacetImpl(formatStoreManager));
    repository.attach(new DockerHostedFacetImpl(new V2ManifestUtil(),
        new DockerAssetSearch(new SearchQueryService(new RepositoryManager()))));
    repository.start();
    return repository;
  }

  private static void login(final String permission) {
    TextConfigurationRealm realm = new TextConfigurationRealm();
    // The line format is user = password, roles, and the role line maps the role to the single
    // permission string passed in.
    realm.setUserDefinitions("importer = secret, import");
    realm.setRoleDefinitions("import = " + permission);
    realm.init();
    DefaultSecurityManager securityManager = new DefaultSecurityManager(realm);
    // Binding the manager to the thread lets SecurityUtils.getSubject work here without a global
    // security manager.
    ThreadContext.bind(securityManager);
    Subject subject = SecurityUtils.getSubject();
    subject.login(new UsernamePasswordToken("importer", "secret"));
  }

  private Content handle(final Repository repository, final String path, final String text) throws Exception {
    // A random file name keeps several imports within one test from overwriting each other's
    // files.
    Path file = exported.resolve(UUID.randomUUID().toString());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    return handler.handle(repository, file.toFile(), path);
  }

  private static String sha256(final String text) {
    // The value is "sha256:" plus the lower-case hex hash of the UTF-8 bytes, the same form used
    // in the blob and manifest paths.
    return "sha256:" + Hashing.sha256().hashString(text, StandardCharsets.UTF_8);
  }

  @Test
  void importsByPath() throws Exception {
    login("nexus:repository-view:docker:docker-import:add");
    Repository repository = hosted();
    DockerHostedFacet hosted = repository.facet(DockerHostedFacet.class);
    String config = "{\"os\":\"linux\"}";
    String layer = "layer";
    // The layer blob is imported by its digest path, and its five bytes of "layer" give size 5.
    assertEquals(5, handle(repository, "v2/-/blobs/" + sha256(layer), layer).getSize());
    handle(repository, "v2/-/blobs/" + sha256(config), config);
    // The manifest references the config and layer blobs imported just above.
    String manifest = "{\"schemaVersion\":2,\"mediaType\":\"application/vnd.docker.distribution.manifest.v2+json\","
        + "\"config\":{\"digest\":\"" + sha256(config) + "\"},\"layers\":[{\"digest\":\"" + sha256(layer) + "\"}]}";
    handle(repository, "v2/library/demo/manifests/1.0", manifest);
    // The manifest is imported twice, once under tag 1.0 and once under its own digest.
    handle(repository, "v2/library/demo/manifests/" + sha256(manifest), manifest);
    // Every character of the manifest is ASCII, so its String length equals its byte size.
    assertEquals(manifest.length(), hosted.getManifestByDigest("library/demo", DockerDigest.parse(sha256(manifest)))
        .getSize());
    assertEquals("application/vnd.docker.distribution.manifest.v2+json",
        hosted.getManifestByTag("library/demo", "1.0", V2Manifest.SchemaVersion.SCHEMA2).getContentType());

    // A v1 id is the bare hex of the hash with no "sha256:" prefix.
    String id = Hashing.sha256().hashString(layer, StandardCharsets.UTF_8).toString();
    handle(repository, "v1/images/" + id + "/json", "{\"id\":\"" + id + "\"}");
    handle(repository, "v1/images/" + id + "/layer", layer);
    handle(repository, "v1/repositories/demo/images", "[{\"id\":\"" + id + "\"}]");
    // The v1 paths use the name demo, but the tag is read back under library/demo.
    handle(repository, "v1/repositories/demo/tags/1.0", "\"" + id + "\"");
    // X-Docker-Size is stored as a Long equal to the five-byte layer imported under the same id.
    assertEquals(5L, hosted.getLayerMetadata(id).getAttributes().get("X-Docker-Size"));
    assertEquals("\"" + id + "\"", new String(hosted.getTag("library/demo", "1.0").openInputStream().readAllBytes(),
        StandardCharsets.UTF_8));
    // A path in neither the v1 nor the v2 layout imports nothing, and handle returns null.
    assertNull(handle(repository, "README", "text"));
    // digestFromPath parses the digest at the end of a blob path.
    assertEquals(DockerDigest.parse(sha256(layer)), handler.digestFromPath("v2/-/blobs/" + sha256(layer)));
  }

  @Test
  void refusedWithoutGrant() throws Exception {
    login("nexus:repository-view:docker:docker-import:read");
    Repository repository = hosted();
    // With only the read permission the import is refused, and afterwards getBlob for that digest
    // is expected to throw.
    assertThrows(AuthorizationException.class, () -> handle(repository, "v2/-/blobs/" + sha256("x"), "x"));
    assertThrows(Exception.class, () -> repository.facet(DockerHostedFacet.class)
        .getBlob(DockerDigest.parse(sha256("x"))));
  }
}
