package ru.fentetec.platform.configuration.settings;

import java.util.HashMap;

import ru.fentetec.platform.configuration.utils.FileDoc;

/**
 * Writes settings.xml from the settings section of the schema.
 */
public class SettingsConfigurator {
	private static final String SECTION = "settings";

	public SettingsConfigurator() {
	}

	/**
	 * Writes the file only when nothing exists at path, so an existing file is never replaced.
	 * Each "settings#value" entry of params becomes one child.
	 */
	public void createDefaultXml(String path, HashMap<String, String> params) {
		FileDoc.writeSection(path, params, SECTION);
	}
}
