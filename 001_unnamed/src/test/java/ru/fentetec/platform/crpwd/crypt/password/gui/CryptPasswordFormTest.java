/*
 * Drives the password form on the Swing event thread: it types a password, clicks the button and
 * checks that the shown text starts with = and decrypts back through Utils.
 */
package ru.fentetec.platform.crpwd.crypt.password.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.fentetec.platform.configuration.utils.Utils;

/** The password screen (needs a display; .ci/run gives it one with xvfb-run). */
class CryptPasswordFormTest {

	@Test
	void encryptsWhatUtilsDecrypts() throws Exception {
		// A one-element array carries the result out of the lambda, which can capture only
		// effectively final locals.
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			CryptPasswordForm form = new CryptPasswordForm();
			((javax.swing.JPasswordField) form.getContentPane().getComponent(2)).setText("secret");
			((javax.swing.JButton) form.getContentPane().getComponent(4)).doClick();
			// Components are found by their index in the content pane: 2 is the field, 4 the
			// button and 3 the output area.
			shown[0] = ((javax.swing.JTextArea) form.getContentPane().getComponent(3)).getText();
			form.dispose();
		});
		assertTrue(shown[0].startsWith("="), shown[0]);
		assertEquals("secret", Utils.decrypt(shown[0]));
	}
}
