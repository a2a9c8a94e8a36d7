// Stand-in for the repository-manager core: variables a content selector or permission check matches.
package org.sonatype.nexus.selector;

import java.util.LinkedHashMap;
import java.util.Map;

public class VariableSource
{
  private final Map<String, String> variables;

  public VariableSource(final Map<String, String> variables) {
    this.variables = new LinkedHashMap<>(variables);
  }

  public String get(final String name) {
    return variables.get(name);
  }
}
