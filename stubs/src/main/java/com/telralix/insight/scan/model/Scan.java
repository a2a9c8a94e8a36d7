// Stand-in for the scanner library: one scan with its configuration, client facts and summary.
package com.telralix.insight.scan.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scan
{
  private final ScanSummary summary = new ScanSummary();

  private final Map<String, String> client = new LinkedHashMap<>();

  private ScanConfiguration configuration;

  public ScanSummary getSummary() {
    return summary;
  }

  public void setConfiguration(final ScanConfiguration configuration) {
    this.configuration = configuration;
  }

  public ScanConfiguration getConfiguration() {
    return configuration;
  }

  public Map<String, String> getClient() {
    return client;
  }
}
