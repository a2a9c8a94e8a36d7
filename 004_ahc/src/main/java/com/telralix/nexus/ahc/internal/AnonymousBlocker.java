package com.telralix.nexus.ahc.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.util.Objects;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.subject.Subject;
import org.sonatype.nexus.security.SecurityHelper;
import org.sonatype.nexus.security.anonymous.AnonymousConfiguration;
import org.sonatype.nexus.security.anonymous.AnonymousHelper;
import org.sonatype.nexus.security.anonymous.AnonymousManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

@Component
@Scope(SCOPE_SINGLETON)
@ConditionalOnEdition(community = true, pro = true)
public class AnonymousBlocker
{
  private final SecurityHelper securityHelper;

  private final AnonymousManager anonymousManager;

  @Autowired
  public AnonymousBlocker(final SecurityHelper securityHelper,
                          final AnonymousManager anonymousManager)
  {
    this.securityHelper = checkNotNull(securityHelper);
    this.anonymousManager = checkNotNull(anonymousManager);
  }

  /**
   * Callers invoke this before any Application Health Check work; it returns normally only for a
   * signed-in user who is not anonymous.
   */
  public void blockAnonymous() {
    if (isAnonymous()) {
      throw new UnauthenticatedException("To use Application Health Check, please sign in first.");
    }
  }

  private boolean isAnonymous() {
    //if the user is marked as "anonymous" in shiro, then we are definitely anonymous
    Subject subject = securityHelper.subject();
    if (AnonymousHelper.isAnonymous(subject)) {
      return true;
    }

    //if the user isn't anonymous in shiro but has no principal or isn't authenticated, then they are anonymous
    Object userId = subject.getPrincipal();
    // A Shiro subject restored through remember-me has a principal but is not authenticated, so it
    // is treated as anonymous too.
    if (userId == null || !subject.isAuthenticated()) {
      return true;
    }

    //otherwise we need to check if the configured anonymous user is the same as the logged in user.
    final AnonymousConfiguration anonConfig = anonymousManager.getConfiguration();
    // Catches a session that authenticated as the configured anonymous user. The configured id is
    // compared with equals, so a principal of another type never matches.
    if (Objects.equals(anonConfig.getUserId(), userId)) {
      return true;
    }

    return false;
  }
}
