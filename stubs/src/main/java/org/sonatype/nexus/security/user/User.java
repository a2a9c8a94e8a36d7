// Stand-in for the repository-manager core: a user of the host's user directory.
package org.sonatype.nexus.security.user;

public class User
{
  private final String userId;

  private final String emailAddress;

  public User(final String userId, final String emailAddress) {
    this.userId = userId;
    this.emailAddress = emailAddress;
  }

  public String getUserId() {
    return userId;
  }

  public String getEmailAddress() {
    return emailAddress;
  }
}
