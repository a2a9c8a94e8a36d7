// Stand-in for the repository-manager core: a component record of the in-memory content store.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.content.Component;

public class FluentComponent
    implements Component
{
  private final ContentStore store;

  private final String namespace;

  private final String name;

  private final String version;

  private final Map<String, Object> attributes = new LinkedHashMap<>();

  FluentComponent(final ContentStore store, final String namespace, final String name, final String version) {
    this.store = store;
    this.namespace = namespace;
    this.name = name;
    this.version = version;
  }

  @Override
  public String namespace() {
    return namespace;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public NestedAttributesMap attributes() {
    return new NestedAttributesMap("attributes", attributes);
  }

  public NestedAttributesMap attributes(final String key) {
    return attributes().child(key);
  }

  @SuppressWarnings("unchecked")
  public FluentComponent withAttribute(final String key, final Object value) {
    Object unwrapped = value instanceof AttributesMap ? ((AttributesMap) value).backing() : value;
    synchronized (store) {
      attributes.put(key, unwrapped instanceof Map ? new LinkedHashMap<>((Map<String, Object>) unwrapped) : unwrapped);
    }
    return this;
  }

  public Collection<FluentAsset> assets() {
    return store.assets().stream().filter(asset -> asset.component == this).collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return "FluentComponent{" + name + ":" + version + "}";
  }
}
