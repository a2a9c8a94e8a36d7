// Stand-in for the repository-manager core: maven2 coordinates (the artifact is groupId, artifactId, version).
package org.sonatype.nexus.repository.application.scan;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

@Named("maven2")
public class Maven2AttributesCoordinatesAdapter
    implements AttributesCoordinatesAdapter
{
  private static final List<String> KEYS = List.of("groupId", "artifactId", "version", "extension", "classifier");

  @Override
  public Map<String, String> toCoordinates(final NestedAttributesMap formatAttributes) {
    Map<String, String> coordinates = new LinkedHashMap<>();
    for (String key : KEYS) {
      Object value = formatAttributes.get(key);
      if (value != null) {
        coordinates.put(key, value.toString());
      }
    }
    return coordinates;
  }

  @Override
  public Map<String, String> toArtifactCoordinates(final Map<String, String> coordinates) {
    Map<String, String> artifact = new LinkedHashMap<>();
    for (String key : KEYS.subList(0, 3)) {
      if (coordinates.containsKey(key)) {
        artifact.put(key, coordinates.get(key));
      }
    }
    return artifact;
  }
}
