package org.sonatype.nexus.repository.docker.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Registry v1 helpers.
 */
public final class DockerV1Utility
{
  private DockerV1Utility() {
  }

  /**
   * Merges two images indexes by image id: existing entries keep their place and take the added values
   * (a missing checksum keeps the existing one); new ids follow in their order.
   */
  public static List<Map<String, Object>> mergeIndexes(final List<Map<String, Object>> existing,
                                                       final List<Map<String, Object>> added)
  {
    List<Map<String, Object>> merged = new ArrayList<>();
    List<Map<String, Object>> remaining = new ArrayList<>(added);
    for (Map<String, Object> entry : existing) {
      Map<String, Object> result = new LinkedHashMap<>(entry);
      for (Map<String, Object> update : added) {
        if (Objects.equals(update.get("id"), entry.get("id"))) {
          update.forEach((key, value) -> {
            if (!"checksum".equals(key) || value != null) {
              result.put(key, value);
            }
          });
          remaining.remove(update);
        }
      }
      merged.add(result);
    }
    merged.addAll(remaining);
    return merged;
  }
}
