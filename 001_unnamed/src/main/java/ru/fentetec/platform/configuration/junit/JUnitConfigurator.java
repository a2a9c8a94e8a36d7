package ru.fentetec.platform.configuration.junit;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.fentetec.platform.configuration.utils.FileDoc;

/**
 * Writes junit-settings.xml: the url of the schema for the test run.
 */
public class JUnitConfigurator {

	public JUnitConfigurator() {
	}

	/**
	 * Writes the file only when nothing exists at path. The url comes from the "url" entry
	 * ("all#jdbc:...").
	 */
	public void createDefaultXml(String path, HashMap<String, String> params) {
		if (new File(path).exists())
			return;

		String url = params.get("url");
		Document doc = FileDoc.getBlankDoc();
		Element root = doc.createElement("junit-settings");
		Element urlElement = doc.createElement("url");
		urlElement.setTextContent(url == null ? "" : url.substring(url.indexOf('#') + 1));
		root.appendChild(urlElement);
		doc.appendChild(root);
		try {
			FileDoc.writeToFile(doc, path, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + path, e);
		}
	}
}
