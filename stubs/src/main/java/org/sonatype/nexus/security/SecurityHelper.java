// Stand-in for the repository-manager core: access to the current Shiro subject.
package org.sonatype.nexus.security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class SecurityHelper
{
  public Subject subject() {
    return SecurityUtils.getSubject();
  }
}
