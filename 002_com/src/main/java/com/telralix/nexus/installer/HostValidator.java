/*
 * Checks host names in two stages. validateKey allows letters, digits, '.' and '-' per keystroke.
 * validateText accepts the whole value only if isValid does; otherwise it shows an error dialog
 * naming the text and returns false.
 */
package com.telralix.nexus.installer;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.net.HostSpecifier;
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.install4j.common.InstallerAccessible;

/**
 * Validates host(name) values.
 */
@InstallerAccessible
public class HostValidator
{
  private static final Logger log = LoggerFactory.getLogger(HostValidator.class);

  public static boolean validateKey(final InstallerContext context,
                                    final FormComponent component,
                                    final FormEnvironment formEnvironment,
                                    final char keyChar,
                                    final int keyCode,
                                    final String text,
                                    final int insertIndex)
  {
    // Among symbols, only '.' and '-' are admitted, so a colon or an underscore is refused while
    // typing.
    switch (keyChar) {
      // allow certain symbols
      case '.':
      case '-':
        return true;
    }

    // allow alpha-numerics
    return Character.isLetterOrDigit(keyChar);
  }

  public static boolean validateText(final Context context,
                                     final FormComponent component,
                                     final FormEnvironment formEnvironment,
                                     final String text)
  {
    log.debug("Validating: {}", text);

    if (!isValid(text)) {
      Util.showErrorMessage("Invalid host: " + text);
      return false;
    }
    return true;
  }

  @VisibleForTesting
  static boolean isValid(final String text) {
    return "localhost".equals(text) || HostSpecifier.isValid(text);
  }
}
