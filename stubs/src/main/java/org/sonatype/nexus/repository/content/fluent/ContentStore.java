// Stand-in for the repository-manager core: the in-memory records of one repository's content (host side).
package org.sonatype.nexus.repository.content.fluent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.facet.ContentFacetStores;

public class ContentStore
{
  final Supplier<Repository> repository;

  final ContentFacetStores stores;

  final Function<Asset, WritePolicy> writePolicy;

  final EventManager eventManager;

  final Map<String, FluentAsset> assets = new TreeMap<>();

  final Map<String, FluentComponent> components = new TreeMap<>();

  public ContentStore(final Supplier<Repository> repository,
                      final ContentFacetStores stores,
                      final Function<Asset, WritePolicy> writePolicy,
                      final EventManager eventManager)
  {
    this.repository = repository;
    this.stores = stores;
    this.writePolicy = writePolicy;
    this.eventManager = eventManager;
  }

  static String componentKey(final String namespace, final String name, final String version) {
    return namespace + '\u0000' + name + '\u0000' + version;
  }

  synchronized List<FluentAsset> assets() {
    return new ArrayList<>(assets.values());
  }

  synchronized List<FluentComponent> components() {
    return new ArrayList<>(components.values());
  }

  void post(final Object event) {
    if (eventManager != null) {
      eventManager.post(event);
    }
  }
}
