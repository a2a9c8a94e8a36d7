package com.telralix.nexus.plugins.healthcheck.service;

/**
 * Licence facts of the health check plugin.
 */
public interface LicenseService
{
  String getDefaultInsightUrl();

  String getLicenseId();

  boolean isDetailedReportSupported();

  boolean isSearchAlertDataSupported();

  boolean isCLM();
}
