// Stand-in for the repository-manager core: no such user in the host's user directory.
package org.sonatype.nexus.security.user;

public class UserNotFoundException
    extends Exception
{
  public UserNotFoundException(final String userId) {
    super("User not found: " + userId);
  }
}
