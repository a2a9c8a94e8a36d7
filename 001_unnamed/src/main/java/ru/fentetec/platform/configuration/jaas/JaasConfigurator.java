package ru.fentetec.platform.configuration.jaas;

import java.util.HashMap;

import ru.fentetec.platform.configuration.utils.FileDoc;

/**
 * Writes jaas-settings.xml from the jaas-settings section of the schema.
 */
public class JaasConfigurator {
	private static final String SECTION = "jaas-settings";

	public JaasConfigurator() {
	}

	/**
	 * Writes the file only when nothing exists at path, so an existing file is never replaced.
	 * Each "jaas-settings#value" entry of params becomes one child.
	 */
	public void createDefaultXml(String path, HashMap<String, String> params) {
		FileDoc.writeSection(path, params, SECTION);
	}
}
