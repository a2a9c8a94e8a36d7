// Stand-in for the repository-manager core: the host's user directory, answering for the current Shiro subject.
package org.sonatype.nexus.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.SecurityUtils;
import org.sonatype.nexus.security.user.User;
import org.sonatype.nexus.security.user.UserNotFoundException;

public class SecuritySystem
{
  private final Map<String, User> users = new ConcurrentHashMap<>();

  public void addUser(final User user) {
    users.put(user.getUserId(), user);
  }

  public User currentUser() throws UserNotFoundException {
    Object principal = SecurityUtils.getSubject().getPrincipal();
    User user = principal == null ? null : users.get(principal.toString());
    if (user == null) {
      throw new UserNotFoundException(String.valueOf(principal));
    }
    return user;
  }
}
