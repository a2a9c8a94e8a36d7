/*
 * Validates heap-size entries in two stages. validateKey admits only letters and digits while
 * typing. validateText matches the full value against PATTERN and, on a mismatch, shows an error
 * dialog and returns false. No state is kept between calls.
 */
package com.telralix.nexus.installer;

import com.google.common.annotations.VisibleForTesting;
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.install4j.common.InstallerAccessible;

/**
 * Validates heap-size values.
 */
@InstallerAccessible
public class HeapSizeValidator
{
  private static final Logger log = LoggerFactory.getLogger(HeapSizeValidator.class);

  /**
   * Any letter passes here, not just m, k or g. A value such as "512x" can therefore be typed and
   * is caught only later by validateText.
   */
  public static boolean validateKey(final InstallerContext context,
                                    final FormComponent component,
                                    final FormEnvironment formEnvironment,
                                    final char keyChar,
                                    final int keyCode,
                                    final String text,
                                    final int insertIndex)
  {
    // allow alpha-numerics
    return Character.isLetterOrDigit(keyChar);
  }

  public static boolean validateText(final Context context,
                                     final FormComponent component,
                                     final FormEnvironment formEnvironment,
                                     final String text)
  {
    log.debug("Validating: {}", text);

    // For example, "0512m" fails because PATTERN forbids a leading zero, and "512" fails because
    // it lacks a unit letter.
    if (!isValid(text)) {
      Util.showErrorMessage("Invalid heap-size: " + text);
      return false;
    }
    return true;
  }

  /**
   * One or more digits with no leading zero, then one unit letter, case-insensitive: "512m",
   * "2G" and "1024M" all pass.
   */
  private static final Pattern PATTERN = Pattern.compile("^[1-9]([0-9])*[mkg]$", Pattern.CASE_INSENSITIVE);

  @VisibleForTesting
  static boolean isValid(final String text) {
    // matches() requires the whole string to fit the pattern, so "512mb" or a trailing space
    // fails. A null text makes matcher throw NullPointerException.
    return PATTERN.matcher(text).matches();
  }
}
