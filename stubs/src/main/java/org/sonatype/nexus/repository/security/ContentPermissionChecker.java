// Stand-in for the repository-manager core: checks the current user's repository content permission (Shiro).
package org.sonatype.nexus.repository.security;

import org.apache.shiro.SecurityUtils;
import org.sonatype.nexus.selector.VariableSource;

public class ContentPermissionChecker
{
  public boolean isPermitted(final String repositoryName,
                             final String format,
                             final String action,
                             final VariableSource variableSource)
  {
    return SecurityUtils.getSubject()
        .isPermitted("nexus:repository-view:" + format + ":" + repositoryName + ":" + action);
  }
}
