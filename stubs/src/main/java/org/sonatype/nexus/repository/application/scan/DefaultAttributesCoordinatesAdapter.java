// Stand-in for the repository-manager core: coordinates of formats without an adapter of their own.
package org.sonatype.nexus.repository.application.scan;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

@Named("default")
public class DefaultAttributesCoordinatesAdapter
    implements AttributesCoordinatesAdapter
{
  @Override
  public Map<String, String> toCoordinates(final NestedAttributesMap formatAttributes) {
    Map<String, String> coordinates = new LinkedHashMap<>();
    formatAttributes.backing().forEach((key, value) -> {
      if (value instanceof String) {
        coordinates.put(key, (String) value);
      }
    });
    return coordinates;
  }

  @Override
  public Map<String, String> toArtifactCoordinates(final Map<String, String> coordinates) {
    return coordinates;
  }
}
