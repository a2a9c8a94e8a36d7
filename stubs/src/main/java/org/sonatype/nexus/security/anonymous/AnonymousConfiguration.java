// Stand-in for the repository-manager core: the configured anonymous user.
package org.sonatype.nexus.security.anonymous;

public class AnonymousConfiguration
{
  private final String userId;

  AnonymousConfiguration(final String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
