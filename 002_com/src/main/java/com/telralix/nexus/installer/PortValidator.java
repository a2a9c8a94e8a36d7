/*
 * Validates a port field. validateKey admits only digits per keystroke. validateText parses the
 * full text and accepts values from 1 to 65535; otherwise it shows an error dialog and returns
 * false. Only the range is checked here, and whether the port is free is left to
 * InstallerHelper.validateOptionsScreen.
 */
package com.telralix.nexus.installer;

import com.google.common.annotations.VisibleForTesting;
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.install4j.common.InstallerAccessible;

/**
 * Validates port values.
 */
@InstallerAccessible
public class PortValidator
{
  private static final Logger log = LoggerFactory.getLogger(PortValidator.class);

  public static boolean validateKey(final InstallerContext context,
                                    final FormComponent component,
                                    final FormEnvironment formEnvironment,
                                    final char keyChar,
                                    final int keyCode,
                                    final String text,
                                    final int insertIndex)
  {
    // Character.isDigit also accepts non-ASCII digits, which Integer.parseInt then parses as well.
    return Character.isDigit(keyChar);
  }

  public static boolean validateText(final Context context,
                                     final FormComponent component,
                                     final FormEnvironment formEnvironment,
                                     final String text)
  {
    log.debug("Validating: {}", text);

    if (!isValid(text)) {
      Util.showErrorMessage("Invalid port: " + text);
      return false;
    }
    return true;
  }

  @VisibleForTesting
  static boolean isValid(final String text) {
    try {
      int value = Integer.parseInt(text);
      // 0xFFFF is 65535, the highest TCP port number, and 0 is excluded by the lower bound. For
      // example, "8081" passes, while "0" and "70000" fail.
      return (value > 0 && value <= 0xFFFF);
    }
    catch (NumberFormatException nfe) {
      // Null, empty text, non-digits and values beyond int range all raise NumberFormatException
      // and count as invalid.
      return false;
    }
  }
}
