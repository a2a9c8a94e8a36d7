/*
 * Finds the application archives among a repository component's assets and reports whether a
 * serialized component contains any. containsApplication parses JSON into a ComponentXO.
 * getApplicationsFromComponent then picks the ComponentFinder registered for the component's
 * format, falling back to the "default" one, and takes the assets of the first component it
 * returns. locateApplications keeps only those assets that are Maven artifacts or non-Maven files,
 * have a supported archive extension, and pass the permission checker. locateAsset looks up a
 * single asset by path and applies the same permission check.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.ahc.internal.ApplicationLocator;
import com.telralix.nexus.ahc.internal.ScanFactory;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.shiro.authz.AuthorizationException;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.QualifierUtil;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.coreui.ComponentXO;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.search.ComponentFinder;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class DatastoreApplicationLocator
    extends ComponentSupport
    implements ApplicationLocator
{
  /**
   * Map key of the fallback finder, used when no finder is registered under the component's
   * format.
   */
  private static final String DEFAULT_COMPONENT_FINDER_KEY = "default";

  private final RepositoryManager repositoryManager;

  private final ScanFactory scanFactory;

  private final DatastorePermissionChecker permissionChecker;

  /**
   * Built once in the constructor by QualifierUtil from the injected finder beans and only read
   * afterwards, looked up by format name.
   */
  private final Map<String, ComponentFinder> componentFinders;

  private final ObjectMapper objectMapper;

  @Autowired
  public DatastoreApplicationLocator(
      final RepositoryManager repositoryManager,
      final ScanFactory scanFactory,
      final DatastorePermissionChecker permissionChecker,
      final List<ComponentFinder> componentFindersList,
      final ObjectMapper objectMapper)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.scanFactory = checkNotNull(scanFactory);
    this.permissionChecker = checkNotNull(permissionChecker);
    this.componentFinders = QualifierUtil.buildQualifierBeanMap(checkNotNull(componentFindersList));
    this.objectMapper = checkNotNull(objectMapper);
  }

  @Override
  public boolean containsApplication(final String componentModel)
  {
    // Stays false when the JSON cannot be parsed, because the IOException is logged and not
    // rethrown, so malformed input reads as "no application".
    boolean containsApplication = false;
    try {
      final ComponentXO componentXO = objectMapper.readValue(componentModel, ComponentXO.class);
      final Collection<FluentAsset> assets = getApplicationsFromComponent(componentXO);
      containsApplication = !assets.isEmpty();
    }
    catch (final IOException e) {
      log.error(e.toString());
    }
    return containsApplication;
  }

  public Collection<FluentAsset> getApplicationsFromComponent(final ComponentXO componentXO)
  {
    final Repository repository = repositoryManager.get(componentXO.getRepositoryName());
    final ComponentFinder componentFinder =
        componentFinders.getOrDefault(componentXO.getFormat(), componentFinders.get(DEFAULT_COMPONENT_FINDER_KEY));
    final Stream<FluentComponent> components =
        componentFinder.findComponentsByModel(repository, componentXO.getId(), componentXO.getGroup(),
            componentXO.getName(), componentXO.getVersion());
    // Only the first component found is used; when none matches, an empty list goes through the
    // filter and the result is empty.
    final Collection<FluentAsset> assets =
        components.findFirst().map(FluentComponent::assets).orElse(Collections.emptyList());
    return locateApplications(repository, assets);
  }

  Optional<FluentAsset> locateAsset(final Repository repository, final String assetPath)
  {
    Optional<FluentAsset> asset = repository.facet(ContentFacet.class).assets().path(assetPath).find();
    // An absent asset returns an empty Optional without a permission check, while an existing
    // asset the checker rejects throws instead of being hidden.
    if (asset.isPresent() && !permissionChecker.isAccessPermitted(repository, asset.get())) {
      throw new AuthorizationException();
    }
    return asset;
  }

  Collection<FluentAsset> locateApplications(final Repository repository, final Collection<FluentAsset> assets)
  {
    // Predicate.and short-circuits left to right, so the attribute and extension checks run before
    // the permission lookup for each asset.
    Predicate<FluentAsset> predicate = this::notSomeMavenNonArtifact;
    predicate = predicate.and(this::supportedArchiveType);
    predicate = predicate.and(asset -> permissionChecker.isAccessPermitted(repository, asset));
    return assets.stream().filter(predicate).collect(Collectors.toList());
  }

  private boolean notSomeMavenNonArtifact(final FluentAsset asset)
  {
    // Assets without a maven2 attribute child, such as those of other formats, always pass this
    // filter.
    if (!asset.attributes().contains("maven2")) {
      return true;
    }

    NestedAttributesMap attribs = asset.attributes().child("maven2");

    // A missing classifier defaults to "", which passes both suffix checks. For example, kind
    // ARTIFACT with extension jar and classifier "tests" is kept, classifier "sources" or
    // extension "pom" is dropped, and any kind other than ARTIFACT is dropped.
    Object classifierAttr = attribs.get("classifier", "");

    if ("ARTIFACT".equals(asset.kind()) &&
        !"pom".equals(attribs.get("extension")) &&
        classifierAttr != null &&
        !classifierAttr.toString().endsWith("sources") &&
        !classifierAttr.toString().endsWith("javadoc")) {
      return true;
    }

    return false;
  }

  private boolean supportedArchiveType(final FluentAsset asset)
  {
    Set<String> extensions = scanFactory.getSupportedArchiveTypes();
    // The path is lowercased with the English locale and the dot is prepended, so "/lib/App.WAR"
    // becomes "/lib/app.war" and matches "war", but a name ending in "xwar" does not.
    String name = asset.path().toLowerCase(Locale.ENGLISH);
    return extensions.stream().anyMatch(extension -> name.endsWith("." + extension));
  }
}
