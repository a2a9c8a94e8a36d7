// Stand-in for the repository-manager core: fluent access to the assets of a repository.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Map;

import org.sonatype.nexus.common.entity.Continuation;
import org.sonatype.nexus.repository.content.Asset;

public class FluentAssets
{
  private final ContentStore store;

  public FluentAssets(final ContentStore store) {
    this.store = store;
  }

  public FluentAssetBuilder path(final String path) {
    return new FluentAssetBuilder(store, path);
  }

  /**
   * Nexus wraps the given asset without a lookup; this stub looks it up by path and throws when
   * none is stored.
   */
  public FluentAsset with(final Asset asset) {
    return path(asset.path()).find().orElseThrow(() -> new IllegalStateException("Unknown asset " + asset.path()));
  }

  public Continuation<FluentAsset> browse(final int limit, final String continuationToken) {
    return new FluentQuery<>(() -> store.assets(), asset -> true, FluentAsset::path).browse(limit, continuationToken);
  }

  public FluentQuery<FluentAsset> byFilter(final String filter, final Map<String, Object> filterParams) {
    Filter<FluentAsset> predicate = new Filter<>(filter, filterParams, (asset, column) -> {
      switch (column) {
        case "path":
          return asset.path();
        case "kind":
          return asset.kind();
        case "component_id":
          return asset.component;
        case "attributes::text":
          return Filter.text(asset.attributes().backing());
        default:
          throw new IllegalArgumentException("Unknown asset column: " + column);
      }
    });
    return new FluentQuery<>(() -> store.assets(), predicate, FluentAsset::path);
  }
}
