/*
 * Base for classes that load an XML file into a DOM when they are constructed and then change it
 * through small helpers: lookup of a child by name, and creation of an element that is appended to
 * a given parent.
 */
package ru.fentetec.platform.buildmanager.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.fentetec.platform.configuration.utils.Utils;

public abstract class XmlDocument {
    protected final Document document;
    protected final String filePath;

    protected XmlDocument(String filePath) {
        this.filePath = filePath;
        document = Utils.getParseDoc(filePath, false);
    }


    protected Node getOrCreateNode(Node node, String nodeName) {
        Node newNode = findNode(node, nodeName);
        if (newNode == null) {
            return createElement(node, nodeName);
        } else {
            return newNode;
        }
    }

    /**
     * Looks only at direct children and returns the first whose name matches ignoring case, or
     * null; text and comment nodes, named #text and #comment, never match an element name.
     */
    protected Node findNode(Node node, String nodeName) {
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (nodeName.equalsIgnoreCase(childNode.getNodeName())) {
                return childNode;
            }
        }

        return null;
    }

    protected Node createElement(Node node, String elementName) {
        Node newNode = document.createElement(elementName);
        node.appendChild(newNode);
        return newNode;
    }

    /**
     * Returns the new element with its text set; it ends up as the last child of node.
     */
    protected Node createElement(Node node, String elementName, String content) {
        Node element = createElement(node, elementName);
        element.setTextContent(content);
        node.appendChild(element);
        return element;
    }

}
