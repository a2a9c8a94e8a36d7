// Stand-in for the IQ client library: posts a scan for policy evaluation and polls until it is evaluated.
package com.telralix.insight.brain.client;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.policy.Stage;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class PolicyClient
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final HttpClientUtilsConfiguration configuration;

  private final String applicationPublicId;

  public PolicyClient(final HttpClientUtilsConfiguration configuration, final String applicationPublicId) {
    this.configuration = configuration;
    this.applicationPublicId = applicationPublicId;
  }

  public PolicyEvaluationPollingResult evaluateRepoMan(final File scanFile, final Stage stage) throws IOException {
    URI base = URI.create(configuration.getServerUrl().toString().replaceAll("/*$", "/"));
    String application = URLEncoder.encode(applicationPublicId, StandardCharsets.UTF_8);
    HttpPost post = new HttpPost(base.resolve("api/v2/scan/applications/" + application + "/sources/nexus?stageId="
        + URLEncoder.encode(stage.getStageTypeId(), StandardCharsets.UTF_8)));
    post.setEntity(new FileEntity(scanFile, ContentType.create("application/x-gzip")));
    long deadline = System.currentTimeMillis() + configuration.getTimeout().toMillis();
    try (CloseableHttpClient client = HttpClients.createDefault()) {
      URI statusUrl = base.resolve(call(client, post, 202).get("statusUrl").asText());
      while (true) {
        HttpGet get = new HttpGet(statusUrl);
        authorize(get);
        try (CloseableHttpResponse response = client.execute(get)) {
          String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
          if (response.getStatusLine().getStatusCode() == 200) {
            return new PolicyEvaluationPollingResult(new ScanReceipt(MAPPER.readTree(body).get("scanId").asText()));
          }
          if (response.getStatusLine().getStatusCode() != 404) {
            throw new IOException("IQ server answered " + response.getStatusLine() + ": " + body);
          }
        }
        if (System.currentTimeMillis() > deadline) {
          throw new IOException("Timed out waiting for the policy evaluation of " + applicationPublicId);
        }
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new IOException("Interrupted waiting for the policy evaluation", e);
        }
      }
    }
  }

  private JsonNode call(final CloseableHttpClient client, final HttpRequestBase request, final int expected)
      throws IOException
  {
    authorize(request);
    try (CloseableHttpResponse response = client.execute(request)) {
      String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      if (response.getStatusLine().getStatusCode() != expected) {
        throw new IOException("IQ server answered " + response.getStatusLine() + ": " + body);
      }
      return MAPPER.readTree(body);
    }
  }

  private void authorize(final HttpRequestBase request) {
    String credentials = configuration.getUsername() + ":" + configuration.getPassword();
    request.setHeader(HttpHeaders.AUTHORIZATION, "Basic "
        + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
  }
}
