package ru.fentetec.platform.configuration.utils;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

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
}
