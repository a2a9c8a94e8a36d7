/*
 * Decides whether the current subject may read a given asset. The asset is turned into a variable
 * source by the resolver registered for the repository's format. The content permission checker
 * then tests the "read" action against that source, the repository name and the format.
 */
package com.telralix.nexus.ahc.internal.datastore;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.security.AssetVariableResolver;
import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.VariableResolverAdapterManager;
import org.sonatype.nexus.selector.VariableSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class DatastorePermissionChecker
{
  private final ContentPermissionChecker contentPermissionChecker;

  private final VariableResolverAdapterManager variableResolverAdapterManager;

  @Autowired
  public DatastorePermissionChecker(final ContentPermissionChecker contentPermissionChecker,
                                    final VariableResolverAdapterManager variableResolverAdapterManager)
  {
    this.contentPermissionChecker = checkNotNull(contentPermissionChecker);
    this.variableResolverAdapterManager = checkNotNull(variableResolverAdapterManager);
  }

  public boolean isAccessPermitted(final Repository repository, final FluentAsset asset) {
    final String format = repository.getFormat().getValue();

    // The cast requires the resolver registered for this format to be an AssetVariableResolver;
    // any other type throws ClassCastException.
    AssetVariableResolver assetVariableResolver = (AssetVariableResolver) variableResolverAdapterManager.get(format);

    // The variable source holds the asset values that content selectors in permissions are
    // evaluated against.
    VariableSource variableSource = assetVariableResolver.fromAsset(asset);

    return contentPermissionChecker.isPermitted(repository.getName(), format, "read", variableSource);
  }
}
