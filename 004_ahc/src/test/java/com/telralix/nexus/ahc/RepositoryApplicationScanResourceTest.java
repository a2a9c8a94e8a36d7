/*
 * Tests RepositoryApplicationScanResourceV1 on the host's scan service, with the stub IQ server
 * knowing the application "acme-app". scan must evaluate the newest stored version under a path
 * and answer with the IQ scanId. configure must insert and then update the per-component row that
 * the tests read back through host.scanStore. getAllConfigurations must list the rows and
 * deleteConfiguration must remove one. Refusals are checked as WebApplicationException statuses
 * through assertStatus.
 */
package com.telralix.nexus.ahc;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanConfigurationRequestXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanConfigurationXO;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanRequestXO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.sonatype.nexus.common.entity.EntityId;
import stubs.peers.IqServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Scan now, configure, list, delete (through /v1/scan).
 */
class RepositoryApplicationScanResourceTest
{
  private final AhcTestHost host = new AhcTestHost();

  /**
   * The resource wraps the host's scan service, so the rows it writes can be read back from
   * host.scanStore.
   */
  private final RepositoryApplicationScanResourceV1 resource = new RepositoryApplicationScanResourceV1(host.scanService);

  /**
   * The id of the host's maven-releases repository, which keys every scanStore lookup below.
   */
  private final EntityId repositoryId = host.repository.getConfiguration().getRepositoryId();

  RepositoryApplicationScanResourceTest() throws Exception {
    // The application must be known to the IQ stub before any scan or configuration names
    // "acme-app".
    host.iqServer.addApplication("acme-app");
  }

  @AfterEach
  void close() throws Exception {
    host.close();
  }

  @Test
  void scanEvaluatesTheNewestVersionAndAnswersTheReceipt() throws Exception {
    // Two versions of the same artifact; the scan is expected to pick 1.10 (checked below).
    host.storeVersion("1.1", false);
    host.storeVersion("1.10", false);
    RepositoryApplicationScanRequestXO request = new RepositoryApplicationScanRequestXO();
    request.applicationPublicId = "acme-app";
    request.stageTypeId = "build";
    // The regex must match the whole jar name, so only jars such as app-1.10.jar are scan targets.
    request.scanTargetRegex = "app-[0-9.]+\\.jar";

    Response response = resource.scan("maven-releases", "/com/acme/app", request);
    assertEquals(200, response.getStatus());
    IqServer.Evaluation evaluation = host.iqServer.evaluations().get(0);
    assertEquals(Map.of("scanId", evaluation.scanId), response.getEntity());
    assertEquals("build", evaluation.stage);
    // Only one file is evaluated: the jar of the newest version, not of every stored version.
    assertEquals(1, evaluation.fileCount());
    assertTrue(evaluation.paths.get(0).contains("/1.10/app-1.10.jar!/"));

    // An unknown repository name is answered with 404.
    assertStatus(404, () -> resource.scan("no-such-repository", "/com/acme/app", request));
    // Storing com.acme:lib 1.0 makes the path /com/acme cover two artifacts, app and lib, so a
    // scan there is refused with 400.
    AhcTestHost.store(host.repository, AhcTestHost.component(host.repository, "com.acme", "lib", "1.0"),
        "/com/acme/lib/1.0/lib-1.0.jar", AhcTestHost.sampleJar("lib"), Map.of("extension", "jar"));
    assertStatus(400, () -> resource.scan("maven-releases", "/com/acme", request));
  }

