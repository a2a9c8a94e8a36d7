// Stand-in for the repository-manager core: tells subjects signed in through the anonymous realm.
package org.sonatype.nexus.security.anonymous;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

public final class AnonymousHelper
{
  public static final String REALM_NAME = "anonymous";

  private AnonymousHelper() {
  }

  public static boolean isAnonymous(final Subject subject) {
    PrincipalCollection principals = subject == null ? null : subject.getPrincipals();
    return principals != null && principals.getRealmNames().contains(REALM_NAME);
  }
}
