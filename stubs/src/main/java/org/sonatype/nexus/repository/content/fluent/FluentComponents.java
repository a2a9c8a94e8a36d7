// Stand-in for the repository-manager core: fluent access to the components of a repository.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

import org.sonatype.nexus.repository.content.Component;

public class FluentComponents
{
  private final ContentStore store;

  public FluentComponents(final ContentStore store) {
    this.store = store;
  }

  public FluentComponentBuilder name(final String name) {
    return new FluentComponentBuilder(store, name);
  }

  public FluentComponent with(final Component component) {
    return name(component.name()).namespace(component.namespace()).version(component.version()).find()
        .orElseThrow(() -> new IllegalStateException("Unknown component " + component.name()));
  }

  public FluentQuery<FluentComponent> byFilter(final String filter, final Map<String, Object> filterParams) {
    Filter<FluentComponent> predicate = new Filter<>(filter, filterParams, (component, column) -> {
      switch (column) {
        case "name":
          return component.name();
        case "version":
          return component.version();
        case "namespace":
          return component.namespace();
        case "attributes::text":
          return Filter.text(component.attributes().backing());
        default:
          throw new IllegalArgumentException("Unknown component column: " + column);
      }
    });
    return new FluentQuery<>(() -> store.components(), predicate,
        component -> component.name() + '\u0000' + component.version());
  }

  public Collection<String> names(final String namespace) {
    Collection<String> names = new TreeSet<>();
    store.components().stream().filter(component -> component.namespace().equals(namespace))
        .forEach(component -> names.add(component.name()));
    return names;
  }
}
