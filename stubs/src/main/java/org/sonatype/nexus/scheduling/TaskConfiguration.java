// Stand-in for the repository-manager core: the stored configuration of a task (string values).
package org.sonatype.nexus.scheduling;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskConfiguration
{
  private final Map<String, String> values = new LinkedHashMap<>();

  public TaskConfiguration(final String typeId) {
    values.put(".typeId", typeId);
  }

  public String getTypeId() {
    return values.get(".typeId");
  }

  public String getName() {
    return values.get(".name");
  }

  public void setName(final String name) {
    values.put(".name", name);
  }

  public void setLogTaskState(final boolean logTaskState) {
    values.put(".logTaskState", String.valueOf(logTaskState));
  }

  public String getString(final String key) {
    return values.get(key);
  }

  public void setString(final String key, final String value) {
    values.put(key, value);
  }

  public int getInteger(final String key, final int defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }
}
