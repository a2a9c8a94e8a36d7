/*
 * Finds the assets stored under a folder path in a repository, filters them by file name, and
 * copies their content into a local folder. Both public methods run the same steps: a paged query
 * through the repository's content facet, an optional step that keeps only the newest component
 * version, a regex filter on file names, and a copy of each asset's stream. Format-specific
 * coordinate adapters are looked up by repository format, and the adapter qualified as "default"
 * is used when a format has no adapter of its own.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.ahc.internal.AssetFinder;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Priority;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.QualifierUtil;
import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.application.scan.AttributesCoordinatesAdapter;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentAssets;
import org.sonatype.nexus.repository.content.fluent.FluentQuery;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@Priority(Integer.MAX_VALUE - 1)
@Order(Integer.MIN_VALUE + 1)
public class DatastoreAssetFinder
    extends ComponentSupport
    implements AssetFinder
{
  /**
   * Number of assets fetched per browse call; every page is loaded, so this sets the query batch
   * size, not a limit on results.
   */
  private static final int PAGE_SIZE = 1000;

  /**
   * Adapters keyed by their bean qualifier; lookups use the repository format name, with the
   * "default" entry as fallback.
   */
  private final Map<String, AttributesCoordinatesAdapter> attributesCoordinatesAdapters;

  @Inject
  public DatastoreAssetFinder(final List<AttributesCoordinatesAdapter> attributesCoordinatesAdaptersList) {
    this.attributesCoordinatesAdapters =
        QualifierUtil.buildQualifierBeanMap(checkNotNull(attributesCoordinatesAdaptersList));
  }

  @Override
  public void copyLatestAssetsToFolder(final Repository repository,
                                       final String path,
                                       final File folder,
                                       final Pattern filenameFilter) throws IOException
  {
    Iterable<FluentAsset> allAssets = findAssetsByPathPrefix(repository, path);
    // The newest version is picked from all assets under the path before the filename filter runs,
    // so a version whose files all fail the filter can still be the one chosen and yield nothing.
    Iterable<FluentAsset> latestVersionAssets = filterLatestVersionAssets(allAssets);
    Iterable<FluentAsset> assetsToScan = filterFilename(latestVersionAssets, filenameFilter);
    copyAssetsToFolder(assetsToScan, folder);
  }

  @Override
  public void copyAssetsToFolder(final Repository repository,
                                 final String path,
                                 final File folder,
                                 final Pattern filenameFilter) throws IOException
  {
    Iterable<FluentAsset> allAssets = findAssetsByPathPrefix(repository, path);
    Iterable<FluentAsset> assetsToScan = filterFilename(allAssets, filenameFilter);
    copyAssetsToFolder(assetsToScan, folder);
  }

  private Iterable<FluentAsset> findAssetsByPathPrefix(final Repository repository, final String path) {
    ContentFacet contentFacet = repository.facet(ContentFacet.class);
    FluentAssets fluentAssets = contentFacet.assets();

    final String filterString = "path like #{filterParams.pathFilter}";
    final Map<String, Object> filterParams = new HashMap<>();
    // SQL LIKE prefix match on whole path segments, with a leading slash added. For example, path
    // "com/acme/app/1.2" matches "/com/acme/app/1.2/app-1.2.jar" but not "/com/acme/app/1.20/...".
    filterParams.put("pathFilter", "/" + path + "/%");

    FluentQuery<FluentAsset> assetFluentQuery = fluentAssets.byFilter(filterString, filterParams);
    Set<FluentAsset> assets = new HashSet<>();

    // The first page is fetched with a null token, and each later page with the previous page's
    // continuation token; the loop ends at the first empty page.
    for (Continuation<FluentAsset> nextPage = assetFluentQuery.browse(PAGE_SIZE, null); !nextPage.isEmpty();
         nextPage = assetFluentQuery.browse(PAGE_SIZE, nextPage.nextContinuationToken())) {
      // Collecting into a HashSet merges assets that appear on more than one page and drops query
      // order.
      assets.addAll(new ArrayList<>(nextPage));
    }

    return assets;
  }

  private Set<FluentAsset> filterLatestVersionAssets(final Iterable<FluentAsset> assets) {
    Map<ComponentIdentifier, Set<FluentAsset>> assetsByComponentIdentifier = new HashMap<>();
    for (FluentAsset asset : assets) {
      ComponentIdentifier componentIdentifier = toComponentIdentifier(asset);
      // Assets for which no component identifier can be built are left out of the grouping.
      if (componentIdentifier != null) {
        String format = asset.repository().getFormat().getValue();
        AttributesCoordinatesAdapter attributesCoordinatesAdapter =
            this.attributesCoordinatesAdapters.getOrDefault(format, this.attributesCoordinatesAdapters.get("default"));
        Map<String, String> artifactCoordinates =
            attributesCoordinatesAdapter.toArtifactCoordinates(componentIdentifier.getCoordinates());
        // Grouping uses an identifier rebuilt from artifact coordinates, so all files of one
        // artifact version land in the same set.
        assetsByComponentIdentifier.computeIfAbsent(AssetFinder.toComponentIdentifier(format, artifactCoordinates),
            key -> new HashSet<>()).add(asset);
      }
    }

    AssetFinder.validate(assetsByComponentIdentifier.keySet());

    ComponentIdentifier latestVersionComponentIdentifier =
        AssetFinder.getLatestVersion(assetsByComponentIdentifier.keySet());
    // Only the assets grouped under the newest identifier are returned.
    return assetsByComponentIdentifier.get(latestVersionComponentIdentifier);
  }

  private Set<FluentAsset> filterFilename(final Iterable<FluentAsset> assets, final Pattern filenameFilter) {
    Set<FluentAsset> result = new HashSet<>();

    for (FluentAsset asset : assets) {
      String path = asset.path();
      // When the path has no slash, lastIndexOf gives -1 and the whole path is the name;
      // "/com/acme/app-1.2.jar" gives "app-1.2.jar".
      String name = path.substring(path.lastIndexOf("/") + 1);
      // matches() needs the whole name to fit the pattern, not just a part of it.
      if (filenameFilter.matcher(name).matches()) {
        result.add(asset);
      }
    }

    return result;
  }

  private ComponentIdentifier toComponentIdentifier(final FluentAsset asset) {
    String format = asset.repository().getFormat().getValue();
    if (format == null) {
      return null;
    }

    // Coordinates are read from the attribute child named after the format, for example the
    // "maven2" child for a maven2 repository.
    Map<String, String> coordinates =
        this.attributesCoordinatesAdapters.getOrDefault(format, this.attributesCoordinatesAdapters.get("default"))
            .toCoordinates(asset.attributes().child(format));

    return AssetFinder.toComponentIdentifier(format, coordinates);
  }

  private void copyAssetsToFolder(final Iterable<FluentAsset> assets, final File directory) throws IOException {
    for (FluentAsset asset : assets) {
      // Each asset's stream is opened here and handed over together with its full path.
      AssetFinder.copyInputStreamToFolder(directory, asset.path(), asset.download().openInputStream());
    }
  }
}
