/*
 * Carries out one scheduled component scan from start to finish when called. It finds the
 * repository by the schedule's repository id and loads the scan configuration by repository id,
 * namespace and name. It skips the schedule when the version check against the last evaluated
 * version returns TRUE. Otherwise it copies the component's matching assets into a fresh temporary
 * directory and runs a blocking analysis through RepositoryApplicationAnalyzer. It then records
 * the scan id and version on the configuration, and only after that deletes the schedule. Any
 * exception is logged and swallowed, and a created temporary directory is always removed.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.google.common.collect.Streams;
import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanSchedule;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanScheduleStore;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanStore;
import com.telralix.nexus.ahc.internal.AssetEventHandler;
import com.telralix.nexus.ahc.internal.AssetFinder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Each instance handles the single schedule supplied at construction, and call() always returns
 * null, so its Void result carries no information.
 */
public class RepositoryApplicationScanProcessor
    extends ComponentSupport
    implements Callable<Void>
{
  private final ComponentApplicationScanStore componentApplicationScanStore;

  private final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore;

  /**
   * The schedule entry this processor acts on; every lookup, path and deletion below is keyed from
   * it.
   */
  private final ComponentApplicationScanSchedule componentApplicationScanSchedule;

  private final RepositoryManager repositoryManager;

  private final AssetFinder assetFinder;

  private final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer;

  public RepositoryApplicationScanProcessor(
      final ComponentApplicationScanStore componentApplicationScanStore,
      final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore,
      final RepositoryManager repositoryManager,
      final AssetFinder assetFinder,
      final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer,
      final ComponentApplicationScanSchedule componentApplicationScanSchedule)
  {
    this.componentApplicationScanStore = checkNotNull(componentApplicationScanStore);
    this.componentApplicationScanScheduleStore = checkNotNull(componentApplicationScanScheduleStore);
    this.componentApplicationScanSchedule = checkNotNull(componentApplicationScanSchedule);
    this.repositoryManager = checkNotNull(repositoryManager);
    this.assetFinder = checkNotNull(assetFinder);
    this.repositoryApplicationAnalyzer = checkNotNull(repositoryApplicationAnalyzer);
  }

  @Override
  public Void call() {
    // Declared outside the try so the finally block can reach it; it stays null when processing
    // stops before the directory is created, which makes the cleanup a no-op.
    Path tempDirectory = null;
    try {
      // The schedule stores a repository id, so every repository is streamed and its configuration
      // id compared; the first match wins.
      Repository repository = Streams.stream(repositoryManager.browse())
          .filter(r -> r.getConfiguration().getRepositoryId()
              .equals(componentApplicationScanSchedule.getRepositoryId()))
          .findFirst()
          .orElse(null);

      // Returning here leaves the schedule row stored, because deleteSchedule is never reached.
      if (repository == null) {
        log.debug("Processor: repository with id {} no longer exists",
            componentApplicationScanSchedule.getRepositoryId());
        return null;
      }

      log.debug("Processor: handling request to scan {} {}:{}:{}", repository.getName(),
          componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
          componentApplicationScanSchedule.getVersion());

      ComponentApplicationScan scanConfiguration = componentApplicationScanStore.findByRepositoryIdAndNamespaceAndName(
          componentApplicationScanSchedule.getRepositoryId(),
          componentApplicationScanSchedule.getNamespace(),
          componentApplicationScanSchedule.getName()
      ).orElse(null);

      // As with a missing repository, the schedule is not deleted on this path.
      if (scanConfiguration == null) {
        log.debug("Processor: scan configuration for {} {}:{} no longer exists", repository.getName(),
            componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName());
        return null;
      }

      // The result is compared by reference with Boolean.TRUE, so a null result cannot throw and
      // falls through to a scan.
      if (AssetEventHandler.isVersionLessThanOrEqualTo(componentApplicationScanSchedule.getVersion(),
          scanConfiguration.getComponentLastEvaluatedVersion()) == Boolean.TRUE) {
        log.debug("Processor: skipping scan for {} {}:{}:{}, since version {} was already scanned",
            repository.getName(),
            componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
            componentApplicationScanSchedule.getVersion(), scanConfiguration.getComponentLastEvaluatedVersion());
        return null;
      }

      // The directory is created only after all the early exits, so skipped schedules leave
      // nothing on disk.
      tempDirectory = Files.createTempDirectory("repository-application-scan-");

      log.debug("Processor: initiating scan for {} {}:{}:{}", repository.getName(),
          componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
          componentApplicationScanSchedule.getVersion());

      ScanReceipt scanReceipt = runAnalysis(repository, scanConfiguration, tempDirectory);

      log.debug("Processor: finished scan for {} {}:{}:{}", repository.getName(),
          componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
          componentApplicationScanSchedule.getVersion());

      // This line runs only if the analysis returned without throwing; the schedule's version
      // becomes the configuration's last evaluated version, which the check above compares against
      // on later runs.
      updateScanConfiguration(scanReceipt.getScanId(), scanConfiguration);

      log.debug("Processor: updated scan configuration for {} {}:{} to latest version {}", repository.getName(),
          componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
          componentApplicationScanSchedule.getVersion());

      // The schedule is deleted last, so a failure in the analysis or in the configuration update
      // leaves it stored for the scheduler task's age-based cleanup.
      deleteSchedule();

      log.debug("Processor: deleted scan configuration schedule for {} {}:{}:{}", repository.getName(),
          componentApplicationScanSchedule.getNamespace(), componentApplicationScanSchedule.getName(),
          componentApplicationScanSchedule.getVersion());
    }
    catch (Exception e) {
      // Catching everything lets the pool thread end normally; the schedule remains unless
      // deleteSchedule already ran.
      log.error(e.getMessage(), e);
    }
    finally {
      // clean up the temp directory
      if (tempDirectory != null) {
        // deleteQuietly removes the copied assets recursively and ignores failures, so cleanup
        // cannot raise a new exception here.
        FileUtils.deleteQuietly(tempDirectory.toFile());
      }
    }
    return null;
  }

  /**
   * Copies every asset under the component's path that passes the scan-target filter, then
   * analyzes the whole directory as one application with the configuration's public id and stage
   * type id.
   */
  private ScanReceipt runAnalysis(
      final Repository repository,
      final ComponentApplicationScan scanConfiguration,
      final Path tempDirectory) throws IOException
  {
    String path = toPath(componentApplicationScanSchedule.getNamespace(),
        componentApplicationScanSchedule.getName(),
        componentApplicationScanSchedule.getVersion());

    assetFinder.copyAssetsToFolder(repository, path, tempDirectory.toFile(),
        RepositoryApplicationScanService.getFilenameFilter(scanConfiguration.getScanTargetRegex()));

    RepositoryApplicationAnalysisRequest repositoryApplicationAnalysisRequest =
        new RepositoryApplicationAnalysisRequest(tempDirectory.toFile(),
            scanConfiguration.getApplicationPublicId(),
            scanConfiguration.getStageTypeId());

    return repositoryApplicationAnalyzer.runAnalysis(repositoryApplicationAnalysisRequest);
  }

  /**
   * Rewrites the stored configuration with its own values, except for the scan id from this run's
   * receipt and the version from this schedule.
   */
  private void updateScanConfiguration(String scanId, ComponentApplicationScan scanConfiguration) {
    componentApplicationScanStore.updateByRepositoryIdAndNamespaceAndName(
        scanId,
        scanConfiguration.getApplicationPublicId(),
        scanConfiguration.getStageTypeId(),
        scanConfiguration.getRepositoryId(),
        scanConfiguration.getNamespace(),
        scanConfiguration.getName(),
        componentApplicationScanSchedule.getVersion(),
        scanConfiguration.getScanTargetRegex(),
        scanConfiguration.getScanTriggerRegexes(),
        scanConfiguration.getEvaluationDelay());
  }

  /**
   * Removes only the row for this exact repository id, namespace, name and version; other pending
   * versions of the same component stay stored.
   */
  private void deleteSchedule() {
    componentApplicationScanScheduleStore.deleteByRepositoryIdAndNamespaceAndNameAndVersion(
        componentApplicationScanSchedule.getRepositoryId(),
        componentApplicationScanSchedule.getNamespace(),
        componentApplicationScanSchedule.getName(),
        componentApplicationScanSchedule.getVersion());
  }

  /**
   * Builds a slash-separated path in which a non-blank namespace has its dots turned into slashes.
   * For example, namespace "org.example", name "lib" and version "1.0" give "org/example/lib/1.0",
   * and a blank namespace gives "lib/1.0".
   */
  private static String toPath(String namespace, String name, String version) {
    List<String> parts = new ArrayList<>();
    if (StringUtils.isNotBlank(namespace)) {
      parts.add(namespace.replace(".", "/"));
    }
    parts.add(name);
    parts.add(version);

    return String.join("/", parts);
  }
}
