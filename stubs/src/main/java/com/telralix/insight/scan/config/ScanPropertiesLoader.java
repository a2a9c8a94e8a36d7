// Stand-in for the scanner library: resolves scan property aliases and fills in the defaults.
package com.telralix.insight.scan.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

public class ScanPropertiesLoader
{
  private static final Map<String, String> ALIASES = Map.of("includes", "fileIncludes", "excludes", "fileExcludes");

  private static final Map<String, String> DEFAULTS =
      Map.of("archiveTypes", "jar,war,ear,zip", "hashJavaTypes", "true", "ipAddresses", "false");

  public void resolveAliases(final Properties properties) {
    ALIASES.forEach((alias, key) -> {
      String value = (String) properties.remove(alias);
      if (value != null) {
        properties.setProperty(key, value);
      }
    });
  }

  public void loadDefaults(final Properties properties, final File defaultsFile) throws IOException {
    if (defaultsFile != null) {
      Properties fromFile = new Properties();
      try (InputStream in = Files.newInputStream(defaultsFile.toPath())) {
        fromFile.load(in);
      }
      fromFile.stringPropertyNames().forEach(key -> properties.putIfAbsent(key, fromFile.getProperty(key)));
    }
    DEFAULTS.forEach(properties::putIfAbsent);
  }
}
