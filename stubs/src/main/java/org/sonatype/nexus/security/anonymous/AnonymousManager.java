// Stand-in for the repository-manager core: the host's anonymous access settings.
package org.sonatype.nexus.security.anonymous;

public class AnonymousManager
{
  private final AnonymousConfiguration configuration;

  public AnonymousManager(final String anonymousUserId) {
    this.configuration = new AnonymousConfiguration(anonymousUserId);
  }

  public AnonymousConfiguration getConfiguration() {
    return configuration;
  }
}
