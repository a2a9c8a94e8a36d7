/*
 * Tests the mapper, the validation and the region lookup on their own, without the resource or a
 * licence. Each rule gets its own input, so a failure points at one rule.
 */
package com.telralix.nexus.api.rest.gcloud;

import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import stubs.peers.ComputeApiServer;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GoogleCloudBlobstoreApiRulesTest
{
  /**
   * With a marker as the key, only the bucket reaches the stored section, and the type is set to
   * "Google Cloud Storage".
   */
  @Test
  void modelMapperNeverStoresAMaskingMarker() {
    GoogleCloudBlobstoreApiModel model = new GoogleCloudBlobstoreApiModel();
    model.setName("gcs");
    model.setBucketName("bucket");
    model.setAccountKey("present-and-encrypted");
    BlobStoreConfiguration configuration = new GoogleCloudBlobStoreApiModelMapper()
        .map(new BlobStoreConfiguration(), model);
    assertEquals("Google Cloud Storage", configuration.getType());
    assertEquals(Map.of("bucket", "bucket"), configuration.getAttributes().get(CONFIG_KEY));

    model.setAccountKey("not-present");
    model.setBucketName(null);
    // Setting a null bucket leaves no entry, yet the section still exists as an empty map rather
    // than null.
    assertEquals(Map.of(), new GoogleCloudBlobStoreApiModelMapper().map(new BlobStoreConfiguration(), model)
        .getAttributes().get(CONFIG_KEY));
  }

  /**
   * The "file" store is created without a type, so it fails the type check through
   * equalsIgnoreCase(null).
   */
  @Test
  void validationRefusesTakenUnknownRenamedAndMismatchedStores() throws Exception {
    BlobStoreManager manager = new BlobStoreManager();
    BlobStoreConfiguration gcs = manager.newConfiguration();
    gcs.setName("gcs");
    gcs.setType("Google Cloud Storage");
    manager.create(gcs);
    BlobStoreConfiguration file = manager.newConfiguration();
    file.setName("file");
    manager.create(file);
    GoogleCloudBlobstoreApiValidation validation = new GoogleCloudBlobstoreApiValidation(manager);

    assertStatus(400, GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE,
        () -> validation.validateCreateRequest(model("gcs", "bucket")));
    // A bucket of one space counts as blank under StringUtils.isBlank.
    assertStatus(400, "Bucket name is required", () -> validation.validateCreateRequest(model("new", " ")));
    assertStatus(404, "No Google Cloud Storage blob store called 'none'",
        () -> validation.validateUpdateRequest(model("none", "bucket"), "none"));
    assertStatus(400, "Blob store 'file' is not a Google Cloud Storage blob store",
        () -> validation.validateUpdateRequest(model("file", "bucket"), "file"));
    // Existing store, right type, but the body renames "gcs" to "renamed".
    assertStatus(400, GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE,
        () -> validation.validateUpdateRequest(model("renamed", "bucket"), "gcs"));
    assertStatus(400, "Bucket name is required", () -> validation.validateUpdateRequest(model("gcs", null), "gcs"));
    // A valid update returns normally; any exception here fails the test.
    validation.validateUpdateRequest(model("gcs", "bucket"), "gcs");
  }

  @Test
  void regionLookupGivesNullForAMissingBucket() throws Exception {
    // The stub has no buckets, so the lookup gets a 404 and must return null.
    ComputeApiServer server = new ComputeApiServer(Map.of("demo", List.of()));
    server.start();
    // The finally block stops the stub even when the assertion fails.
    try {
      BlobStoreConfiguration configuration = new BlobStoreConfiguration();
      configuration.attributes(CONFIG_KEY).set("bucket", "missing");
      assertNull(GoogleCloudBlobstoreApiResourceTest.regionLookup(server).getRegion(configuration));
    }
    finally {
      server.stop();
    }
  }

  /**
   * No account key is set; these bodies exercise only the name and bucket rules.
   */
  private static GoogleCloudBlobstoreApiModel model(final String name, final String bucket) {
    GoogleCloudBlobstoreApiModel model = new GoogleCloudBlobstoreApiModel();
    model.setName(name);
    model.setBucketName(bucket);
    return model;
  }

  private static void assertStatus(final int status, final String message, final Executable call) {
    WebApplicationException e = assertThrows(WebApplicationException.class, call);
    assertEquals(status, e.getResponse().getStatus());
    assertEquals(message, e.getResponse().getEntity());
  }
}
