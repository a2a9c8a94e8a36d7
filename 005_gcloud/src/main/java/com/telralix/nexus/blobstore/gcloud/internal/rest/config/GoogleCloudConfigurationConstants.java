package com.telralix.nexus.blobstore.gcloud.internal.rest.config;

/**
 * Names used in a Google Cloud Storage blob store configuration.
 */
public final class GoogleCloudConfigurationConstants
{
  private GoogleCloudConfigurationConstants() {}

  /**
   * The attribute section that holds bucket, prefix, region and the authentication values.
   */
  public static final String CONFIG_KEY = "google cloud storage";
}
