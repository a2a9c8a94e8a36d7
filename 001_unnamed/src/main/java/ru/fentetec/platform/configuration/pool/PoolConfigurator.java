/*
 * Builds pool-settings.xml in two steps that share the url and settings fields.
 * CreatedefaultConfigurator loads them from the parameters, then createXmlDocument writes the url
 * first and the settings after it, sorted by key.
 */
package ru.fentetec.platform.configuration.pool;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.fentetec.platform.configuration.utils.FileDoc;

/**
 * Writes pool-settings.xml: the url of the schema and its pool-settings entries.
 */
public class PoolConfigurator {
	private static final String SECTION = "pool-settings";

	private String url = "";
	private final Map<String, String> settings = new TreeMap<String, String>();

	public PoolConfigurator() {
	}

	/**
	 * params: key to "section#value", as Configuration.listParams gives them.
	 */
	public void CreatedefaultConfigurator(HashMap<String, String> params) {
		// Only settings is cleared, so a call whose params lack "url" keeps the earlier url.
		settings.clear();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// "pool-settings#10" gives section "pool-settings" and value "10". The url entry
			// "all#jdbc:x" gives "jdbc:x", and a url with no # is taken whole.
			String[] value = e.getValue().split("#", 2);
			if ("url".equals(e.getKey())) {
				url = value.length > 1 ? value[1] : value[0];
			} else if (SECTION.equals(value[0]) && value.length > 1) {
				settings.put(e.getKey(), value[1]);
			}
		}
	}

	/**
	 * Always replaces the file.
	 */
	public void createXmlDocument(String path) {
		Document doc = FileDoc.getBlankDoc();
		Element root = doc.createElement(SECTION);
		Element urlElement = doc.createElement("url");
		urlElement.setTextContent(url);
		root.appendChild(urlElement);
		for (Map.Entry<String, String> e : settings.entrySet()) {
			Element element = doc.createElement(e.getKey());
			element.setTextContent(e.getValue());
			root.appendChild(element);
		}
		doc.appendChild(root);
		try {
			FileDoc.writeToFile(doc, path, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + path, e);
		}
	}
}
