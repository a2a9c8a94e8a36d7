package com.telralix.nexus.repository.nuget.odata;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Formatting of OData feed values.
 */
public final class ODataFeedUtils
{
  private static final DateTimeFormatter DATETIME =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  private ODataFeedUtils() {}

  /**
   * An OData datetime in UTC, e.g. 0 gives "1970-01-01T00:00:00.000Z".
   */
  public static String datetime(final long millis) {
    return DATETIME.format(Instant.ofEpochMilli(millis));
  }
}
