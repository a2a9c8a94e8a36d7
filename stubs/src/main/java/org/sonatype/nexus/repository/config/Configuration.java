// Stand-in for the repository-manager core: a repository's configuration, sections of attributes.
package org.sonatype.nexus.repository.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration
{
  private final Map<String, Map<String, Object>> attributes = new LinkedHashMap<>();

  public Map<String, Map<String, Object>> getAttributes() {
    return attributes;
  }
}
