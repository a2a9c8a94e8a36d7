/*
 * Keeps a per-repository on/off flag in a concurrent map, so reads and writes from different
 * threads need no locking.
 */
package com.telralix.nexus.plugins.healthcheck.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Whether the health check is enabled per repository; off until enabled.
 */
@Component
@Scope("singleton")
public class RepositoryHealthCheckConfigurationService
{
  private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();

  public boolean isEnabled(final String repositoryName) {
    // A name never set reads as false, and a null name throws because ConcurrentHashMap allows no
    // null keys.
    return enabled.getOrDefault(repositoryName, false);
  }

  public void setEnabled(final String repositoryName, final boolean enabled) {
    this.enabled.put(repositoryName, enabled);
  }
}
