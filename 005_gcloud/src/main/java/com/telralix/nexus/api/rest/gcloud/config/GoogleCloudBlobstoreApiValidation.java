/*
 * Checks REST bodies against the blob stores the manager already holds before anything is changed.
 * A create needs a non-blank name and bucket and a name that is not taken. An update needs a store
 * with the path's name whose type is the mapper's TYPE, a body name equal to the path name, and a
 * bucket. Every refusal is thrown as a JSON message exception: 404 for an unknown store and 400
 * for everything else.
 */
package com.telralix.nexus.api.rest.gcloud.config;

import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;

import java.util.Objects;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.rest.WebApplicationMessageException;
import org.springframework.stereotype.Component;

import static com.telralix.nexus.api.rest.gcloud.GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE;
import static com.telralix.nexus.api.rest.gcloud.GoogleCloudBlobstoreApiConstants.BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE;
import static com.telralix.nexus.api.rest.gcloud.GoogleCloudBlobstoreApiConstants.BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT;
import static com.telralix.nexus.api.rest.gcloud.GoogleCloudBlobstoreApiConstants.NON_EXISTENT_BLOB_STORE_ERROR_MESSAGE_FORMAT;

/**
 * Checks create and update requests against the stored blob stores. An update of an unknown store is refused here,
 * before the resource copies its stored credentials.
 */
@Component
public class GoogleCloudBlobstoreApiValidation
{
  private final BlobStoreManager blobStoreManager;

  public GoogleCloudBlobstoreApiValidation(final BlobStoreManager blobStoreManager) {
    this.blobStoreManager = blobStoreManager;
  }

  public void validateCreateRequest(final GoogleCloudBlobstoreApiModel model) {
    // The name is checked first, so a blank name is never looked up and a body missing both name
    // and bucket reports the name.
    if (StringUtils.isBlank(model.getName())) {
      throw badRequest("Blob store name is required");
    }
    validateBucketName(model);
    // The name lookup runs last, so a taken name with a blank bucket still reports the missing
    // bucket.
    if (blobStoreManager.get(model.getName()) != null) {
      throw badRequest(BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE);
    }
  }

  public void validateUpdateRequest(final GoogleCloudBlobstoreApiModel model, final String name) {
    BlobStore blobStore = blobStoreManager.get(name);
    // Existence is checked first, so an unknown name gives 404 rather than a type or rename error.
    if (blobStore == null) {
      throw new WebApplicationMessageException(Response.Status.NOT_FOUND,
          String.format(NON_EXISTENT_BLOB_STORE_ERROR_MESSAGE_FORMAT, name), MediaType.APPLICATION_JSON);
    }
    // TYPE.equalsIgnoreCase(null) is false, so a stored blob store without a type is refused as a
    // mismatch, just like a "File" store.
    if (!GoogleCloudBlobStoreApiModelMapper.TYPE.equalsIgnoreCase(blobStore.getBlobStoreConfiguration().getType())) {
      throw badRequest(String.format(BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT, name));
    }
    // With Objects.equals, a body without a name differs from any path name and is refused as a
    // rename.
    if (!Objects.equals(model.getName(), name)) {
      throw badRequest(BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE);
    }
    validateBucketName(model);
  }

  private static void validateBucketName(final GoogleCloudBlobstoreApiModel model) {
    if (StringUtils.isBlank(model.getBucketName())) {
      throw badRequest("Bucket name is required");
    }
  }

  private static WebApplicationMessageException badRequest(final String message) {
    return new WebApplicationMessageException(Response.Status.BAD_REQUEST, message, MediaType.APPLICATION_JSON);
  }
}
