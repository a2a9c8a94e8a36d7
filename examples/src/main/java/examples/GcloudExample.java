package examples;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.telralix.nexus.api.rest.gcloud.GoogleCloudBlobstoreApiResource;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudRegionLookup;
import com.telralix.nexus.bootstrap.entrypoint.blobstore.gcloud.GoogleCloudBlobStoreFeature;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.TextConfigurationRealm;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.db.DatabaseCheck;
import stubs.peers.ComputeApiServer;

/**
 * Plays the host of the Google Cloud Storage blob store REST resource: a blob store manager holding one Google store,
 * the database at version 2.5, the refusing licence verifier, and the compute API stand-in on 127.0.0.1, which the
 * resource and the region lookup reach through their request factory (no credentials are looked up). The resource
 * methods are called through {@link RestHost}, as a signed-in user holding the blob store permissions.
 *
 * Usage: GcloudExample [projectId [region ...]]
 */
public class GcloudExample
{
  public static void main(final String[] args) throws Exception {
    // With no arguments the project is demo-project with two default regions. With arguments p r1
    // r2, the project is p and subList(1, 3) gives [r1, r2]. A single argument keeps the default
    // regions.
    String projectId = args.length > 0 ? args[0] : "demo-project";
    List<String> regions = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
        : List.of("us-east1", "europe-west1");

    // The server knows only projectId, so the later lookup for no-such-project asks about a
    // project it has no regions for.
    ComputeApiServer server = new ComputeApiServer(Map.of(projectId, regions));
    server.start();
    server.addBucket("demo-bucket", "US-EAST1");
    try {
      BlobStoreManager manager = new BlobStoreManager();
      BlobStoreConfiguration existing = manager.newConfiguration();
      existing.setName("gcs-existing");
      existing.setType("Google Cloud Storage");
      existing.attributes("google cloud storage").set("bucket", "demo-bucket");
      existing.attributes("google cloud storage").set("auth_account_key", "secret-key");
      manager.create(existing);

      // Both overrides return a factory bound to the same server, so region queries from the
      // lookup and from the resource see the same data.
      GoogleCloudRegionLookup regionLookup = new GoogleCloudRegionLookup()
      {
        @Override
        protected HttpRequestFactory createRequestFactory() {
          return localRequestFactory(server);
        }
      };
      GoogleCloudBlobstoreApiResource resource = new GoogleCloudBlobstoreApiResource(manager,
          new GoogleCloudBlobstoreApiValidation(manager), new LicenseFeatureVerifier(),
          new GoogleCloudBlobStoreFeature(), new GoogleCloudBlobStoreApiModelMapper(), new DatabaseCheck("2.5"),
          regionLookup)
      {
        @Override
        protected HttpRequestFactory createRequestFactory() {
          return localRequestFactory(server);
        }
      };

      // the JAX-RS host's caller: a signed-in subject holding the blob store permissions
      TextConfigurationRealm realm = new TextConfigurationRealm();
      // User admin has password admin123 and role blobstores. The role grants read, create and
      // update, but no delete permission.
      realm.setUserDefinitions("admin = admin123, blobstores");
      realm.setRoleDefinitions("blobstores = nexus:blobstores:read, nexus:blobstores:create, nexus:blobstores:update");
      realm.init();
      // The security manager has to be installed first, because SecurityUtils.getSubject throws
      // when none is set.
      SecurityUtils.setSecurityManager(new DefaultSecurityManager(realm));
      SecurityUtils.getSubject().login(new UsernamePasswordToken("admin", "admin123"));

      call("GET /v1/blobstores/google/gcs-existing", resource, "getBlobStore", "gcs-existing");
      call("GET /v1/blobstores/google/regions/" + projectId, resource, "getRegionsByProjectId", projectId);
      call("GET /v1/blobstores/google/regions/no-such-project", resource, "getRegionsByProjectId",
          "no-such-project");

      // Only the name and the bucket are set; every other field keeps the model's default.
      GoogleCloudBlobstoreApiModel created = new GoogleCloudBlobstoreApiModel();
      created.setName("gcs-new");
      created.setBucketName("new-bucket");
      call("POST /v1/blobstores/google (gcs-new)", resource, "createBlobStore", created);
      System.out.println("  blob store gcs-new exists: " + (manager.get("gcs-new") != null));

      // getBlobStore is called directly, not through RestHost, so an exception here leaves main
      // after finally stops the server.
      GoogleCloudBlobstoreApiModel updated = resource.getBlobStore("gcs-existing");
      updated.setPrefix("changed");
      call("PUT /v1/blobstores/google/gcs-existing", resource, "updateBlobStore", "gcs-existing", updated);
      // Checks that the account key stored before the update is still there after sending back the
      // model read from getBlobStore.
      System.out.println("  stored key kept: " + "secret-key".equals(manager.get("gcs-existing")
          .getBlobStoreConfiguration().attributes("google cloud storage").get("auth_account_key")));
    }
    finally {
      server.stop();
    }
  }

  /**
   * The connection factory ignores the requested scheme, host and port and keeps only
   * url.getFile(), which is the path plus the query. Any remote request therefore becomes a plain
   * http request to the local server with the same path.
   */
  private static HttpRequestFactory localRequestFactory(final ComputeApiServer server) {
    int port = server.url().getPort();
    return new NetHttpTransport.Builder()
        .setConnectionFactory(url -> (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection())
        .build().createRequestFactory();
  }

  /**
   * Prints the request label, then whatever RestHost.call returns for the named method and
   * arguments.
   */
  private static void call(final String request, final Object resource, final String method, final Object... args) {
    System.out.println(request);
    System.out.println("  " + RestHost.call(resource, method, args));
  }
}
