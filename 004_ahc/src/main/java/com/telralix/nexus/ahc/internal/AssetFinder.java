/*
 * Declares how a repository's assets are copied into a local folder for scanning. It also supplies
 * static helpers for the steps around that: building complete component identifiers from
 * coordinates, checking that a set names exactly one component, choosing its highest version and
 * writing a stream to a file under the folder.
 */
package com.telralix.nexus.ahc.internal;

import com.google.common.io.ByteStreams;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.InvalidComponentIdentifierException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.NotFoundException;

import org.sonatype.nexus.common.app.VersionComparator;
import org.sonatype.nexus.repository.BadRequestException;
import org.sonatype.nexus.repository.Repository;

/**
 * Provides scanning by allowing copying of content from repository to disk so it can then be scanned.
 */
public interface AssetFinder
{
  void copyLatestAssetsToFolder(
      Repository repository,
      String groupId,
      File folder,
      Pattern extensionPattern) throws IOException;

  void copyAssetsToFolder(
      Repository repository,
      String version,
      File folder,
      Pattern extensionPattern) throws IOException;

  static ComponentIdentifier toComponentIdentifier(final String format, final Map<String, String> coordinateMap) {
    try {
      ComponentIdentifier componentIdentifier = new ComponentIdentifier(format, coordinateMap);
      // Throws for incomplete coordinates, which the catch turns into null, so callers must drop
      // null results.
      componentIdentifier.ensureComplete();

      return componentIdentifier;
    }
    catch (InvalidComponentIdentifierException e) {
      // incomplete or invalid coordinates are ignored
      return null;
    }
  }

  static void validate(final Set<ComponentIdentifier> componentIdentifiers) {
    // An empty set means not found and is reported as a 404.
    if (componentIdentifiers.isEmpty()) {
      throw new NotFoundException("No versions found.");
    }

    // Replacing every version with * leaves one identifier per distinct component; more than one means the
    // identifiers span several components, which is invalid here.
    Set<ComponentIdentifier> versionlessComponentIdentifiers = componentIdentifiers.stream()
        .map(c -> c.createAlternativeVersion("*"))
        .collect(Collectors.toSet());
    if (versionlessComponentIdentifiers.size() > 1) {
      throw new BadRequestException("The path should specify a single artifact.");
    }
  }

  static ComponentIdentifier getLatestVersion(final Set<ComponentIdentifier> componentIdentifiers) {
    // Picks the highest "version" coordinate using VersionComparator. orElse(null) is reached only
    // for an empty set, which becomes a NotFoundException below.
    ComponentIdentifier latestVersionComponentIdentifier =
        componentIdentifiers.stream().max(
            (c1, c2) -> VersionComparator.INSTANCE.compare(c1.get("version"), c2.get("version")))
            .orElse(null);

    if (latestVersionComponentIdentifier == null) {
      throw new NotFoundException("Could not determine latest artifact version.");
    }

    return latestVersionComponentIdentifier;
  }

  static void copyInputStreamToFolder(final File folder, final String relativePath, final InputStream inputStream)
      throws IOException
  {
    // relativePath keeps its directories under folder, so "a/b/c.jar" becomes folder/a/b/c.jar.
    File srcFile = new File(folder, relativePath);
    // Make sure the parent folder exists
    srcFile.getParentFile().mkdirs();

    // The caller's stream is closed here. An existing file at the path is overwritten, since
    // newOutputStream creates or truncates by default.
    try (InputStream input = inputStream) {
      try (OutputStream out = Files.newOutputStream(srcFile.toPath())) {
        ByteStreams.copy(input, out);
      }
    }
  }
}
