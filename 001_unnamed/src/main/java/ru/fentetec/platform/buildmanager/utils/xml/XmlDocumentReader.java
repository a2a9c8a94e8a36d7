/*
 * Reads an element's text by following a path of names from the document node, so the first name
 * is the root element, e.g. {"project","version"}; a missing step gives null.
 */
package ru.fentetec.platform.buildmanager.utils.xml;

import org.w3c.dom.Node;

public class XmlDocumentReader extends XmlDocument {

    public XmlDocumentReader(String filePath) {
        super(filePath);
    }

    public String getElementValueInHierarchy(String[] nodes) {
        Node current = document;
        for (String nodeName : nodes) {
            current = findNode(current, nodeName);
            if (current == null) return null;
        }

        return current.getTextContent();
    }
}
