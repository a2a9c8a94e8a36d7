/*
 * Checks that DockerSearchMappings yields exactly these four mappings in this order. Each mapping
 * is rendered as alias=attribute=column, so one list comparison covers all three parts at once. It
 * then checks that the first mapping's field is the NAME constant itself.
 */
package org.sonatype.nexus.repository.docker.internal.search;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.rest.sql.ComponentSearchField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class DockerSearchMappingsTest
{
  @Test
  void fourMappings() {
    List<String> described = new ArrayList<>();
    for (SearchMapping mapping : new DockerSearchMappings().get()) {
      // The third part is the field's column, for example name for docker.imageName.
      described.add(mapping.getAlias() + "=" + mapping.getAttribute() + "=" + mapping.getField().getColumn());
    }
    assertEquals(List.of("docker.imageName=attributes.docker.imageName=name",
        "docker.imageTag=attributes.docker.imageTag=version",
        "docker.layerId=attributes.docker.layerAncestry=attributes.docker.layerAncestry",
        "docker.contentDigest=assets.attributes.docker.content_digest=assets.attributes.docker.content_digest"),
        described);
    // Calls get() a second time; assertSame demands the very enum constant, not merely a field
    // with a matching column.
    assertSame(ComponentSearchField.NAME, new DockerSearchMappings().get().iterator().next().getField());
  }
}
