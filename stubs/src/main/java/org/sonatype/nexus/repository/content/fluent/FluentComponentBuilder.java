// Stand-in for the repository-manager core: finds or creates a component of the in-memory content store.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Optional;

public class FluentComponentBuilder
{
  private final ContentStore store;

  private final String name;

  private String namespace = "";

  private String version = "";

  FluentComponentBuilder(final ContentStore store, final String name) {
    this.store = store;
    this.name = name;
  }

  public FluentComponentBuilder namespace(final String namespace) {
    this.namespace = namespace;
    return this;
  }

  public FluentComponentBuilder version(final String version) {
    this.version = version;
    return this;
  }

  public Optional<FluentComponent> find() {
    synchronized (store) {
      return Optional.ofNullable(store.components.get(ContentStore.componentKey(namespace, name, version)));
    }
  }

  public FluentComponent getOrCreate() {
    synchronized (store) {
      return store.components.computeIfAbsent(ContentStore.componentKey(namespace, name, version),
          key -> new FluentComponent(store, namespace, name, version));
    }
  }
}
