/*
 * Asks the storage JSON API for the bucket named in the configuration, reads the "location" field
 * of the JSON answer and lower-cases it. A 404 answer gives null. Any other HTTP error or I/O
 * failure is rethrown as UncheckedIOException. The request factory comes from an overridable
 * method, so a subclass can send requests to another server.
 */
package com.telralix.nexus.blobstore.gcloud.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.springframework.stereotype.Component;

import static com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants.CONFIG_KEY;

/**
 * Finds the region of a configuration's bucket: the bucket's location from the storage JSON API, lower-cased
 * ("US-EAST1" gives "us-east1"). A bucket that does not exist yet has no region (null).
 */
@Component
public class GoogleCloudRegionLookup
    extends ComponentSupport
{
  static final String GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL = "https://www.googleapis.com/auth/cloud-platform";

  static final String GET_BUCKET_URL = "https://storage.googleapis.com/storage/v1/b/%s";

  public String getRegion(final BlobStoreConfiguration configuration) {
    String bucket = configuration.attributes(CONFIG_KEY).get("bucket", String.class);
    try {
      // The bucket is form-URL-encoded so it stays one path segment ("a/b" becomes "a%2Fb").
      String url = String.format(GET_BUCKET_URL, URLEncoder.encode(String.valueOf(bucket), StandardCharsets.UTF_8));
      String json = createRequestFactory().buildGetRequest(new GenericUrl(url)).execute().parseAsString();
      // path() gives a missing node when the field is absent, and asText(null) then returns null
      // instead of an empty string.
      String location = new ObjectMapper().readTree(json).path("location").asText(null);
      // Locale.ENGLISH keeps the lower-casing independent of the default locale.
      return location == null ? null : location.toLowerCase(Locale.ENGLISH);
    }
    catch (HttpResponseException e) {
      // Only a 404 means "no bucket yet". Any other status, such as 403, is wrapped and thrown.
      if (e.getStatusCode() == 404) {
        log.debug("Bucket {} not found, no region", bucket);
        return null;
      }
      // HttpResponseException is an IOException, so this catch has to come before the general one.
      throw new UncheckedIOException(e);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Each call builds a new transport with application-default credentials for the cloud-platform scope.
   */
  protected HttpRequestFactory createRequestFactory() throws IOException {
    GoogleCredentials credentials = GoogleCredentials.getApplicationDefault()
        .createScoped(Collections.singletonList(GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL));
    return new NetHttpTransport().createRequestFactory(new HttpCredentialsAdapter(credentials));
  }
}
