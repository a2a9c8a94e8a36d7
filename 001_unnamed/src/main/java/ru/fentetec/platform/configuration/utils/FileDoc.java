package ru.fentetec.platform.configuration.utils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML-файлы конфигурации: чтение, запись и копирование шаблонов из ресурсов.
 */
public class FileDoc {

	private FileDoc() {
	}

	public static Document getParseDoc(String path, boolean validating) {
		return Utils.getParseDoc(path, validating);
	}

	public static Document getBlankDoc() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeToFile(Document doc, String path, String encoding) throws Exception {
		Utils.writeToFile(doc, path, encoding);
	}

	/**
	 * Copies the classpath resource over the target; a missing resource throws.
	 */
	public static void copyFile(String resource, String targetPath) {
		Utils.extractResources(targetPath, Thread.currentThread().getContextClassLoader().getResourceAsStream(resource));
	}

	/**
	 * Writes &lt;section&gt; with one child per "section#value" entry of params, sorted by key, only
	 * when nothing exists at path, so an existing file is never replaced.
	 */
	public static void writeSection(String path, Map<String, String> params, String section) {
		if (new File(path).exists())
			return;
		Map<String, String> entries = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String[] value = e.getValue().split("#", 2);
			if (section.equals(value[0]) && value.length > 1)
				entries.put(e.getKey(), value[1]);
		}
		Document doc = getBlankDoc();
		Element root = doc.createElement(section);
		for (Map.Entry<String, String> e : entries.entrySet()) {
			Element element = doc.createElement(e.getKey());
			element.setTextContent(e.getValue());
			root.appendChild(element);
		}
		doc.appendChild(root);
		try {
			writeToFile(doc, path, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
