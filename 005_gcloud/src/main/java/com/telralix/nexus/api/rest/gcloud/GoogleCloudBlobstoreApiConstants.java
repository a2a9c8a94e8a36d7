/*
 * Holds the fixed error texts used by the Google Cloud Storage blob store REST resource; the two
 * FORMAT texts each take one %s argument, the blob store name, through String.format.
 */
package com.telralix.nexus.api.rest.gcloud;

/**
 * Static constant error messages for Google Cloud Blob Store Api
 */
public class GoogleCloudBlobstoreApiConstants {
  /**
   * Private so the holder cannot be instantiated; all members are static.
   */
  private GoogleCloudBlobstoreApiConstants() {}

  public static final String BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT =
      "Blob store '%s' is not a Google Cloud Storage blob store";
  public static final String BLOB_STORE_NAME_ALREADY_EXISTS_ERROR_MESSAGE =
      "A blob store with that name already exists";
  public static final String NON_EXISTENT_BLOB_STORE_ERROR_MESSAGE_FORMAT =
      "No Google Cloud Storage blob store called '%s'";
  public static final String BLOB_STORE_NAME_UPDATE_ERROR_MESSAGE =
      "Renaming a Google Cloud Storage blob store name is not supported";
  public static final String PRO_LICENSE_REQUIRED_ERROR_MESSAGE =
      "Pro license required for creating or updating Google Cloud Storage blob stores.";
}
