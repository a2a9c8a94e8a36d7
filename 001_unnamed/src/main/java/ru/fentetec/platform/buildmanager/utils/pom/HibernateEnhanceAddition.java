/*
 * Adds a Hibernate bytecode enhancement plugin to a Maven POM held in memory. edit() finds or
 * creates project/build/plugins and appends a plugin with fixed coordinates and one execution
 * running the enhance goal. Its configuration turns lazy initialization on and turns dirty
 * tracking and association management off. The inherited save() then writes the file.
 */
package ru.fentetec.platform.buildmanager.utils.pom;

import org.w3c.dom.Node;

import ru.fentetec.platform.buildmanager.utils.xml.XmlDocumentEditor;

public class HibernateEnhanceAddition extends XmlDocumentEditor {

    private static final String PLUGIN_VERSION = "6.5.2.Final";

    public HibernateEnhanceAddition(String pomFile) {
        super(pomFile);
    }

    @Override
    public void edit() {
        // The document element is taken as the project element, so a leading comment or
        // processing instruction is skipped.
        Node rootNode = document.getDocumentElement();
        Node buildNode = getOrCreateNode(rootNode, "build");
        Node pluginsNode = getOrCreateNode(buildNode, "plugins");

        // A new plugin element is appended on each call, even when the same plugin is already
        // declared, so edit() should run once per file.
        Node pluginNode = createElement(pluginsNode, "plugin");

        createElement(pluginNode, "groupId", "org.hibernate.orm.tooling");
        createElement(pluginNode, "artifactId", "hibernate-enhance-maven-plugin");
        createElement(pluginNode, "version", getVersion());
        Node executionsNode = createElement(pluginNode, "executions");
        Node executionNode = createElement(executionsNode, "execution");
        Node configurationNode = createElement(executionNode, "configuration");

        createElement(configurationNode, "failOnError", "true");
        createElement(configurationNode, "enableLazyInitialization", "true");
        createElement(configurationNode, "enableDirtyTracking", "false");
        createElement(configurationNode, "enableAssociationManagement", "false");

        Node goalsNode = createElement(executionNode, "goals");
        createElement(goalsNode, "goal", "enhance");

    }

    private String getVersion() {
        return PLUGIN_VERSION;
    }
}
