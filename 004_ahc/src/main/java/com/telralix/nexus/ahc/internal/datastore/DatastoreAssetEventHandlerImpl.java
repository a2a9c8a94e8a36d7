/*
 * Reacts to asset created and updated events in maven2 repositories by deciding whether to
 * schedule an application scan for a component version. Each event is screened first: the asset
 * must be present, it must not be a hash file, and its repository must exist and have the maven2
 * format. A maven-metadata.xml asset without a component then takes the metadata path, and any
 * other asset attached to a component takes the component path. Both paths end in maybeSchedule,
 * which skips versions that are already evaluated or already scheduled before delegating to the
 * base class.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScan;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanScheduleStore;
import com.telralix.nexus.ahc.componentapplicationscan.ComponentApplicationScanStore;
import com.telralix.nexus.ahc.internal.AssetEventHandler;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanSchedulerManager;
import com.telralix.nexus.ahc.internal.iq.component.RepositoryApplicationScanService;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.artifact.repository.metadata.Metadata;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.common.entity.EntityId;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.event.asset.AssetCreatedEvent;
import org.sonatype.nexus.repository.content.event.asset.AssetEvent;
import org.sonatype.nexus.repository.content.event.asset.AssetUpdatedEvent;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@FeatureFlag(name = "nexus.app.scan.enabled")
@ConditionalOnProperty(name = "nexus.app.scan.enabled", havingValue = "true")
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class DatastoreAssetEventHandlerImpl
    extends AssetEventHandler
{

  /**
   * Compared against the repository's format value, not its name.
   */
  private static final String MAVEN_2_REPOSITORY_TYPE = "maven2";

  private final ComponentApplicationScanStore componentApplicationScanStore;

  /**
   * Also handed to the superclass; kept here for the lookups in isScheduled.
   */
  private final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore;

  @Inject
  public DatastoreAssetEventHandlerImpl(
      final ComponentApplicationScanStore componentApplicationScanStore,
      final ComponentApplicationScanScheduleStore componentApplicationScanScheduleStore,
      final RepositoryApplicationScanSchedulerManager repositoryApplicationScanSchedulerManager)
  {
    super(componentApplicationScanScheduleStore, repositoryApplicationScanSchedulerManager);
    this.componentApplicationScanStore = checkNotNull(componentApplicationScanStore);

    this.componentApplicationScanScheduleStore = checkNotNull(componentApplicationScanScheduleStore);
  }

  @Subscribe
  public void on(final AssetCreatedEvent event)
  {
    handleAssetEvent(event);
  }

  @Subscribe
  public void on(final AssetUpdatedEvent event)
  {
    handleAssetEvent(event);
  }

  private void handleAssetEvent(final AssetEvent event)
  {
    // Cheap screening (null event or asset, hash files) runs before the repository is resolved.
    if (!isAssetEventValid(event)) return;

    Repository repository = event.getRepository().orElse(null);
    if (repository == null) {
      log.trace("EventHandler: repository not found");
      return;
    }

    if (!MAVEN_2_REPOSITORY_TYPE.equals(repository.getFormat().getValue())) {
      log.trace("EventHandler: repository is not maven2");
      return;
    }

    final Asset asset = event.getAsset();
    final org.sonatype.nexus.repository.content.Component component = asset.component().orElse(null);

    final String normalizedPath = RepositoryApplicationScanService.normalizePath(asset.path());
    boolean isMavenMetadataXml = normalizedPath.endsWith("maven-metadata.xml");
    // Only two pairings proceed: a metadata file with no component, and a non-metadata file with a
    // component. A metadata file attached to a component, or a regular file without one, is logged
    // and ignored.
    if (isMavenMetadataXml && component == null) {
      handleAssetMetadata(asset, repository);
    }
    else if (!isMavenMetadataXml && component != null) {
      handleAssetComponent(component, repository);
    }
    else {
      log.trace("EventHandler: EventAsset is not valid");
    }
  }

  private void handleAssetMetadata(final Asset asset, final Repository repository)
  {
    final EntityId repositoryId = repository.getConfiguration().getRepositoryId();

    final AssetComponent assetComponent = buildAssetComponentFromMetadata(asset.path(), repositoryId);
    if (assetComponent == null) {
      log.trace("EventHandler: namespace or name not found");
      return;
    }

    ComponentApplicationScan scanConfiguration = getScanConfiguration(assetComponent);
    if (scanConfiguration == null) {
      log.trace("EventHandler: component application scan configuration not found");
      return;
    }

    // The metadata path only serves configurations whose regex list is null. An empty list counts
    // as having regexes and stops here.
    List<String> scanTriggerRegexes = scanConfiguration.getScanTriggerRegexes();
    if (scanTriggerRegexes != null) {
      log.trace("EventHandler: there are regexes and asset is MavenMetadataXml");
      return;
    }

    // evaluate for max(metadata.version)
    String latestVersion = getLatestMetadataVersion(readMavenMetadataXml(repository, asset));
    // A null here stops the flow without scheduling. This also covers the case where reading the
    // metadata failed and readMavenMetadataXml passed null along.
    if (latestVersion == null) {
      log.trace("EventHandler: cannot determine latest version from metadata");
      return;
    }

    // The version comes from the metadata's highest version, not from the event's asset path.
    final AssetComponent assetComponentWithVersion =
        new AssetComponent(assetComponent.repositoryId, assetComponent.namespace, assetComponent.name, latestVersion);
    maybeSchedule(repository, assetComponentWithVersion, scanConfiguration);
  }

  private void handleAssetComponent(
      final org.sonatype.nexus.repository.content.Component component,
      final Repository repository)
  {
    final EntityId repositoryId = repository.getConfiguration().getRepositoryId();

    final AssetComponent assetComponent = buildAssetComponent(component, repositoryId);
    if (assetComponent == null) {
      log.trace("EventHandler: namespace or name  or version not found");
      return;
    }

    ComponentApplicationScan scanConfiguration = getScanConfiguration(assetComponent);
    if (scanConfiguration == null) {
      log.trace("EventHandler: component application scan configuration not found");
      return;
    }

    List<String> scanTriggerRegexes = scanConfiguration.getScanTriggerRegexes();
    // Configurations without regexes belong to the metadata path, so component uploads are ignored
    // for them. Otherwise the component's asset file names must satisfy the base class check that
    // each regex matches a distinct asset.
    if (scanTriggerRegexes == null) {
      log.trace("EventHandler: there are no regexes and asset is not MavenMetadataXml");
      return;
    }
    else if (!doesEachRegexMatchAUniqueAsset(scanTriggerRegexes, getAssetNames(repository, component))) {
      log.trace("EventHandler: scan trigger regexes do not match uploaded asset names");
      return;
    }

    maybeSchedule(repository, assetComponent, scanConfiguration);
  }

  private AssetComponent buildAssetComponentFromMetadata(final String assetPath, final EntityId repositoryId)
  {
    String normalizedPath = RepositoryApplicationScanService.normalizePath(assetPath);
    // Drops the final path segment, so "org/example/app/maven-metadata.xml" becomes
    // "org/example/app", and that directory is split into namespace and name.
    String pathWithoutAssetName = normalizedPath.substring(0, normalizedPath.lastIndexOf("/"));

    Pair<String, String> namespaceAndName =
        RepositoryApplicationScanService.getNamespaceAndNameFromNormalizedPath(pathWithoutAssetName);

    if (namespaceAndName.getLeft() == null || namespaceAndName.getRight() == null) {
      return null;
    }

    // Version is left null here; handleAssetMetadata fills it in from the metadata.
    return new AssetComponent(repositoryId, namespaceAndName.getLeft(), namespaceAndName.getRight(), null);
  }

  private AssetComponent buildAssetComponent(
      final org.sonatype.nexus.repository.content.Component component,
      final EntityId repositoryId)
  {
    // All three coordinates are required. Returning null makes the caller log and drop the event.
    if (component.namespace() == null || component.name() == null || component.version() == null) {
      return null;
    }

    return new AssetComponent(repositoryId, component.namespace(), component.name(), component.version());
  }

  private ComponentApplicationScan getScanConfiguration(final AssetComponent assetComponent)
  {
    return componentApplicationScanStore
        .findByRepositoryIdAndNamespaceAndName(assetComponent.repositoryId, assetComponent.namespace,
            assetComponent.name)
        .orElse(null);
  }

  private void maybeSchedule(
      final Repository repository,
      final AssetComponent assetComponent,
      final ComponentApplicationScan scanConfiguration)
  {
    // Only a TRUE result stops scheduling here; any other result lets the flow continue to the
    // duplicate check.
    if (isVersionLessThanOrEqualTo(assetComponent.version, scanConfiguration.getComponentLastEvaluatedVersion()) ==
        Boolean.TRUE) {
      log.trace("EventHandler: version is less than or equal to last evaluated version");
      return;
    }
    // Prevents a second schedule when several events arrive for the same version, for example when
    // more than one asset of one component is uploaded, each firing its own event.
    if (isScheduled(assetComponent.repositoryId, assetComponent.namespace, assetComponent.name, assetComponent.version))
    {
      log.trace("EventHandler: scan already scheduled for version {}", assetComponent.version);
      return;
    }

    maybeSaveComponentApplicationScanSchedule(repository, assetComponent.namespace, assetComponent.name,
        assetComponent.version);
  }

  private boolean isAssetEventValid(final AssetEvent event)
  {
    if (event == null) {
      log.trace("EventHandler: event not found");
      return false;
    }
    if (event.getAsset() == null) {
      log.trace("EventHandler: asset not found");
      return false;
    }

    final Asset asset = event.getAsset();
    String normalizedPath = RepositoryApplicationScanService.normalizePath(asset.path());
    if (isHashFile(normalizedPath)) {
      log.trace("EventHandler: asset is a hash file");
      return false;
    }

    return true;
  }

  private boolean isScheduled(
      final EntityId entityId,
      final String namespace,
      final String name,
      final String version)
  {
    // A null version never counts as scheduled. Both callers pass a non-null version by the time
    // they reach this check.
    if (version != null && componentApplicationScanScheduleStore
        .findByRepositoryIdAndNamespaceAndNameAndVersion(entityId, namespace, name, version)
        .isPresent()) {
      return true;
    }
    return false;
  }

  private Metadata readMavenMetadataXml(final Repository repository, final Asset asset)
  {
    final ContentFacet contentFacet = repository.facet(ContentFacet.class);
    final FluentAsset fluentAsset = contentFacet.assets().with(asset);
    try {
      // readMetadata from the base class parses the stream. On IOException the error is logged and
      // null is returned to the caller instead of propagating.
      return readMetadata(fluentAsset.download().openInputStream());
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      return null;
    }
  }

  /*
   * Collects the file names of the component's assets
   */
  private List<String> getAssetNames(
      final Repository repository,
      final org.sonatype.nexus.repository.content.Component component)
  {
    // Only file names are collected, so the trigger regexes are matched against names like
    // "app-1.0.jar" rather than against full paths.
    List<String> assetNames = new ArrayList<>();
    final ContentFacet contentFacet = repository.facet(ContentFacet.class);
    final FluentComponent fluentComponent = contentFacet.components().with(component);
    fluentComponent.assets().forEach(asset -> assetNames.add(getFileName(asset)));
    return assetNames;
  }

  private String getFileName(final FluentAsset fluentAsset)
  {
    String path = fluentAsset.path();
    // With no slash, lastIndexOf returns -1 and the whole path is returned. For example,
    // "org/ex/app/1.0/app-1.0.jar" gives "app-1.0.jar".
    return path.substring(path.lastIndexOf("/") + 1);
  }

  /**
   * Immutable coordinates of a candidate scan: the repository id, namespace and name used for the
   * configuration lookup, plus a version that is null until the metadata path resolves one.
   */
  private static class AssetComponent
  {
    public final EntityId repositoryId;

    public final String namespace;

    public final String name;

    public final String version;

    public AssetComponent(
        final EntityId repositoryId,
        final String namespace,
        final String name,
        final String version)
    {
      this.repositoryId = repositoryId;
      this.namespace = namespace;
      this.name = name;
      this.version = version;

    }
  }
}
