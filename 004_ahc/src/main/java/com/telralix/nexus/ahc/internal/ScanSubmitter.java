/*
 * Uploads a finished scan file with an HTTP PUT to the AHC service, whose base URL comes from the
 * `nexus.ahc.url` property or a built-in default. `submit` takes a client from the provider for
 * each call and closes it when the call ends. It builds the target URI from the report email and
 * identifying query parameters, then sends the file as a gzip entity. Any status of 300 or more is
 * raised as an `HttpResponseException`, with the response body as its message, or the reason
 * phrase when no body text is available.
 */
package com.telralix.nexus.ahc.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.UriBuilder;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.node.NodeAccess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Submits a scan to the AHC service.
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class ScanSubmitter
    extends ComponentSupport
{
  /**
   * Declares the upload's content type; the file bytes are sent unchanged.
   */
  private static final ContentType GZIP_CONTENT_TYPE = ContentType.create("application/x-gzip");

  private final String ahcBaseUrl;

  private final Provider<CloseableHttpClient> httpClientProvider;

  private final NodeAccess nodeAccess;

  @Autowired
  public ScanSubmitter(final @Value("${nexus.ahc.url:https://clm.telralix.com/}") String ahcBaseUrl,
                       final Provider<CloseableHttpClient> httpClientProvider,
                       final NodeAccess nodeAccess)
  {
    this.ahcBaseUrl = Preconditions.checkNotNull(ahcBaseUrl);
    log.debug("Using AHC service at {}", ahcBaseUrl);
    this.httpClientProvider = Preconditions.checkNotNull(httpClientProvider);
    this.nodeAccess = Preconditions.checkNotNull(nodeAccess);
  }

  /**
   * Submits a scan file to the AHC service.
   *
   * @throws IOException in case of error
   */
  public void submit(final File scanFile, final String reportEmail) throws IOException {
    // The client is closed when `submit` returns or throws, so nothing from it outlives a single
    // submission.
    try (final CloseableHttpClient httpClient = httpClientProvider.get()) {
      // Appends the path segments `rest/ahc/scan` and the report email to the base URL. It then
      // adds `clientType`, `integrator` and this node's id as query parameters, so the service can
      // tell which instance sent the scan.
      final URI uri = UriBuilder.fromUri(ahcBaseUrl)
          .path("rest/ahc/scan")
          .path(reportEmail)
          .queryParam("clientType", "AHC")
          .queryParam("integrator", "NexusRepo")
          .queryParam("instanceId", nodeAccess.getId())
          .build();
      log.debug("Submitting application hashes {} to {}", scanFile, uri);

      final HttpPut put = new HttpPut(uri);
      // The file is streamed from disk and is not deleted here; its caller remains responsible for
      // it.
      put.setEntity(new FileEntity(scanFile, GZIP_CONTENT_TYPE));
      try (CloseableHttpResponse response = httpClient.execute(put)) {
        log.debug("AHC service responded with {}", response.getStatusLine());
        // Redirects count as failures too: only statuses below 300 finish normally.
        if (response.getStatusLine().getStatusCode() >= 300) {
          String msg;
          try {
            msg = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
          }
          catch (IOException ignore) {
            // A failure to read the body is ignored, so the error raised still reports the HTTP
            // status rather than the read problem.
            msg = null;
          }
          // fall back to the status reason when the body is unavailable
          if (msg == null) {
            msg = response.getStatusLine().getReasonPhrase();
          }
          // `HttpResponseException` is an `IOException`, so it fits the declared `throws` clause
          // and reaches callers that catch `IOException`.
          throw new HttpResponseException(response.getStatusLine().getStatusCode(), msg);
        }
      }
      log.debug("Submitted application hashes {} to {}", scanFile, uri);
    }
  }
}
