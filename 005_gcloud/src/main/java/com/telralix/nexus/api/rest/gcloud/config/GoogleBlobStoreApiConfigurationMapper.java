/*
 * Builds the read answer for one stored blob store by taking the Google Cloud section of the
 * configuration's attributes and copying the name, bucket, prefix, region, authentication method
 * and account key into a new model. The account key is copied as it stands, so any masking must
 * already be present in the configuration passed in.
 */
package com.telralix.nexus.api.rest.gcloud.config;

import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.common.collect.NestedAttributesMap;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;

/**
 * Maps a stored (already masked) configuration to the answer body.
 */
public final class GoogleBlobStoreApiConfigurationMapper
{
  private GoogleBlobStoreApiConfigurationMapper() {}

  public static GoogleCloudBlobstoreApiModel map(final BlobStoreConfiguration configuration) {
    // This is the same section key the request mapper writes, so reads and writes use one
    // attribute map.
    NestedAttributesMap attributes = configuration.attributes(CONFIG_KEY);
    GoogleCloudBlobstoreApiModel model = new GoogleCloudBlobstoreApiModel();
    model.setName(configuration.getName());
    model.setBucketName(attributes.get("bucket", String.class));
    model.setPrefix(attributes.get("prefix", String.class));
    model.setRegion(attributes.get("region", String.class));
    model.setAuthenticationMethod(attributes.get("auth_method", String.class));
    model.setAccountKey(attributes.get("auth_account_key", String.class));
    return model;
  }
}
