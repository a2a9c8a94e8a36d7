package com.telralix.nexus.plugins.healthcheck.service;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Keeps whether the Application Health Check terms of service were accepted.
 */
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
public class EulaService
{
  private volatile boolean eulaAccepted;

  public boolean isEulaAccepted() {
    return eulaAccepted;
  }

  public void acceptEula() {
    eulaAccepted = true;
  }
}
