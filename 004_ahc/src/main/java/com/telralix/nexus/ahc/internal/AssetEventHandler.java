/*
 * Gives asset event handlers shared helpers for matching regexes to asset names, comparing
 * versions, spotting checksum files and parsing Maven repository metadata. When a subclass decides
 * a component should be scanned, maybeSaveComponentApplicationScanSchedule records its coordinates
 * in the schedule store and then asks the scheduler manager to schedule.
 */
package com.telralix.nexus.ahc.internal;

import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanScheduleStore;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.maven.artifact.repository.metadata.Metadata;
import org.apache.maven.artifact.repository.metadata.io.xpp3.MetadataXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.VersionComparator;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.repository.Repository;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Arrays.asList;

/**
 * Support class for handling Asset events.
 */
public abstract class AssetEventHandler
    extends ComponentSupport
    implements EventAware
{
  private static final MetadataXpp3Reader METADATA_READER = new MetadataXpp3Reader();

  protected static final String METADATA_FILENAME = "maven-metadata.xml";

  private static final Set<String> HASH_FILE_EXTENSIONS = new HashSet<>(asList(".md5", ".sha1", ".sha256", ".sha512"));

  private final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore;

  private final RepositoryApplicationScanSchedulerManager repositoryApplicationScanSchedulerManager;

  public AssetEventHandler(
      final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore,
      final RepositoryApplicationScanSchedulerManager repositoryApplicationScanSchedulerManager)
  {
    this.componentApplicationScanScheduleStore = checkNotNull(componentApplicationScanScheduleStore);
    this.repositoryApplicationScanSchedulerManager = checkNotNull(repositoryApplicationScanSchedulerManager);
  }

  /**
   * Used to determine whether non-regex assets follow their respective regex patterns. For example, in the Maven
   * format, repo/path/x.jar, repo/path/x.pom, and repo/path/x.zip are each unique assets and follow their respective
   * regex patterns.
   */
  protected static boolean doesEachRegexMatchAUniqueAsset(final List<String> regexes, final List<String> assets)
  {
    // Works on a copy so that claimed assets can be removed without changing the caller's list.
    List<String> assetsCopy = new ArrayList<>(assets);
    int matched = 0;
    for (String regex : regexes) {
      Pattern pattern = Pattern.compile(regex);

      // On a match, remove the asset from further getting evaluated
      for (int i = 0; i < assetsCopy.size(); i++) {
        String assetName = assetsCopy.get(i);
        if (pattern.matcher(assetName).matches()) {
          matched++;
          // Each regex claims the first unclaimed asset it fully matches, so an asset counts once
          // and regex order matters. Regexes [".*\\.jar", ".*\\.pom"] against [x.jar, x.pom] give
          // 2 matches and true; against [x.jar] alone they give 1 and false.
          assetsCopy.remove(i);
          break;
        }
      }
    }

    // An empty regex list yields 0 == 0, so it returns true for any assets.
    return matched == regexes.size() ? true : false;
  }

  /**
   * Determine whether a version is less than or equal to a specified version.
   */
  public static Boolean isVersionLessThanOrEqualTo(final String version, final String comparisonVersion)
  {
    if (version == null || comparisonVersion == null) {
      // Returns null, not false, when either version is missing, so callers must handle three
      // outcomes.
      return null;
    }

    // Equal versions, such as "1.0" and "1.0", give true.
    return VersionComparator.INSTANCE.compare(version, comparisonVersion) <= 0 ? true : false;
  }

  protected static boolean isHashFile(final String path) {
    // The test is case-sensitive and looks only at the suffix: "a.jar.sha1" is a hash file,
    // "a.jar.SHA1" is not.
    return path != null && HASH_FILE_EXTENSIONS.stream().anyMatch(path::endsWith);
  }

  protected static String getLatestMetadataVersion(final Metadata metadata) {
    // A missing level anywhere in the metadata gives null.
    if (metadata == null || metadata.getVersioning() == null || metadata.getVersioning().getLatest() == null) {
      return null;
    }

    return metadata.getVersioning().getLatest();
  }

  @Nullable
  protected Metadata readMetadata(final InputStream inputStream) throws IOException {
    // The caller's stream is closed here whatever the outcome; the false argument turns off strict
    // parsing.
    try (InputStream input = inputStream) {
      return METADATA_READER.read(input, false);
    }
    catch (XmlPullParserException | EOFException e) {
      log.debug("EventHandler: could not parse XML into Metadata", e);
      return null;
    }
  }

  protected void maybeSaveComponentApplicationScanSchedule(
      final Repository repository,
      final String namespace,
      final String name,
      final String version) {
    // The store receives the repository id, not its name, along with the current time.
    componentApplicationScanScheduleStore.maybeSaveComponentApplicationScanSchedule(
        repository.getConfiguration().getRepositoryId(),
        namespace,
        name,
        version,
        new Date(),
        null);

    log.info("Scan scheduled for {} {}:{}:{}", repository.getName(), namespace, name, version);

    // Called unconditionally after the store call.
    repositoryApplicationScanSchedulerManager.maybeSchedule();
  }
}
