package com.telralix.nexus.api.rest.gcloud.config;

import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.springframework.stereotype.Component;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;

/**
 * Maps a request body onto a fresh blob store configuration. The masking markers of a read answer count as absent,
 * so an echoed answer keeps the stored key.
 */
@Component
public class GoogleCloudBlobStoreApiModelMapper
{
  static final String TYPE = "Google Cloud Storage";

  public BlobStoreConfiguration map(final BlobStoreConfiguration configuration,
                                    final GoogleCloudBlobstoreApiModel model)
  {
    configuration.setName(model.getName());
    configuration.setType(TYPE);
    // the section is always created: the resource reads it without a null check
    NestedAttributesMap attributes = configuration.attributes(CONFIG_KEY);
    attributes.set("bucket", model.getBucketName());
    if (StringUtils.isNotBlank(model.getPrefix())) {
      attributes.set("prefix", model.getPrefix());
    }
    if (StringUtils.isNotBlank(model.getRegion())) {
      attributes.set("region", model.getRegion());
    }
    if (StringUtils.isNotBlank(model.getAuthenticationMethod())) {
      attributes.set("auth_method", model.getAuthenticationMethod());
    }
    if (StringUtils.isNotBlank(model.getAccountKey()) && !isMarker(model.getAccountKey())) {
      attributes.set("auth_account_key", model.getAccountKey());
    }
    return configuration;
  }

  private static boolean isMarker(final String accountKey) {
    return "present-and-encrypted".equals(accountKey) || "not-present".equals(accountKey);
  }
}
