package com.telralix.nexus.plugins.healthcheck.service;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Health data per repository: its alerts. No health data reaches this instance, so a repository has none.
 */
@Component
@Scope("singleton")
public class HdsService
{
  public List<String> getAlerts(final String repositoryName) {
    return List.of();
  }
}
