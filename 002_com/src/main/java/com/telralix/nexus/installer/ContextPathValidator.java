/*
 * Form validation hooks for the context-path field, with two static, stateless checks. validateKey
 * filters each typed character. validateText checks the whole value through isValid and shows an
 * error dialog naming the text when isValid rejects it.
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
 * Validates context-path values.
 */
@InstallerAccessible
public class ContextPathValidator
{
  private static final Logger log = LoggerFactory.getLogger(ContextPathValidator.class);

  /**
   * Called once per keystroke, where returning false refuses the character. text and insertIndex
   * are ignored, so a character is judged alone and not by where it lands.
   */
  public static boolean validateKey(final InstallerContext context,
                                    final FormComponent component,
                                    final FormEnvironment formEnvironment,
                                    final char keyChar,
                                    final int keyCode,
                                    final String text,
                                    final int insertIndex)
  {
    // The four separators '-', '_', '.' and '/' are accepted before the letter-or-digit test. Any
    // other symbol or space is refused; for example, typing ':' returns false.
    switch (keyChar) {
      // allow certain symbols
      case '-':
      case '_':
      case '.':
      case '/':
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

    // On rejection the dialog shows the full offending text and false goes back to the caller.
    if (!isValid(text)) {
      Util.showErrorMessage("Invalid context-path: " + text);
      return false;
    }
    return true;
  }

  @VisibleForTesting
  static boolean isValid(final String text) {
    // FIXME: not positive what we can and can not accept for a context-path
    // FIXME: we can use this to check the character whitelist
    return true;
  }
}
