/*
 * Checks the static rules the scan jobs rest on, without a host: trigger regexes against asset
 * names, version order and hash-file detection, path splitting and filename filters, the
 * latest-version choice, report password hashing, splitting proprietary packages and the scanner's
 * logger levels. Each case calls a static method or a small constructor directly and compares the
 * result with hand-worked values.
 */
package com.telralix.nexus.ahc.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.NotFoundException;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanService;
import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.log.LoggerLevel;
import org.sonatype.nexus.repository.BadRequestException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the jobs rest on: trigger regexes, version order, paths, the latest-version choice, passwords,
 * proprietary packages and logger levels.
 */
class AssetRulesTest
{
  @Test
  void eachTriggerRegexNeedsAnAssetOfItsOwn() {
    List<String> assets = List.of("app-1.0.jar", "app-1.0.pom", "app-1.0.zip");
    // Each regex needs an asset of its own: jar and pom pass, an empty list passes, and two jar
    // regexes fail because there is only one jar.
    assertTrue(AssetEventHandler.doesEachRegexMatchAUniqueAsset(List.of(".*\\.jar", ".*\\.pom"), assets));
    assertTrue(AssetEventHandler.doesEachRegexMatchAUniqueAsset(List.of(), assets));
    assertFalse(AssetEventHandler.doesEachRegexMatchAUniqueAsset(List.of(".*\\.jar", ".*\\.jar"), assets));
    // Order matters: ".*" first against app.jar and x is expected to fail, the reverse order to
    // pass, consistent with each regex taking the first unclaimed asset it matches.
    assertFalse(AssetEventHandler.doesEachRegexMatchAUniqueAsset(List.of(".*", ".*\\.jar"), List.of("app.jar", "x")));
    assertTrue(AssetEventHandler.doesEachRegexMatchAUniqueAsset(List.of(".*\\.jar", ".*"), List.of("app.jar", "x")));
  }

  @Test
  void versionsCompareAsMavenVersionsAndHashFilesAreKnown() {
    // Versions compare numerically per segment, so 1.10 > 1.9; with a null second version the
    // result is null, not false.
    assertFalse(AssetEventHandler.isVersionLessThanOrEqualTo("1.10", "1.9"));
    assertTrue(AssetEventHandler.isVersionLessThanOrEqualTo("1.9", "1.10"));
    assertTrue(AssetEventHandler.isVersionLessThanOrEqualTo("1.0", "1.0"));
    assertNull(AssetEventHandler.isVersionLessThanOrEqualTo("1.0", null));
    // .sha1 and .md5 names count as hash files; a plain jar and null do not.
    assertTrue(AssetEventHandler.isHashFile("a/app.jar.sha1"));
    assertTrue(AssetEventHandler.isHashFile("a/app.jar.md5"));
    assertFalse(AssetEventHandler.isHashFile("a/app.jar"));
    assertFalse(AssetEventHandler.isHashFile(null));
  }

  @Test
  void pathsSplitIntoNamespaceAndName() {
    // Leading and trailing slashes are stripped.
    assertEquals("com/acme/app/maven-metadata.xml",
        RepositoryApplicationScanService.normalizePath("/com/acme/app/maven-metadata.xml/"));
    // All segments but the last become the namespace, joined with dots; a single segment gives a
    // null namespace.
    assertEquals(Pair.of("com.acme", "app"),
        RepositoryApplicationScanService.getNamespaceAndNameFromNormalizedPath("com/acme/app"));
    assertEquals(Pair.of("acme", "app"), RepositoryApplicationScanService.getNamespaceAndNameFromNormalizedPath("acme/app"));
    assertEquals(Pair.of(null, "app"), RepositoryApplicationScanService.getNamespaceAndNameFromNormalizedPath("app"));
    // A null filter matches any name; a given filter must match the whole file name.
    assertTrue(RepositoryApplicationScanService.getFilenameFilter(null).matcher("any-1.0.war").matches());
    assertFalse(RepositoryApplicationScanService.getFilenameFilter("app-.*\\.jar").matcher("app-1.0.pom").matches());
  }

  @Test
  void theLatestVersionIsChosenFromOneArtifact() {
    ComponentIdentifier v19 = identifier("app", "1.9");
    ComponentIdentifier v110 = identifier("app", "1.10");
    // No identifiers gives NotFoundException; two artifact ids give BadRequestException; versions
    // of one artifact pass, and the latest is chosen as 1.10, not 1.9.
    assertThrows(NotFoundException.class, () -> AssetFinder.validate(Set.of()));
    assertThrows(BadRequestException.class, () -> AssetFinder.validate(Set.of(v19, identifier("lib", "1.0"))));
    AssetFinder.validate(Set.of(v19, v110));
    assertEquals(v110, AssetFinder.getLatestVersion(Set.of(v19, v110)));
    // maven2 coordinates without a version give null.
    assertNull(AssetFinder.toComponentIdentifier("maven2", Map.of("groupId", "g", "artifactId", "a")));
  }

  @Test
  void reportPasswordsAreApacheMd5CryptedAndPackagesSplit() {
    // MD5Crypt.apacheCrypt yields an "$apr1$" hash; rehashing with commons-codec apr1Crypt, using
    // that hash as the salt, must reproduce it. A null password gives null.
    String crypted = MD5Crypt.apacheCrypt("s3cret");
    assertTrue(crypted.startsWith("$apr1$"));
    assertEquals(crypted, Md5Crypt.apr1Crypt("s3cret", crypted));
    assertNull(MD5Crypt.apacheCrypt(null));

    // Packages are split on commas and trimmed, and blanks are dropped: " a, ,b " gives [a, b];
    // null gives an empty list.
    assertEquals(List.of("a", "b"), new ApplicationAnalysisRequest(null, null, "f", "p", null, " a, ,b ")
        .getProprietaryPackages());
    assertEquals(List.of(), new ApplicationAnalysisRequest(null, null, "f", "p", null, null).getProprietaryPackages());
  }

  @Test
  void theScannerLogsOnlyWarnings() {
    List<String> calls = new ArrayList<>();
    // The customizer is handed a setter taking a logger name and level; exactly two calls are
    // expected in this order: the plugin's own package at the default level, and the scanner
    // package at WARN.
    new LogConfigurationCustomizerImpl().customize((name, level) -> calls.add(name + " " + level));
    assertEquals(List.of("com.telralix.nexus.ahc " + LoggerLevel.DEFAULT, "com.telralix.insight.scan WARN"), calls);
  }

  /**
   * A maven2 identifier in group com.acme for the given artifact and version.
   */
  private static ComponentIdentifier identifier(final String artifactId, final String version) {
    return new ComponentIdentifier("maven2", Map.of("groupId", "com.acme", "artifactId", artifactId, "version",
        version));
  }
}
