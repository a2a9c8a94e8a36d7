/*
 * Serves the repository application scan API. Every operation first resolves the repository from
 * the first segment of a "repository/path" key and answers 404 if it is unknown, then validates
 * ids and regexes with 400 answers before touching anything. scan fills a temporary folder through
 * the asset finder and runs an IQ analysis on it synchronously. configure, getByRepositoryName and
 * deleteConfiguration read and write the scan store keyed by repository id, namespace and name.
 * Path segments before the last become a dotted namespace, and listings turn them back into
 * slashes.
 */
package com.telralix.nexus.ahc.internal.iq.component;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanStore;
import com.telralix.nexus.ahc.internal.AssetFinder;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.rest.WebApplicationMessageException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Scans the newest version of a component now and keeps the scan configurations of components. Its keys are a
 * repository name followed by the component's path, e.g. "maven-releases/com/acme/app".
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
public class RepositoryApplicationScanService
    extends ComponentSupport
{
  private final RepositoryManager repositoryManager;

  private final AssetFinder assetFinder;

  private final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer;

  /**
   * Holds at most one configuration per repository id, namespace and name, which is why configure
   * and deleteConfiguration look up that triple before writing.
   */
  private final ComponentApplicationScanStore componentApplicationScanStore;

  @Autowired
  public RepositoryApplicationScanService(
      final RepositoryManager repositoryManager,
      final AssetFinder assetFinder,
      final RepositoryApplicationAnalyzer repositoryApplicationAnalyzer,
      final ComponentApplicationScanStore componentApplicationScanStore)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.assetFinder = checkNotNull(assetFinder);
    this.repositoryApplicationAnalyzer = checkNotNull(repositoryApplicationAnalyzer);
    this.componentApplicationScanStore = checkNotNull(componentApplicationScanStore);
  }

  /**
   * Checks run in the order repository, ids, regex, so an unknown repository answers 404 even when
   * the ids are blank. Unlike configure, the path here need not name both a namespace and a name.
   */
  public Response scan(final String repositoryAndPath, final RepositoryApplicationScanRequestXO request) {
    Repository repository = getRepository(repositoryAndPath);
    checkIds(request.applicationPublicId, request.stageTypeId);
    // A blank scanTargetRegex becomes ".*", and an invalid one answers 400 before any folder is
    // created.
    Pattern filenameFilter = compile(request.scanTargetRegex);
    // Starts null so the finally block still works when creating the folder fails, because
    // deleteQuietly ignores a null file.
    File folder = null;
    try {
      folder = Files.createTempDirectory("repository-application-scan-").toFile();
      // For "maven-releases/com/acme/app" the asset finder gets the path "com/acme/app" together
      // with the compiled filter.
      assetFinder.copyLatestAssetsToFolder(repository, getPath(repositoryAndPath), folder, filenameFilter);
      // The analysis runs on the calling thread and its receipt supplies the scan id. The folder's
      // name becomes the analysed application's file name.
      ScanReceipt scanReceipt = repositoryApplicationAnalyzer.runAnalysis(
          new RepositoryApplicationAnalysisRequest(folder, request.applicationPublicId, request.stageTypeId));
      // Answers 200 with a JSON object whose only key is scanId.
      return Response.ok(Collections.singletonMap("scanId", scanReceipt.getScanId()), MediaType.APPLICATION_JSON)
          .build();
    }
    catch (IOException e) {
      // An IOException raised in the try block, such as a failure to create the temporary folder,
      // becomes a 500 carrying the exception's message.
      throw new WebApplicationMessageException(Status.INTERNAL_SERVER_ERROR, e.getMessage(),
          MediaType.APPLICATION_JSON);
    }
    finally {
      // Runs on success and on every exception, so the folder never outlives the request. Anything
      // that reads it has to do so before runAnalysis returns.
      FileUtils.deleteQuietly(folder);
    }
  }

  /**
   * Every check comes before any write: unknown repository gives 404, then a path without both
   * namespace and name gives 400, then blank ids give 400, then any invalid target or trigger
   * regex gives 400.
   */
  public Response configure(
      final String repositoryAndPath,
      final RepositoryApplicationScanConfigurationRequestXO request)
  {
    Repository repository = getRepository(repositoryAndPath);
    Pair<String, String> namespaceAndName = getNamespaceAndName(repositoryAndPath);
    checkIds(request.applicationPublicId, request.stageTypeId);
    compile(request.scanTargetRegex);
    if (request.scanTriggerRegexes != null) {
      // This only validates each trigger regex, and the list is stored as sent. Blank or null
      // entries pass because getFilenameFilter treats them as ".*".
      request.scanTriggerRegexes.forEach(this::compile);
    }

    Optional<ComponentApplicationScan> existing = componentApplicationScanStore.findByRepositoryIdAndNamespaceAndName(
        repository.getConfiguration().getRepositoryId(), namespaceAndName.getLeft(), namespaceAndName.getRight());
    if (existing.isPresent()) {
      // Replaces every configurable field with the request's values, nulls included. It carries
      // over lastScanId and componentLastEvaluatedVersion from the stored row, so reconfiguring
      // keeps them.
      componentApplicationScanStore.updateByRepositoryIdAndNamespaceAndName(
          existing.get().getLastScanId(), request.applicationPublicId, request.stageTypeId,
          repository.getConfiguration().getRepositoryId(), namespaceAndName.getLeft(), namespaceAndName.getRight(),
          existing.get().getComponentLastEvaluatedVersion(), request.scanTargetRegex, request.scanTriggerRegexes,
          request.evaluationDelay);
    }
    else {
      // A new configuration starts with no last scan id and no last evaluated version.
      componentApplicationScanStore.saveComponentApplicationScan(
          null, request.applicationPublicId, request.stageTypeId,
          repository.getConfiguration().getRepositoryId(), namespaceAndName.getLeft(), namespaceAndName.getRight(),
          null, request.scanTargetRegex, request.scanTriggerRegexes, request.evaluationDelay);
    }
    return Response.noContent().build();
  }

  /**
   * Expects a bare repository name; anything after a first slash is ignored, because only the part
   * before it is used.
   */
  public Response getByRepositoryName(final String repositoryName) {
    Repository repository = getRepository(repositoryName);
    List<RepositoryApplicationScanConfigurationXO> configurations = new ArrayList<>();
    for (ComponentApplicationScan scan : componentApplicationScanStore.findByRepositoryId(
        repository.getConfiguration().getRepositoryId())) {
      RepositoryApplicationScanConfigurationXO xo = new RepositoryApplicationScanConfigurationXO();
      // Rebuilds the path that getNamespaceAndNameFromNormalizedPath reads. Namespace "com.acme"
      // and name "app" give "com/acme/app", while a blank namespace gives just the name.
      xo.path = StringUtils.isBlank(scan.getNamespace()) ? scan.getName()
          : scan.getNamespace().replace('.', '/') + "/" + scan.getName();
      xo.applicationPublicId = scan.getApplicationPublicId();
      xo.stageTypeId = scan.getStageTypeId();
      xo.scanTargetRegex = scan.getScanTargetRegex();
      xo.scanTriggerRegexes = scan.getScanTriggerRegexes();
      xo.evaluationDelay = scan.getEvaluationDelay();
      xo.lastScanId = scan.getLastScanId();
      xo.componentLastEvaluatedVersion = scan.getComponentLastEvaluatedVersion();
      configurations.add(xo);
    }
    // The list is empty when the repository has no configurations.
    return Response.ok(configurations, MediaType.APPLICATION_JSON).build();
  }

  public Response deleteConfiguration(final String repositoryAndPath) {
    Repository repository = getRepository(repositoryAndPath);
    Pair<String, String> namespaceAndName = getNamespaceAndName(repositoryAndPath);
    // Looks the configuration up first so that a missing one answers 404 naming the normalized
    // key, e.g. "No scan configuration for maven-releases/com/acme/app".
    if (!componentApplicationScanStore.findByRepositoryIdAndNamespaceAndName(
        repository.getConfiguration().getRepositoryId(), namespaceAndName.getLeft(), namespaceAndName.getRight())
        .isPresent()) {
      throw new WebApplicationMessageException(Status.NOT_FOUND,
          "No scan configuration for " + normalizePath(repositoryAndPath), MediaType.APPLICATION_JSON);
    }
    componentApplicationScanStore.deleteByRepositoryIdAndNamespaceAndName(
        repository.getConfiguration().getRepositoryId(), namespaceAndName.getLeft(), namespaceAndName.getRight());
    return Response.noContent().build();
  }

  /**
   * Strips leading and trailing slashes: "/com/acme/app/" gives "com/acme/app".
   */
  public static String normalizePath(final String path) {
    return StringUtils.strip(path, "/");
  }

  /**
   * The last segment is the name, the ones before it joined with dots the namespace: "com/acme/app" gives
   * ("com.acme", "app"). A missing side is null.
   */
  public static Pair<String, String> getNamespaceAndNameFromNormalizedPath(final String path) {
    // Null becomes empty, and empty segments from doubled slashes are dropped, so "com//acme/app"
    // still gives ("com.acme", "app").
    List<String> segments = Arrays.stream(StringUtils.defaultString(path).split("/"))
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toList());
    String name = segments.isEmpty() ? null : segments.get(segments.size() - 1);
    // One segment, such as "app", gives (null, "app"), and no segments give (null, null).
    String namespace = segments.size() < 2 ? null : String.join(".", segments.subList(0, segments.size() - 1));
    return Pair.of(namespace, name);
  }

  /**
   * A missing regex matches every file name.
   */
  public static Pattern getFilenameFilter(final String scanTargetRegex) {
    // A whitespace-only regex also counts as missing. An invalid regex throws
    // PatternSyntaxException to the caller.
    return Pattern.compile(StringUtils.isBlank(scanTargetRegex) ? ".*" : scanTargetRegex);
  }

  private Repository getRepository(final String repositoryAndPath) {
    // For "/maven-releases/com/acme/app/" this is "maven-releases". With no slash the whole key is
    // the name, which is how getByRepositoryName passes a bare name.
    String repositoryName = StringUtils.substringBefore(normalizePath(repositoryAndPath), "/");
    Repository repository = repositoryManager.get(repositoryName);
    if (repository == null) {
      throw new WebApplicationMessageException(Status.NOT_FOUND, "Repository not found: " + repositoryName,
          MediaType.APPLICATION_JSON);
    }
    return repository;
  }

  private static String getPath(final String repositoryAndPath) {
    // The first strip trims the whole key, substringAfter drops the repository segment, and the
    // second strip removes slashes left after it. So "maven-releases//com/acme/app" gives
    // "com/acme/app", and a key with no slash gives "".
    return normalizePath(StringUtils.substringAfter(normalizePath(repositoryAndPath), "/"));
  }

  private static Pair<String, String> getNamespaceAndName(final String repositoryAndPath) {
    Pair<String, String> namespaceAndName = getNamespaceAndNameFromNormalizedPath(getPath(repositoryAndPath));
    // Both parts are required, so at least two segments must follow the repository;
    // "maven-releases/app" answers 400.
    if (namespaceAndName.getLeft() == null || namespaceAndName.getRight() == null) {
      throw new WebApplicationMessageException(Status.BAD_REQUEST,
          "The path must name a component's namespace and name", MediaType.APPLICATION_JSON);
    }
    return namespaceAndName;
  }

  private static void checkIds(final String applicationPublicId, final String stageTypeId) {
    // Whitespace-only ids count as missing.
    if (StringUtils.isBlank(applicationPublicId) || StringUtils.isBlank(stageTypeId)) {
      throw new WebApplicationMessageException(Status.BAD_REQUEST,
          "applicationPublicId and stageTypeId are required", MediaType.APPLICATION_JSON);
    }
  }

  /**
   * Wraps getFilenameFilter so that a bad regex becomes a 400 carrying the pattern's error
   * description.
   */
  private Pattern compile(final String regex) {
    try {
      return getFilenameFilter(regex);
    }
    catch (PatternSyntaxException e) {
      throw new WebApplicationMessageException(Status.BAD_REQUEST, "Invalid regex: " + e.getDescription(),
          MediaType.APPLICATION_JSON);
    }
  }
}
