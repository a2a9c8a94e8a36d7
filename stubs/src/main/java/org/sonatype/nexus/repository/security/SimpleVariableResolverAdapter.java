// Stand-in for the repository-manager core: the "simple" variable resolver (format, path, coordinates).
package org.sonatype.nexus.repository.security;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.security.AssetVariableResolver;
import org.sonatype.nexus.selector.VariableSource;

@Named("simple")
public class SimpleVariableResolverAdapter
    implements AssetVariableResolver
{
  @Override
  public VariableSource fromAsset(final Asset asset) {
    Map<String, String> variables = new LinkedHashMap<>();
    if (asset instanceof FluentAsset) {
      variables.put("format", ((FluentAsset) asset).repository().getFormat().getValue());
    }
    variables.put("path", asset.path());
    asset.component().ifPresent(component -> {
      variables.put("coordinate.namespace", component.namespace());
      variables.put("coordinate.name", component.name());
      variables.put("coordinate.version", component.version());
    });
    return new VariableSource(variables);
  }
}
