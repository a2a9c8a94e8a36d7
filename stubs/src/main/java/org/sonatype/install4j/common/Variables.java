// Stand-in for the installer's common helpers: typed reads of installer variables.
package org.sonatype.install4j.common;

import java.io.File;

import com.install4j.api.context.Context;

public final class Variables
{
  private Variables() {}

  public static String getStringVariable(final Context context, final String name) {
    Object value = context.getVariable(name);
    return value == null ? null : String.valueOf(value);
  }

  /**
   * Text fields store numbers as text, so a String is parsed after trimming.
   */
  public static int getIntegerVariable(final Context context, final String name) {
    Object value = context.getVariable(name);
    if (value == null) {
      throw new IllegalArgumentException("Missing variable: " + name);
    }
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    return Integer.parseInt(String.valueOf(value).trim());
  }

  public static File getFileVariable(final Context context, final String name) {
    Object value = context.getVariable(name);
    if (value == null || value instanceof File) {
      return (File) value;
    }
    return new File(String.valueOf(value));
  }
}
