/*
 * Tests the rules behind analyses. The analyzer must refuse a thirteenth pending request.
 * ScanSubmitter must post each scan and surface a server refusal as HttpResponseException that
 * carries the body text. The asset finder must copy only an exact version folder, or the latest
 * version of a component. AnonymousBlocker must throw for anonymous or unauthenticated subjects
 * and let a logged-in user through.
 */
package com.telralix.nexus.ahc.internal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.common.util.concurrent.Uninterruptibles;
import com.telralix.nexus.ahc.AhcTestHost;
import com.telralix.nexus.ahc.internal.ahc.AhcApplicationAnalysisRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.security.SecurityHelper;
import org.sonatype.nexus.security.anonymous.AnonymousManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules behind the analyses: the pool limit, the submission errors, the asset copies and the anonymous block.
 */
class AnalysisRulesTest
{
  private final AhcTestHost host = new AhcTestHost();

  AnalysisRulesTest() throws Exception {
  }

  @AfterEach
  void close() throws Exception {
    host.close();
  }

  @Test
  void theThirteenthPendingAnalysisIsRefused() throws Exception {
    // Every submitted request opens its content through a supplier that waits on this latch, so no
    // analysis can finish and all stay pending until it is released.
    CountDownLatch release = new CountDownLatch(1);
    AhcApplicationAnalysisRequest blocked = new AhcApplicationAnalysisRequest("app.jar", () -> {
      Uninterruptibles.awaitUninterruptibly(release);
      return new ByteArrayInputStream(AhcTestHost.sampleJar("1.0"));
    }, "admin@example.org", "pw", null, null);
    try {
      // The twelve pending analyses are expected to be accepted; the thirteenth must be refused
      // with a message naming the pending limit.
      for (int i = 0; i < 12; i++) {
        host.ahcAnalyzer.analyzeApplication(blocked);
      }
      IllegalStateException refused =
          assertThrows(IllegalStateException.class, () -> host.ahcAnalyzer.analyzeApplication(blocked));
      assertTrue(refused.getMessage().contains("maximum number of pending"));
    }
    finally {
      // Released in finally so the blocked workers end even when an assertion fails.
      release.countDown();
    }
  }

  @Test
  void submissionsGetAFreshClientAndRefusalsCarryTheBody() throws Exception {
    // The client factory is passed as a method reference so a client can be made per submission;
    // both submits of the same scan must reach the server.
    ScanSubmitter submitter =
        new ScanSubmitter(host.ahcServer.url().toString(), HttpClients::createDefault, new NodeAccess());
    File jar = Files.write(Files.createTempFile("app", ".jar"), AhcTestHost.sampleJar("1.0")).toFile();
    // Builds a scan file from the sample jar with the label "label" and no proprietary packages.
    File scan = host.scanFactory.scan(jar, "app.jar", "label", null, List.of());
    submitter.submit(scan, "a@example.org");
    submitter.submit(scan, "a@example.org");
    assertEquals(2, host.ahcServer.received().size());

    // A plain-text file is not a valid scan, so the stub answers 400 and the exception message
    // carries its "Unreadable scan" text.
    File notAScan = Files.writeString(Files.createTempFile("scan", ".xml.gz"), "plain text").toFile();
    HttpResponseException refused =
        assertThrows(HttpResponseException.class, () -> submitter.submit(notAScan, "a@example.org"));
    assertEquals(400, refused.getStatusCode());
    assertTrue(refused.getMessage().contains("Unreadable scan"));
  }

  @Test
  void copiesTakeOnlyTheVersionFolderAndFallBackToTheDefaultAdapter() throws Exception {
    // 1.2, 1.20 and 1.2.1 all begin with "1.2"; copying the folder com/acme/app/1.2 must yield
    // only that version's jar and pom.
    for (String version : List.of("1.2", "1.20", "1.2.1")) {
      host.storeVersion(version, false);
    }
    File folder = Files.createTempDirectory("copy").toFile();
    host.assetFinder.copyAssetsToFolder(host.repository, "com/acme/app/1.2", folder, Pattern.compile(".*"));
    assertEquals(List.of("app-1.2.jar", "app-1.2.pom"), files(folder));

    // An npm repository: copyLatestAssetsToFolder is expected to pick version 2.0 and to keep the
    // repository path layout under the target folder.
    Repository npm = host.repository("npm-hosted", "npm");
    for (String version : List.of("1.0", "2.0")) {
      AhcTestHost.store(npm, AhcTestHost.component(npm, "acme", "app", version), "/acme/app/" + version + "/app.tgz",
          AhcTestHost.bytes(version), Map.of());
    }
    File npmFolder = Files.createTempDirectory("copy").toFile();
    host.assetFinder.copyLatestAssetsToFolder(npm, "acme/app", npmFolder, Pattern.compile(".*"));
    assertEquals(List.of("app.tgz"), files(npmFolder));
    assertTrue(new File(npmFolder, "acme/app/2.0/app.tgz").isFile());
  }

  @Test
  void anonymousSubjectsAreBlocked() {
    AnonymousBlocker blocker = new AnonymousBlocker(new SecurityHelper(), new AnonymousManager("guest"));
    // Each of three subjects must be refused: an "anonymous" principal, a subject with no
    // principal that is not authenticated, and "guest", the user id given to the AnonymousManager.
    for (Subject subject : List.of(subject("anonymous", "anonymous", true), subject(null, null, false),
        subject("guest", "users", true))) {
      ThreadContext.bind(subject);
      assertThrows(UnauthenticatedException.class, blocker::blockAnonymous);
    }
    // A logged-in admin passes without an exception.
    AhcTestHost.login("admin");
    blocker.blockAnonymous();
  }

  private static Subject subject(final String principal, final String realm, final boolean authenticated) {
    // Builds the subject on the host's SECURITY manager, with principals only when a name is
    // given.
    Subject.Builder builder = new Subject.Builder(AhcTestHost.SECURITY).authenticated(authenticated);
    if (principal != null) {
      builder.principals(new SimplePrincipalCollection(principal, realm));
    }
    return builder.buildSubject();
  }

  /**
   * Walks the folder recursively and collects bare file names; sort(null) uses natural order, so
   * the result does not depend on walk order.
   */
  private static List<String> files(final File folder) throws Exception {
    List<String> names = new ArrayList<>();
    try (Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
      walk.filter(Files::isRegularFile).forEach(path -> names.add(path.getFileName().toString()));
    }
    names.sort(null);
    return names;
  }
}
