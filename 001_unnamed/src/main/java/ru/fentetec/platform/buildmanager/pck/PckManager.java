/*
 * Reads one package file into three sets in the constructor: class ids, method entries and
 * criteria entries, each entry a PckEntry of class id and short name. The path's ending picks the
 * format: ".xpck" goes to readXml, and anything else is read line by line. Because the stores are
 * sets and PckEntry compares both fields, a repeated element is kept once. Any failure while
 * reading or parsing is rethrown as a RuntimeException that names the path. The getters hand out
 * the live sets, not copies.
 */
package ru.fentetec.platform.buildmanager.pck;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The elements listed in a package file. A .pck file holds one element a line ("CLASS id",
 * "METHOD classId.shortName", "CRITERIA classId.shortName"; blank and # lines skipped); a .xpck
 * file holds &lt;pck&gt; with &lt;class id&gt;, &lt;method class name&gt; and &lt;criteria class name&gt;.
 */
public class PckManager {
	private final Set<String> classes = new HashSet<String>();
	private final Set<PckEntry> methods = new HashSet<PckEntry>();
	private final Set<PckEntry> criterias = new HashSet<PckEntry>();

	public PckManager(String path) {
		try {
			if (path.endsWith(".xpck")) {
				readXml(path);
			} else {
				// The file is read whole as UTF-8, and each line is trimmed before the blank and #
				// checks.
				for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					// The line is split into at most two parts, so the id keeps any later spaces.
					// The kind is upper-cased, so "method A.b" counts as METHOD.
					String[] parts = line.split("\\s+", 2);
					String kind = parts[0].toUpperCase();
					if ("CLASS".equals(kind)) {
						classes.add(parts[1]);
					} else {
						// The id is split at its first dot, so "Acc.get.sum" gives class "Acc" and
						// element "get.sum". Any kind other than CLASS or METHOD is added to
						// criterias.
						int dot = parts[1].indexOf('.');
						PckEntry entry = new PckEntry(parts[1].substring(0, dot), parts[1].substring(dot + 1));
						("METHOD".equals(kind) ? methods : criterias).add(entry);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Не удалось прочитать " + path, e);
		}
	}

	private void readXml(String path) throws Exception {
		// Elements are found by tag anywhere in the file, and an absent attribute comes back as
		// "".
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		NodeList list = doc.getElementsByTagName("class");
		for (int i = 0; i < list.getLength(); i++) {
			classes.add(((Element) list.item(i)).getAttribute("id"));
		}
		list = doc.getElementsByTagName("method");
		for (int i = 0; i < list.getLength(); i++) {
			methods.add(new PckEntry(((Element) list.item(i)).getAttribute("class"), ((Element) list.item(i)).getAttribute("name")));
		}
		list = doc.getElementsByTagName("criteria");
		for (int i = 0; i < list.getLength(); i++) {
			criterias.add(new PckEntry(((Element) list.item(i)).getAttribute("class"), ((Element) list.item(i)).getAttribute("name")));
		}
	}

	public Set<PckEntry> getMethods() {
		return methods;
	}

	public Set<PckEntry> getCriterias() {
		return criterias;
	}

	public Set<String> getClasses() {
		return classes;
	}
}
