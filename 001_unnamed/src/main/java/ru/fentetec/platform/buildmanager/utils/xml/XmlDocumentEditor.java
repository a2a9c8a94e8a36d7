/*
 * An editable XML document: subclasses apply their changes in edit(), then save() writes the DOM
 * back to the path it was read from.
 */
package ru.fentetec.platform.buildmanager.utils.xml;

import ru.fentetec.platform.configuration.utils.Utils;

public abstract class XmlDocumentEditor extends XmlDocument {
    protected XmlDocumentEditor(String filePath) {
        super(filePath);
    }

    public abstract void edit();

    public void save() throws Exception {
        Utils.writeToFile(document, filePath, null);
    }
}
