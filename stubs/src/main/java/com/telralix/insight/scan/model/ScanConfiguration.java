// Stand-in for the scanner library: the properties a scan runs with.
package com.telralix.insight.scan.model;

import java.util.Properties;

public class ScanConfiguration
{
  private final Properties properties;

  public ScanConfiguration(final Properties properties) {
    this.properties = properties;
  }

  public void setProperty(final String key, final String value) {
    if (value == null) {
      properties.remove(key);
    }
    else {
      properties.setProperty(key, value);
    }
  }

  public Properties getProperties() {
    return properties;
  }
}
