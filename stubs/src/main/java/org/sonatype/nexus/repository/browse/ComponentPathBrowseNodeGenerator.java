// Stand-in for the repository-manager core: browse-tree path of an asset (its name split on '/').
package org.sonatype.nexus.repository.browse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.Component;

public class ComponentPathBrowseNodeGenerator
{
  public List<String> computeAssetPath(final Asset asset, final Component component) {
    return new ArrayList<>(Arrays.asList(asset.name().split("/")));
  }
}
