package ru.fentetec.platform.buildmanager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Тексты сообщений BuildManager из ru/fentetec/platform/buildmanager/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ru.fentetec.platform.buildmanager.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key that the bundle lacks gives "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
