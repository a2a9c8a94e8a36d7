// Stand-in for the repository-manager core: a repository's configuration, in named attribute sections.
package org.sonatype.nexus.repository.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.entity.EntityId;

public class Configuration
{
  private final Map<String, Map<String, Object>> attributes = new LinkedHashMap<>();

  private final EntityId repositoryId = new EntityId(UUID.randomUUID().toString());

  public Map<String, Map<String, Object>> getAttributes() {
    return attributes;
  }

  public NestedAttributesMap attributes(final String key) {
    return new NestedAttributesMap(key, attributes.computeIfAbsent(key, k -> new LinkedHashMap<>()));
  }

  public EntityId getRepositoryId() {
    return repositoryId;
  }
}