  @Test
  void configureInsertsThenUpdatesKeepingTheLastScan() {
    // Insert: null triggers are kept as null and the delay of 5 is stored.
    assertEquals(204, resource.configure("maven-releases", "/com/acme/app", configuration(null, 5)).getStatus());
    ComponentApplicationScan saved = find("com.acme", "app");
    assertNull(saved.getScanTriggerRegexes());
    assertEquals(5, saved.getEvaluationDelay());
    // Writes last scan id "scan-1" and last evaluated version "1.0" straight into the store, so
    // the next configure can be checked to keep them.
    host.scanStore.updateByRepositoryIdAndNamespaceAndName("scan-1", "acme-app", "build", repositoryId, "com.acme",
        "app", "1.0", null, null, 5);

    // Update: the scan id and evaluated version survive; the new empty trigger list is stored as
    // empty, not null, and the delay becomes 7.
    assertEquals(204, resource.configure("maven-releases", "/com/acme/app", configuration(List.of(), 7)).getStatus());
    ComponentApplicationScan updated = find("com.acme", "app");
    assertEquals("scan-1", updated.getLastScanId());
    assertEquals("1.0", updated.getComponentLastEvaluatedVersion());
    assertEquals(List.of(), updated.getScanTriggerRegexes());
    assertEquals(7, updated.getEvaluationDelay());

    // "(unclosed" does not compile as a regex, so the configuration is refused with 400.
    RepositoryApplicationScanConfigurationRequestXO badRegex = configuration(List.of("(unclosed"), null);
    assertStatus(400, () -> resource.configure("maven-releases", "/com/acme/app", badRegex));
    // "/app" has a single segment and so gives no namespace (see
    // getNamespaceAndNameFromNormalizedPath); the test expects 400 for it and for the empty path.
    assertStatus(400, () -> resource.configure("maven-releases", "/app", configuration(null, null)));
    assertStatus(400, () -> resource.configure("maven-releases", "", configuration(null, null)));
  }

  @Test
  @SuppressWarnings("unchecked")
  void listAndDeleteConfigurations() {
    resource.configure("maven-releases", "/com/acme/app", configuration(null, null));
    resource.configure("maven-releases", "/org/other/lib", configuration(null, null));
    List<RepositoryApplicationScanConfigurationXO> listed =
        (List<RepositoryApplicationScanConfigurationXO>) resource.getAllConfigurations("maven-releases").getEntity();
    // Listed paths have no leading slash and come in the order com/acme/app, then org/other/lib.
    assertEquals(List.of("com/acme/app", "org/other/lib"), listed.stream().map(xo -> xo.path).toList());
    assertStatus(404, () -> resource.getAllConfigurations("no-such-repository"));

    // Deleting removes only the addressed row; the other configuration remains, and deleting the
    // same path again answers 404.
    assertEquals(204, resource.deleteConfiguration("maven-releases", "/com/acme/app").getStatus());
    assertTrue(host.scanStore.findByRepositoryIdAndNamespaceAndName(repositoryId, "com.acme", "app").isEmpty());
    assertEquals(1, host.scanStore.findByRepositoryId(repositoryId).size());
    assertStatus(404, () -> resource.deleteConfiguration("maven-releases", "/com/acme/app"));
  }

  /**
   * Reads a configuration row for maven-releases; orElseThrow fails the test if the row is
   * missing.
   */
  private ComponentApplicationScan find(final String namespace, final String name) {
    return host.scanStore.findByRepositoryIdAndNamespaceAndName(repositoryId, namespace, name).orElseThrow();
  }

  /**
   * Builds a configuration for acme-app at stage "build"; the triggers and delay are passed
   * through as given, including null.
   */
  private static RepositoryApplicationScanConfigurationRequestXO configuration(final List<String> triggers,
                                                                               final Integer delay)
  {
    RepositoryApplicationScanConfigurationRequestXO request = new RepositoryApplicationScanConfigurationRequestXO();
    request.applicationPublicId = "acme-app";
    request.stageTypeId = "build";
    request.scanTriggerRegexes = triggers;
    request.evaluationDelay = delay;
    return request;
  }

  /**
   * Expects the call to throw WebApplicationException and compares the status of the response it
   * carries.
   */
  private static void assertStatus(final int status, final Executable call) {
    assertEquals(status, assertThrows(WebApplicationException.class, call).getResponse().getStatus());
  }
}
