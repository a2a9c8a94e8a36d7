/*
 * Tests the health-check REST resource on a fresh AhcTestHost that is closed after each test.
 * analyzeAsset must be refused until acceptTermsOfService has been called, and must then send the
 * stub server a scan whose mail file lists each class entry with its SHA-1. getPredefinedValues
 * must turn a component given as JSON into the user's email and the readable jar asset. A user
 * without read rights must be offered no assets and refused the analysis.
 */
package com.telralix.nexus.ahc;

import java.nio.file.Files;
import java.util.Set;

import com.google.common.hash.Hashing;
import com.telralix.nexus.ahc.internal.AhcParamsXO;
import com.telralix.nexus.ahc.internal.ahc.AhcRequestXO;
import org.apache.shiro.authz.AuthorizationException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.peers.AhcServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Analyse one asset, prefill values, accept the terms; the terms gate and the content permissions.
 */
class ApplicationHealthCheckResourceTest
{
  /**
   * Component coordinates as JSON, with an "extra" field besides the coordinates; the prefill test
   * expects this field to be tolerated.
   */
  private static final String COMPONENT = "{\"repositoryName\":\"maven-releases\",\"group\":\"com.acme\","
      + "\"name\":\"app\",\"version\":\"1.0\",\"format\":\"maven2\",\"extra\":1}";

  /**
   * JUnit Jupiter makes a new test instance per test method by default, so each test gets its own
   * host; close() releases it.
   */
  private final AhcTestHost host = new AhcTestHost();

  ApplicationHealthCheckResourceTest() throws Exception {
  }

  @AfterEach
  void close() throws Exception {
    host.close();
  }

  @Test
  void analyseIsRefusedUntilTheTermsAreAcceptedThenSubmitsTheScan() throws Exception {
    AhcRequestXO request = request();
    // Before the terms are accepted, the analysis is expected to fail with IllegalStateException
    // rather than be queued.
    assertThrows(IllegalStateException.class, () -> host.ahcResource.analyzeAsset(request));

    host.ahcResource.acceptTermsOfService();
    assertTrue(host.eulaService.isEulaAccepted());
    host.ahcResource.analyzeAsset(request);

    // The submission reaches the stub server asynchronously, so wait until at least one has
    // arrived before reading index 0.
    AhcTestHost.await(() -> !host.ahcServer.received().isEmpty());
    AhcServer.Submission submission = host.ahcServer.received().get(0);
    assertEquals("admin@example.org", submission.email);
    assertEquals("AHC", submission.query.get("clientType"));
    assertEquals("NexusRepo", submission.query.get("integrator"));
    assertFalse(submission.query.get("instanceId").isEmpty());
    // The expected hash is the SHA-1 of AhcTestHost.bytes("App 1.0"), the content the test expects
    // for com/acme/App.class inside the jar; the mail line puts the class path after "!/" and then
    // the hash.
    String sha1 = Hashing.sha1().hashBytes(AhcTestHost.bytes("App 1.0")).toString();
    assertTrue(Files.readAllLines(submission.mail.toPath()).stream()
        .anyMatch(line -> line.endsWith("!/com/acme/App.class " + sha1)));
  }

  @Test
  void prefillOffersOnlyTheApplicationAndTheUsersEmail() {
    AhcParamsXO params = host.ahcResource.getPredefinedValues(COMPONENT);
    assertFalse(params.tosAccepted);
    assertEquals("admin@example.org", params.emailAddress);
    // Only the jar is offered, so the asset map has exactly that one key; the report label is the
    // jar's file name.
    assertEquals(Set.of("/com/acme/app/1.0/app-1.0.jar"), params.assetMap.keySet());
    assertEquals("/com/acme/app/1.0/app-1.0.jar", params.selectedAsset);
    assertEquals("app-1.0.jar", params.reportLabel);
    // With a null component there are no assets, but the email is still filled in.
    assertEquals("admin@example.org", host.ahcResource.getPredefinedValues(null).emailAddress);

    AhcTestHost.login("stranger");
    // For "stranger" no email is prefilled.
    assertNull(host.ahcResource.getPredefinedValues(COMPONENT).emailAddress);
  }

  @Test
  void assetsTheUserMayNotReadAreNeitherOfferedNorAnalysed() {
    host.ahcResource.acceptTermsOfService();
    // Even with the terms accepted, "viewer" is offered no assets and the analysis is refused with
    // AuthorizationException.
    AhcTestHost.login("viewer");
    assertTrue(host.ahcResource.getPredefinedValues(COMPONENT).assetMap.isEmpty());
    assertThrows(AuthorizationException.class, () -> host.ahcResource.analyzeAsset(request()));
  }

  /**
   * Builds an analysis request for the app 1.0 jar in maven-releases, with a report password and
   * label.
   */
  private static AhcRequestXO request() {
    AhcRequestXO request = new AhcRequestXO();
    request.repositoryName = "maven-releases";
    request.assetId = "/com/acme/app/1.0/app-1.0.jar";
    request.emailAddress = "admin@example.org";
    request.reportPassword = "s3cret";
    request.reportLabel = "acme";
    return request;
  }
}
