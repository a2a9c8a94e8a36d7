/*
 * Checks that validateLayerId returns a lower-case hexadecimal id unchanged and refuses the same
 * sixteen digits in upper case with V1Exception.InvalidImageId.
 */
package org.sonatype.nexus.repository.docker.internal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DockerFacetUtilsTest
{
  @Test
  void layerIdsAreLowerCaseHex() {
    assertEquals("0123456789abcdef", DockerFacetUtils.validateLayerId("0123456789abcdef"));
    assertThrows(V1Exception.InvalidImageId.class, () -> DockerFacetUtils.validateLayerId("0123456789ABCDEF"));
  }
}
