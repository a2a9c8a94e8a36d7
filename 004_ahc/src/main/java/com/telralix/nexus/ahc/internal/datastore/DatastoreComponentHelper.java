/*
 * Maps each asset that DatastoreApplicationLocator finds for a component from its path to its bare
 * file name, the part after the last slash.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.telralix.nexus.ahc.internal.ComponentHelper;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.sonatype.nexus.coreui.ComponentXO;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class DatastoreComponentHelper
  implements ComponentHelper
{
  private final DatastoreApplicationLocator applicationLocator;

  @Autowired
  public DatastoreComponentHelper(final DatastoreApplicationLocator applicationLocator) {
    this.applicationLocator = checkNotNull(applicationLocator);
  }

  @Override
  public Map<String, String> getAssetIdToFilename(final ComponentXO componentXO) {
    checkNotNull(componentXO);

    Collection<FluentAsset> assets = applicationLocator.getApplicationsFromComponent(componentXO);
    // The map is sized to the asset count because it gets exactly one entry per asset.
    Map<String, String> attributes = new HashMap<>(assets.size());
    for (FluentAsset asset : assets) {
      // The asset path serves as the id, so assets with the same path collapse into one entry.
      String id = asset.path();
      String filename = parseAssetFilename(asset.path());
      attributes.put(id, filename);
    }

    return attributes;
  }

  private String parseAssetFilename(final String assetName) {
    int idx = assetName.lastIndexOf('/');
    // A name without a slash is returned as is; "dir/app.war" becomes "app.war", and "app.war"
    // stays "app.war".
    if (idx == -1) {
      return assetName;
    }
    return assetName.substring(idx + 1);
  }
}
