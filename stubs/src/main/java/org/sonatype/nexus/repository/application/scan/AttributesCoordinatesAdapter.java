// Stand-in for the repository-manager core: turns a format's asset attributes into component coordinates.
package org.sonatype.nexus.repository.application.scan;

import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public interface AttributesCoordinatesAdapter
{
  Map<String, String> toCoordinates(NestedAttributesMap formatAttributes);

  Map<String, String> toArtifactCoordinates(Map<String, String> coordinates);
}
