package com.telralix.nexus.plugins.healthcheck.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Health data per repository: its alerts, held in memory.
 */
@Component
@Scope("singleton")
public class HdsService
{
  private final Map<String, List<String>> alerts = new ConcurrentHashMap<>();

  public List<String> getAlerts(final String repositoryName) {
    return alerts.getOrDefault(repositoryName, List.of());
  }

  public void putAlerts(final String repositoryName, final List<String> alerts) {
    this.alerts.put(repositoryName, List.copyOf(alerts));
  }
}
