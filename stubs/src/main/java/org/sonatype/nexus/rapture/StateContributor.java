// Stand-in for the repository-manager core: contributes values to the UI state.
package org.sonatype.nexus.rapture;

import java.util.Map;

public interface StateContributor
{
  Map<String, Object> getState();
}
