package ru.fentetec.platform.configuration.settings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		if (new File(path).exists())
			return;

		Map<String, String> entries = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String[] value = e.getValue().split("#", 2);
			if (SECTION.equals(value[0]) && value.length > 1)
				entries.put(e.getKey(), value[1]);
		}
		Document doc = FileDoc.getBlankDoc();
		Element root = doc.createElement(SECTION);
		for (Map.Entry<String, String> e : entries.entrySet()) {
			Element element = doc.createElement(e.getKey());
			element.setTextContent(e.getValue());
			root.appendChild(element);
		}
		doc.appendChild(root);
		try {
			FileDoc.writeToFile(doc, path, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
