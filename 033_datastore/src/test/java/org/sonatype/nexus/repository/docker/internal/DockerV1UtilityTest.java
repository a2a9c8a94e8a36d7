/*
 * Checks that merging two v1 images indexes keeps the first list's order and checksums and appends
 * only the ids it lacks.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DockerV1UtilityTest
{
  @Test
  void mergeKeepsOrderAndChecksums() {
    List<Map<String, Object>> merged = DockerV1Utility.mergeIndexes(
        Arrays.asList(entry("a", "sum-a"), entry("b", "sum-b")), Arrays.asList(entry("c", null), entry("a", null)));
    // a comes back once with sum-a, not the null from the second list, and c is appended last.
    assertEquals(Arrays.asList(entry("a", "sum-a"), entry("b", "sum-b"), entry("c", null)), merged);
  }

  private static Map<String, Object> entry(final String id, final String checksum) {
    Map<String, Object> entry = new HashMap<>();
    entry.put("id", id);
    entry.put("checksum", checksum);
    return entry;
  }
}
