// Stand-in for the repository-manager core: describes what the host UI loads for a plugin.
package org.sonatype.nexus.rapture;

public class UiPluginDescriptorSupport
{
  private final String pluginId;

  private boolean hasStyle = false;

  private boolean hasScript = true;

  public UiPluginDescriptorSupport(final String pluginId) {
    this.pluginId = pluginId;
  }

  public String getPluginId() {
    return pluginId;
  }

  public boolean hasStyle() {
    return hasStyle;
  }

  public boolean hasScript() {
    return hasScript;
  }

  protected void setHasStyle(final boolean hasStyle) {
    this.hasStyle = hasStyle;
  }

  protected void setHasScript(final boolean hasScript) {
    this.hasScript = hasScript;
  }
}
