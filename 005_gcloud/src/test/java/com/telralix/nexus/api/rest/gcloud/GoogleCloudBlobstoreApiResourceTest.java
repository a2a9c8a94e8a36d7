/*
 * Runs the blob store REST resource against an in-process stub server and a blob store manager
 * filled directly with three stores. Both the resource and its region lookup are built with
 * request factories that rewrite every request to the stub's local port, so no real credentials or
 * network are needed. The tests pin down that reads mask the key and fill in the region, that the
 * licence check comes before validation, that compute API failures map to status codes, and that
 * an old database version refuses every call.
 */
package com.telralix.nexus.api.rest.gcloud;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudRegionLookup;
import com.telralix.nexus.bootstrap.entrypoint.blobstore.gcloud.GoogleCloudBlobStoreFeature;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.db.DatabaseCheck;
import stubs.peers.ComputeApiServer;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GoogleCloudBlobstoreApiResourceTest
{
  /**
   * Project "demo" lists two regions; any other project is unknown to the stub.
   */
  private final ComputeApiServer server = new ComputeApiServer(Map.of("demo", List.of("us-east1", "europe-west1")));

  private final BlobStoreManager manager = new BlobStoreManager();

  @BeforeEach
  void setUp() throws Exception {
    server.start();
    // The location is upper case on purpose, so the read test can check that the lookup
    // lower-cases it.
    server.addBucket("demo-bucket", "US-EAST1");
    store("gcs", "Google Cloud Storage", Map.of("bucket", "demo-bucket", "auth_account_key", "secret"));
    // This store has a stored region and no key, and its bucket is not on the stub.
    store("gcs-nokey", "Google Cloud Storage", Map.of("bucket", "other", "region", "asia-east1"));
    store("file", "File", Map.of());
  }

  @AfterEach
  void tearDown() {
    server.stop();
  }

  /**
   * Writes the attributes straight into the backing map, bypassing the mapper, so "secret" is
   * stored exactly as given.
   */
  private void store(final String name, final String type, final Map<String, Object> attributes) throws Exception {
    BlobStoreConfiguration configuration = manager.newConfiguration();
    configuration.setName(name);
    configuration.setType(type);
    configuration.attributes(CONFIG_KEY).backing().putAll(attributes);
    manager.create(configuration);
  }

  static HttpRequestFactory localFactory(final ComputeApiServer server) {
    int port = server.url().getPort();
    return new NetHttpTransport.Builder()
        .setConnectionFactory(url -> (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection())
        .build().createRequestFactory();
  }

  /**
   * The anonymous subclass replaces the credentialed factory, so the application-default
   * credentials lookup never runs.
   */
  static GoogleCloudRegionLookup regionLookup(final ComputeApiServer server) {
    return new GoogleCloudRegionLookup()
    {
      @Override
      protected HttpRequestFactory createRequestFactory() {
        return localFactory(server);
      }
    };
  }

  /**
   * The version string decides the migration gate: "2.5" lets calls through and "2.4" makes every
   * call answer 403.
   */
  private GoogleCloudBlobstoreApiResource resource(final String databaseVersion) {
    return new GoogleCloudBlobstoreApiResource(manager, new GoogleCloudBlobstoreApiValidation(manager),
        new LicenseFeatureVerifier(), new GoogleCloudBlobStoreFeature(), new GoogleCloudBlobStoreApiModelMapper(),
        new DatabaseCheck(databaseVersion), regionLookup(server))
    {
      // The resource has a request factory of its own, used for the compute API, and it is
      // redirected to the stub the same way.
      @Override
      protected HttpRequestFactory createRequestFactory() {
        return localFactory(server);
      }
    };
  }

  /**
   * The refusal must match both the status and the exact message entity.
   */
  private static WebApplicationException refused(final int status, final String message, final Executable call) {
    WebApplicationException e = assertThrows(WebApplicationException.class, call);
    assertEquals(status, e.getResponse().getStatus());
    assertEquals(message, e.getResponse().getEntity());
    return e;
  }

  private static GoogleCloudBlobstoreApiModel model(final String name, final String bucket) {
    GoogleCloudBlobstoreApiModel model = new GoogleCloudBlobstoreApiModel();
    model.setName(name);
    model.setBucketName(bucket);
    // A non-marker key, so an update that got through would visibly overwrite "secret".
    model.setAccountKey("new-key");
    return model;
  }

  /**
   * Reads the raw stored attribute rather than the masked answer.
   */
  private Object storedKey(final String name) {
    return manager.get(name).getBlobStoreConfiguration().getAttributes().get(CONFIG_KEY).get("auth_account_key");
  }

  @Test
  void readMasksTheKeyAndFillsTheRegion() {
    GoogleCloudBlobstoreApiResource resource = resource("2.5");
    GoogleCloudBlobstoreApiModel model = resource.getBlobStore("gcs");
    assertEquals("present-and-encrypted", model.getAccountKey());
    // No region is stored for "gcs", so "us-east1" must come from the stub's "US-EAST1" bucket
    // location after lower-casing.
    assertEquals("us-east1", model.getRegion());
    assertEquals("demo-bucket", model.getBucketName());
    // The read masked only the answer and left the stored key unchanged.
    assertEquals("secret", storedKey("gcs"));

    GoogleCloudBlobstoreApiModel noKey = resource.getBlobStore("gcs-nokey");
    assertEquals("not-present", noKey.getAccountKey());
    // The stored region is returned as it is, even though the stub has no such bucket.
    assertEquals("asia-east1", noKey.getRegion());

    refused(400, "Blob store 'file' is not a Google Cloud Storage blob store", () -> resource.getBlobStore("file"));
    assertEquals(404, assertThrows(WebApplicationException.class, () -> resource.getBlobStore("none"))
        .getResponse().getStatus());
  }

  @Test
  void createNeedsTheProLicenceBeforeValidation() {
    GoogleCloudBlobstoreApiResource resource = resource("2.5");
    refused(400, GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE,
        () -> resource.createBlobStore(model("gcs-new", "bucket")));
    // A body with blank name and bucket still gets the licence message, which shows the licence is
    // checked before validation.
    refused(400, GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE,
        () -> resource.createBlobStore(model("", "")));
    assertNull(manager.get("gcs-new"));
  }

  @Test
  void updateNeedsTheProLicence() {
    refused(400, GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE,
        () -> resource("2.5").updateBlobStore("gcs", model("gcs", "changed")));
    // After the refused update, both the key and the bucket keep their stored values.
    assertEquals("secret", storedKey("gcs"));
    assertEquals("demo-bucket", manager.get("gcs").getBlobStoreConfiguration().attributes(CONFIG_KEY).get("bucket"));
  }

  @Test
  void regionsComeFromTheComputeApi() throws Exception {
    GoogleCloudBlobstoreApiResource resource = resource("2.5");
    assertEquals(List.of("us-east1", "europe-west1"), resource.getRegionsByProjectId("demo"));
    refused(404, "Project not found", () -> resource.getRegionsByProjectId("no-such-project"));
    // With the stub stopped, the connection fails and the resource is expected to answer 500.
    server.stop();
    assertEquals(500, assertThrows(WebApplicationException.class, () -> resource.getRegionsByProjectId("demo"))
        .getResponse().getStatus());
    // The stub is restarted so that tearDown stops a running server.
    server.start();
  }

  @Test
  void everyCallWaitsForTheMigration() {
    GoogleCloudBlobstoreApiResource resource = resource("2.4");
    String message = "Not allowed during migration process";
    refused(403, message, () -> resource.getBlobStore("gcs"));
    refused(403, message, () -> resource.createBlobStore(model("gcs-new", "bucket")));
    refused(403, message, () -> resource.updateBlobStore("gcs", model("gcs", "bucket")));
    refused(403, message, () -> resource.getRegionsByProjectId("demo"));
  }
}
