package com.telralix.nexus.bootstrap.entrypoint.blobstore.gcloud;

import org.sonatype.licensing.feature.Feature;
import org.springframework.stereotype.Component;

/**
 * The licensed feature that creating and updating Google Cloud Storage blob stores needs.
 */
@Component
public class GoogleCloudBlobStoreFeature
    implements Feature
{
  @Override
  public String getName() {
    return "GoogleCloudBlobStore";
  }
}
