package ru.fentetec.platform.configuration.jaas;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
