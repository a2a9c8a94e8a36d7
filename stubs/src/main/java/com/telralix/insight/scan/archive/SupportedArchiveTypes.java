// Stand-in for the scanner library: the archive extensions a scan opens.
package com.telralix.insight.scan.archive;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class SupportedArchiveTypes
{
  public Set<String> getSupportedArchiveTypes(final Properties properties) {
    return Arrays.stream(properties.getProperty("archiveTypes", "").split(","))
        .map(type -> type.trim().toLowerCase(Locale.ENGLISH).replaceFirst("^\\.", ""))
        .filter(type -> !type.isEmpty())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
}
