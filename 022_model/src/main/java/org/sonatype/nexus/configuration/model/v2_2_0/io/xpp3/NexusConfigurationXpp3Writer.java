/*
 * Serializes an in-memory Configuration object graph into an indented XML document through the
 * XmlPull serializer API. Each public write method builds a fresh MXSerializer, sets two-space
 * indentation and newline separators, opens the document, and hands the serializer to
 * writeConfiguration under the root name nexusConfiguration. From there each private writeX method
 * opens the element name its caller passes, writes its fields as child elements, recurses into
 * nested objects and lists, and closes the element; the one serializer is the only state passed
 * along. Null strings and objects, false flags, zero numbers and null or empty lists leave no
 * element.
 */
package org.sonatype.nexus.configuration.model.v2_2_0.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v2_2_0.CErrorReporting;
import org.sonatype.nexus.configuration.model.v2_2_0.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_2_0.CLocalStorage;
import org.sonatype.nexus.configuration.model.v2_2_0.CMirror;
import org.sonatype.nexus.configuration.model.v2_2_0.CNotification;
import org.sonatype.nexus.configuration.model.v2_2_0.CNotificationTarget;
import org.sonatype.nexus.configuration.model.v2_2_0.CPathMappingItem;
import org.sonatype.nexus.configuration.model.v2_2_0.CPlugin;
import org.sonatype.nexus.configuration.model.v2_2_0.CProps;
import org.sonatype.nexus.configuration.model.v2_2_0.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v2_2_0.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v2_2_0.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_2_0.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v2_2_0.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v2_2_0.CRepository;
import org.sonatype.nexus.configuration.model.v2_2_0.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v2_2_0.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v2_2_0.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v2_2_0.CRouting;
import org.sonatype.nexus.configuration.model.v2_2_0.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v2_2_0.CScheduledTask;
import org.sonatype.nexus.configuration.model.v2_2_0.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v2_2_0.Configuration;

/**
 * Keeps no mutable fields: every write call creates and uses its own serializer, so one instance
 * can be reused for repeated writes and calls on different outputs share nothing through this
 * class.
 */
public class NexusConfigurationXpp3Writer {

    /**
     * Passed as the namespace of every startTag and endTag call; since it is null and no prefix is
     * ever bound here, every element is written with its plain local name.
     */
    private static final String NAMESPACE = null;

    /**
     * Writer variant: the Writer turns characters into bytes, so the model encoding given to
     * startDocument only labels the XML declaration and does not change how the text is encoded.
     */
    public void write(Writer writer, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        // Two spaces per nesting level, so a child of the root is indented by two spaces and a
        // grandchild by four.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        // Fixes the separator to a single newline whatever the platform's own line separator is,
        // so the same model gives the same text everywhere.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        serializer.setOutput(writer);
        // A null standalone argument means the XML declaration carries no standalone attribute;
        // only version and the model encoding are written.
        serializer.startDocument(configuration.getModelEncoding(), null);
        // The whole tree is written by this one call; endDocument must come after it, since the
        // recursive writers leave the serializer positioned after the closed root element.
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // Closes anything still open and flushes the serializer's output to the Writer; nothing in
        // this method closes the Writer, which stays owned by the caller.
        serializer.endDocument();
    }

    /**
     * Stream variant: the serializer encodes characters itself, so the model encoding matters for
     * the bytes produced here, not just for the declaration.
     */
    public void write(OutputStream stream, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // The same model encoding is used for the byte encoding here and for the declaration on
        // the next call, so a reader that trusts the declaration decodes the bytes with the
        // charset they were written in.
        serializer.setOutput(stream, configuration.getModelEncoding());
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // Flushes buffered output into the stream; the stream itself is left open for the caller.
        serializer.endDocument();
    }

    /**
     * Flags are written only when true, so their element text is only ever "true", the result of
     * String.valueOf(true). A false flag leaves no element. Strings go through text(), which
     * escapes markup characters; for example "a&b" is written as "a&amp;b".
     */
    private void writeCErrorReporting(CErrorReporting cErrorReporting, String tagName, XmlSerializer serializer)
            throws IOException {
        // Opens the element under the caller's name; writeConfiguration passes errorReporting, and
        // everything written until the matching endTag below becomes its children.
        serializer.startTag(NAMESPACE, tagName);
        if (cErrorReporting.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cErrorReporting.isEnabled())).endTag(NAMESPACE,
                    "enabled");
        }
        // Each string child is written only when its getter returns non-null, so a reader sees an
        // absent element both for a field never set and for one cleared to null.
        if (cErrorReporting.getJiraUrl() != null) {
            serializer.startTag(NAMESPACE, "jiraUrl").text(cErrorReporting.getJiraUrl()).endTag(NAMESPACE, "jiraUrl");
        }
        if (cErrorReporting.getJiraProject() != null) {
            serializer.startTag(NAMESPACE, "jiraProject").text(cErrorReporting.getJiraProject()).endTag(NAMESPACE,
                    "jiraProject");
        }
        if (cErrorReporting.getJiraUsername() != null) {
            serializer.startTag(NAMESPACE, "jiraUsername").text(cErrorReporting.getJiraUsername())
                    .endTag(NAMESPACE, "jiraUsername");
        }
        if (cErrorReporting.getJiraPassword() != null) {
            serializer.startTag(NAMESPACE, "jiraPassword").text(cErrorReporting.getJiraPassword()).endTag(NAMESPACE,
                    "jiraPassword");
        }
        if (cErrorReporting.isUseGlobalProxy()) {
            serializer.startTag(NAMESPACE, "useGlobalProxy").text(String.valueOf(cErrorReporting.isUseGlobalProxy()))
                    .endTag(NAMESPACE, "useGlobalProxy");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Called only from writeConfiguration under the name httpProxy; an object with every field at
     * its default still produces the element, just with no children.
     */
    private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cHttpProxySettings.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(NAMESPACE,
                    "enabled");
        }
        // Zero means no element, so an unset port and port 0 cannot be told apart in the output;
        // for example 8080 is written as text 8080, while 0 is skipped. A negative value is not
        // zero and would be written with its minus sign.
        if (cHttpProxySettings.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE,
                    "port");
        }
        if (cHttpProxySettings.getProxyPolicy() != null) {
            serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE,
                    "proxyPolicy");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Both children are optional, so a local storage whose provider and url are null still yields
     * an empty element under the caller's name, here always localStorage.
     */
    private void writeCLocalStorage(CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cLocalStorage.getProvider() != null) {
            serializer.startTag(NAMESPACE, "provider").text(cLocalStorage.getProvider()).endTag(NAMESPACE, "provider");
        }
        if (cLocalStorage.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cLocalStorage.getUrl()).endTag(NAMESPACE, "url");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Shared by the mirror lists of both remote storage and repository; both call sites use the
     * element name mirror inside a mirrors wrapper, so only the parent element tells the two lists
     * apart.
     */
    private void writeCMirror(CMirror cMirror, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cMirror.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cMirror.getId()).endTag(NAMESPACE, "id");
        }
        if (cMirror.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cMirror.getUrl()).endTag(NAMESPACE, "url");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written under notification from writeConfiguration, as that method's last child.
     */
    private void writeCNotification(CNotification cNotification, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cNotification.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cNotification.isEnabled())).endTag(NAMESPACE,
                    "enabled");
        }
        // Null and empty lists are treated the same: neither writes the notificationTargets
        // wrapper. A list of two targets writes the wrapper once with two notificationTarget
        // children, in the list's iteration order.
        if (cNotification.getNotificationTargets() != null && cNotification.getNotificationTargets().size() > 0) {
            serializer.startTag(NAMESPACE, "notificationTargets");
            Iterator iter = cNotification.getNotificationTargets().iterator();
            while (iter.hasNext()) {
                // The raw iterator needs this cast; an element of another type throws
                // ClassCastException partway through, leaving the output with unclosed elements
                // already written.
                CNotificationTarget notificationTarget = (CNotificationTarget) iter.next();
                writeCNotificationTarget(notificationTarget, "notificationTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "notificationTargets");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Each target holds one optional id and three optional string lists, each written as a plural
     * wrapper with one singular child per entry.
     */
    private void writeCNotificationTarget(CNotificationTarget cNotificationTarget, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cNotificationTarget.getTargetId() != null) {
            serializer.startTag(NAMESPACE, "targetId").text(cNotificationTarget.getTargetId()).endTag(NAMESPACE, "targetId");
        }
        // For roles a and b this writes a targetRoles element containing two targetRole elements
        // with texts a and b; with no roles no wrapper appears at all.
        if (cNotificationTarget.getTargetRoles() != null && cNotificationTarget.getTargetRoles().size() > 0) {
            serializer.startTag(NAMESPACE, "targetRoles");
            Iterator iter = cNotificationTarget.getTargetRoles().iterator();
            while (iter.hasNext()) {
                String targetRole = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetRole").text(targetRole).endTag(NAMESPACE, "targetRole");
            }
            serializer.endTag(NAMESPACE, "targetRoles");
        }
        // Users and externals follow the same wrapper rule as roles, and the three wrappers always
        // come in the order roles, users, externals.
        if (cNotificationTarget.getTargetUsers() != null && cNotificationTarget.getTargetUsers().size() > 0) {
            serializer.startTag(NAMESPACE, "targetUsers");
            Iterator iter = cNotificationTarget.getTargetUsers().iterator();
            while (iter.hasNext()) {
                String targetUser = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetUser").text(targetUser).endTag(NAMESPACE, "targetUser");
            }
            serializer.endTag(NAMESPACE, "targetUsers");
        }
        if (cNotificationTarget.getTargetExternals() != null && cNotificationTarget.getTargetExternals().size() > 0) {
            serializer.startTag(NAMESPACE, "targetExternals");
            Iterator iter = cNotificationTarget.getTargetExternals().iterator();
            while (iter.hasNext()) {
                String targetExternal = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetExternal").text(targetExternal).endTag(NAMESPACE, "targetExternal");
            }
            serializer.endTag(NAMESPACE, "targetExternals");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Reached only from writeCRepositoryGrouping, which names each item pathMapping; the scalar
     * id, groupId and routeType precede the two lists.
     */
    private void writeCPathMappingItem(CPathMappingItem cPathMappingItem, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cPathMappingItem.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cPathMappingItem.getId()).endTag(NAMESPACE, "id");
        }
        if (cPathMappingItem.getGroupId() != null) {
            serializer.startTag(NAMESPACE, "groupId").text(cPathMappingItem.getGroupId()).endTag(NAMESPACE, "groupId");
        }
        if (cPathMappingItem.getRouteType() != null) {
            serializer.startTag(NAMESPACE, "routeType").text(cPathMappingItem.getRouteType()).endTag(NAMESPACE, "routeType");
        }
        // Route patterns and repository ids are plain strings written through text(), so any
        // ampersand or angle bracket in a pattern is escaped rather than breaking the document.
        if (cPathMappingItem.getRoutePatterns() != null && cPathMappingItem.getRoutePatterns().size() > 0) {
            serializer.startTag(NAMESPACE, "routePatterns");
            Iterator iter = cPathMappingItem.getRoutePatterns().iterator();
            while (iter.hasNext()) {
                String routePattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "routePattern").text(routePattern).endTag(NAMESPACE, "routePattern");
            }
            serializer.endTag(NAMESPACE, "routePatterns");
        }
        // The repository list writes one repository child per id; these share the element name
        // used for full repository entries under the root, and only nesting distinguishes them.
        if (cPathMappingItem.getRepositories() != null && cPathMappingItem.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");
            Iterator iter = cPathMappingItem.getRepositories().iterator();
            while (iter.hasNext()) {
                String repository = (String) iter.next();
                serializer.startTag(NAMESPACE, "repository").text(repository).endTag(NAMESPACE, "repository");
            }
            serializer.endTag(NAMESPACE, "repositories");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Plugins are written under the name plugin inside the root's plugins wrapper, in the list's
     * iteration order.
     */
    private void writeCPlugin(CPlugin cPlugin, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cPlugin.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cPlugin.getType()).endTag(NAMESPACE, "type");
        }
        if (cPlugin.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cPlugin.getId()).endTag(NAMESPACE, "id");
        }
        if (cPlugin.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cPlugin.getName()).endTag(NAMESPACE, "name");
        }
        if (cPlugin.getStatus() != null) {
            serializer.startTag(NAMESPACE, "status").text(cPlugin.getStatus()).endTag(NAMESPACE, "status");
        }
        // The external configuration is written as an Xpp3Dom tree under its own root element name
        // rather than a fixed tag, as the last child of the plugin. A value that is not an Xpp3Dom
        // makes the cast throw ClassCastException.
        if (cPlugin.getExternalConfiguration() != null) {
            ((Xpp3Dom) cPlugin.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Used for scheduled task properties, each written as a property element with optional key and
     * value children.
     */
    private void writeCProps(CProps cProps, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cProps.getKey() != null) {
            serializer.startTag(NAMESPACE, "key").text(cProps.getKey()).endTag(NAMESPACE, "key");
        }
        if (cProps.getValue() != null) {
            serializer.startTag(NAMESPACE, "value").text(cProps.getValue()).endTag(NAMESPACE, "value");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Reached from remote storage and from remote HTTP proxy settings, both under the name
     * authentication; every field is an independent optional string, so any subset of username,
     * NTLM, trust-store and key-store children may appear.
     */
    private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteAuthentication.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cRemoteAuthentication.getUsername())
                    .endTag(NAMESPACE, "username");
        }
        // The password text goes through text() like any other string, so it is escaped but
        // otherwise written exactly as the getter returns it.
        if (cRemoteAuthentication.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cRemoteAuthentication.getPassword())
                    .endTag(NAMESPACE, "password");
        }
        if (cRemoteAuthentication.getNtlmHost() != null) {
            serializer.startTag(NAMESPACE, "ntlmHost").text(cRemoteAuthentication.getNtlmHost())
                    .endTag(NAMESPACE, "ntlmHost");
        }
        if (cRemoteAuthentication.getNtlmDomain() != null) {
            serializer.startTag(NAMESPACE, "ntlmDomain").text(cRemoteAuthentication.getNtlmDomain())
                    .endTag(NAMESPACE, "ntlmDomain");
        }
        if (cRemoteAuthentication.getTrustStore() != null) {
            serializer.startTag(NAMESPACE, "trustStore").text(cRemoteAuthentication.getTrustStore())
                    .endTag(NAMESPACE, "trustStore");
        }
        if (cRemoteAuthentication.getTrustStorePassword() != null) {
            serializer.startTag(NAMESPACE, "trustStorePassword").text(cRemoteAuthentication.getTrustStorePassword())
                    .endTag(NAMESPACE, "trustStorePassword");
        }
        if (cRemoteAuthentication.getKeyStore() != null) {
            serializer.startTag(NAMESPACE, "keyStore").text(cRemoteAuthentication.getKeyStore()).endTag(NAMESPACE, "keyStore");
        }
        if (cRemoteAuthentication.getKeyStorePassword() != null) {
            serializer.startTag(NAMESPACE, "keyStorePassword").text(cRemoteAuthentication.getKeyStorePassword())
                    .endTag(NAMESPACE, "keyStorePassword");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Serves two places: the root's globalConnectionSettings and a remote storage's
     * connectionSettings, which differ only in the element name passed in.
     */
    private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        // The timeout and retry count are omitted when zero, so a configured value of 0 reads back
        // the same as an absent one; a count of 3 is written as text 3.
        if (cRemoteConnectionSettings.getConnectionTimeout() != 0) {
            serializer.startTag(NAMESPACE, "connectionTimeout")
                    .text(String.valueOf(cRemoteConnectionSettings.getConnectionTimeout()))
                    .endTag(NAMESPACE, "connectionTimeout");
        }
        if (cRemoteConnectionSettings.getRetrievalRetryCount() != 0) {
            serializer.startTag(NAMESPACE, "retrievalRetryCount")
                    .text(String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount()))
                    .endTag(NAMESPACE, "retrievalRetryCount");
        }
        // The two customization strings are written only when non-null and keep their order after
        // the numeric fields.
        if (cRemoteConnectionSettings.getQueryString() != null) {
            serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString())
                    .endTag(NAMESPACE, "queryString");
        }
        if (cRemoteConnectionSettings.getUserAgentCustomizationString() != null) {
            serializer.startTag(NAMESPACE, "userAgentCustomizationString")
                    .text(cRemoteConnectionSettings.getUserAgentCustomizationString())
                    .endTag(NAMESPACE, "userAgentCustomizationString");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Serves the root's globalHttpProxySettings and a remote storage's httpProxySettings; the
     * nested authentication is written inside this element before the host list.
     */
    private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteHttpProxySettings.isBlockInheritance()) {
            serializer.startTag(NAMESPACE, "blockInheritance")
                    .text(String.valueOf(cRemoteHttpProxySettings.isBlockInheritance()))
                    .endTag(NAMESPACE, "blockInheritance");
        }
        if (cRemoteHttpProxySettings.getProxyHostname() != null) {
            serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname())
                    .endTag(NAMESPACE, "proxyHostname");
        }
        // A proxy port of 0 leaves no element, the same rule as the other integer fields in this
        // class.
        if (cRemoteHttpProxySettings.getProxyPort() != 0) {
            serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort()))
                    .endTag(NAMESPACE, "proxyPort");
        }
        if (cRemoteHttpProxySettings.getAuthentication() != null) {
            // Recursion into the authentication writer happens while this element is still open,
            // so the authentication element becomes its child.
            writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
        }
        // Each host goes into its own nonProxyHost element inside one nonProxyHosts wrapper; a
        // null or empty list writes no wrapper.
        if (cRemoteHttpProxySettings.getNonProxyHosts() != null && cRemoteHttpProxySettings.getNonProxyHosts().size() > 0) {
            serializer.startTag(NAMESPACE, "nonProxyHosts");
            Iterator iter = cRemoteHttpProxySettings.getNonProxyHosts().iterator();
            while (iter.hasNext()) {
                String nonProxyHost = (String) iter.next();
                serializer.startTag(NAMESPACE, "nonProxyHost").text(nonProxyHost).endTag(NAMESPACE, "nonProxyHost");
            }
            serializer.endTag(NAMESPACE, "nonProxyHosts");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written once per entry of the root's remoteNexusInstances list, under the name
     * remoteNexusInstance, with optional alias and instanceUrl children.
     */
    private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteNexusInstance.getAlias() != null) {
            serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
        }
        if (cRemoteNexusInstance.getInstanceUrl() != null) {
            serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl())
                    .endTag(NAMESPACE, "instanceUrl");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Called only for a repository's remoteStorage; the nested authentication, connection settings
     * and proxy settings are each written by their own writer while this element stays open.
     */
    private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteStorage.getProvider() != null) {
            serializer.startTag(NAMESPACE, "provider").text(cRemoteStorage.getProvider()).endTag(NAMESPACE, "provider");
        }
        if (cRemoteStorage.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cRemoteStorage.getUrl()).endTag(NAMESPACE, "url");
        }
        if (cRemoteStorage.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
        }
        if (cRemoteStorage.getConnectionSettings() != null) {
            writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
        }
        // A false inherit flag leaves no element, so inheritance being switched off is recorded
        // only by the absence of inheritHttpProxySettings.
        if (cRemoteStorage.isInheritHttpProxySettings()) {
            serializer.startTag(NAMESPACE, "inheritHttpProxySettings")
                    .text(String.valueOf(cRemoteStorage.isInheritHttpProxySettings()))
                    .endTag(NAMESPACE, "inheritHttpProxySettings");
        }
        // The proxy settings are written whenever present, independent of the inherit flag above;
        // the flag does not suppress them.
        if (cRemoteStorage.getHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer);
        }
        // These mirrors use the same mirrors and mirror names as the repository-level list, and
        // only their parent remoteStorage element separates them.
        if (cRemoteStorage.getMirrors() != null && cRemoteStorage.getMirrors().size() > 0) {
            serializer.startTag(NAMESPACE, "mirrors");
            Iterator iter = cRemoteStorage.getMirrors().iterator();
            while (iter.hasNext()) {
                CMirror mirror = (CMirror) iter.next();
                writeCMirror(mirror, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository entry with up to seventeen children in a fixed order: identity strings
     * first, then flags and the not-found cache TTL, then nested storages, mirrors and external
     * configuration.
     */
    private void writeCRepository(CRepository cRepository, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRepository.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
        }
        if (cRepository.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
        }
        if (cRepository.getProviderRole() != null) {
            serializer.startTag(NAMESPACE, "providerRole").text(cRepository.getProviderRole())
                    .endTag(NAMESPACE, "providerRole");
        }
        if (cRepository.getProviderHint() != null) {
            serializer.startTag(NAMESPACE, "providerHint").text(cRepository.getProviderHint())
                    .endTag(NAMESPACE, "providerHint");
        }
        if (cRepository.getPathPrefix() != null) {
            serializer.startTag(NAMESPACE, "pathPrefix").text(cRepository.getPathPrefix()).endTag(NAMESPACE, "pathPrefix");
        }
        if (cRepository.getLocalStatus() != null) {
            serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus()).endTag(NAMESPACE, "localStatus");
        }
        // Each boolean below is written only when true, so a repository with every flag false
        // carries none of these elements.
        if (cRepository.isNotFoundCacheActive()) {
            serializer.startTag(NAMESPACE, "notFoundCacheActive")
                    .text(String.valueOf(cRepository.isNotFoundCacheActive()))
                    .endTag(NAMESPACE, "notFoundCacheActive");
        }
        // The TTL is an integer compared with zero; a TTL of 0 is omitted, while 1440 would be
        // written as text 1440.
        if (cRepository.getNotFoundCacheTTL() != 0) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL()))
                    .endTag(NAMESPACE, "notFoundCacheTTL");
        }
        if (cRepository.isUserManaged()) {
            serializer.startTag(NAMESPACE, "userManaged").text(String.valueOf(cRepository.isUserManaged()))
                    .endTag(NAMESPACE, "userManaged");
        }
        if (cRepository.isExposed()) {
            serializer.startTag(NAMESPACE, "exposed").text(String.valueOf(cRepository.isExposed())).endTag(NAMESPACE, "exposed");
        }
        if (cRepository.isBrowseable()) {
            serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable()))
                    .endTag(NAMESPACE, "browseable");
        }
        if (cRepository.getWritePolicy() != null) {
            serializer.startTag(NAMESPACE, "writePolicy").text(cRepository.getWritePolicy()).endTag(NAMESPACE, "writePolicy");
        }
        if (cRepository.isIndexable()) {
            serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE,
                    "indexable");
        }
        if (cRepository.isSearchable()) {
            serializer.startTag(NAMESPACE, "searchable").text(String.valueOf(cRepository.isSearchable())).endTag(NAMESPACE,
                    "searchable");
        }
        // Local storage is written before remote storage, and both before the mirror list,
        // whatever order they were set in on the model.
        if (cRepository.getLocalStorage() != null) {
            writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
        }
        if (cRepository.getRemoteStorage() != null) {
            writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
        }
        if (cRepository.getMirrors() != null && cRepository.getMirrors().size() > 0) {
            serializer.startTag(NAMESPACE, "mirrors");
            Iterator iter = cRepository.getMirrors().iterator();
            while (iter.hasNext()) {
                CMirror mirror = (CMirror) iter.next();
                writeCMirror(mirror, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }
        // As with plugins, the external configuration appears under its own Xpp3Dom root name as
        // the last child, and a non-Xpp3Dom value fails the cast with ClassCastException.
        if (cRepository.getExternalConfiguration() != null) {
            ((Xpp3Dom) cRepository.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Unlike lists on the root, a non-null grouping always produces the repositoryGrouping
     * element, even when its path mappings are null or empty and it has no children.
     */
    private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0) {
            serializer.startTag(NAMESPACE, "pathMappings");
            Iterator iter = cRepositoryGrouping.getPathMappings().iterator();
            while (iter.hasNext()) {
                CPathMappingItem pathMappingItem = (CPathMappingItem) iter.next();
                writeCPathMappingItem(pathMappingItem, "pathMapping", serializer);
            }
            serializer.endTag(NAMESPACE, "pathMappings");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written once per entry of the root's repositoryTargets list, under the name
     * repositoryTarget.
     */
    private void writeCRepositoryTarget(CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRepositoryTarget.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepositoryTarget.getId()).endTag(NAMESPACE, "id");
        }
        if (cRepositoryTarget.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepositoryTarget.getName()).endTag(NAMESPACE, "name");
        }
        if (cRepositoryTarget.getContentClass() != null) {
            serializer.startTag(NAMESPACE, "contentClass").text(cRepositoryTarget.getContentClass())
                    .endTag(NAMESPACE, "contentClass");
        }
        // Each pattern string becomes a pattern child of one patterns wrapper; null or empty
        // pattern lists write no wrapper.
        if (cRepositoryTarget.getPatterns() != null && cRepositoryTarget.getPatterns().size() > 0) {
            serializer.startTag(NAMESPACE, "patterns");
            Iterator iter = cRepositoryTarget.getPatterns().iterator();
            while (iter.hasNext()) {
                String pattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "pattern").text(pattern).endTag(NAMESPACE, "pattern");
            }
            serializer.endTag(NAMESPACE, "patterns");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written under restApi; the forceBaseUrl flag appears only when true and uiTimeout only when
     * non-zero.
     */
    private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRestApiSettings.getBaseUrl() != null) {
            serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
        }
        if (cRestApiSettings.isForceBaseUrl()) {
            serializer.startTag(NAMESPACE, "forceBaseUrl").text(String.valueOf(cRestApiSettings.isForceBaseUrl()))
                    .endTag(NAMESPACE, "forceBaseUrl");
        }
        // A uiTimeout of 0 is omitted, so it cannot be told apart from an unset value; 60 is
        // written as text 60.
        if (cRestApiSettings.getUiTimeout() != 0) {
            serializer.startTag(NAMESPACE, "uiTimeout").text(String.valueOf(cRestApiSettings.getUiTimeout()))
                    .endTag(NAMESPACE, "uiTimeout");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A routing object whose resolveLinks is false still writes the routing element, but with no
     * children.
     */
    private void writeCRouting(CRouting cRouting, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cRouting.isResolveLinks()) {
            serializer.startTag(NAMESPACE, "resolveLinks").text(String.valueOf(cRouting.isResolveLinks()))
                    .endTag(NAMESPACE, "resolveLinks");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written under the name schedule from writeCScheduledTask; the numeric dates are long values
     * compared with 0L.
     */
    private void writeCScheduleConfig(CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cScheduleConfig.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cScheduleConfig.getType()).endTag(NAMESPACE, "type");
        }
        // Both dates are omitted when 0L; any other long, including a negative one, is written
        // with String.valueOf as decimal digits.
        if (cScheduleConfig.getStartDate() != 0L) {
            serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cScheduleConfig.getStartDate()))
                    .endTag(NAMESPACE, "startDate");
        }
        if (cScheduleConfig.getEndDate() != 0L) {
            serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cScheduleConfig.getEndDate()))
                    .endTag(NAMESPACE, "endDate");
        }
        // The wrapper and each entry both use the name daysOfWeek, so two days give a daysOfWeek
        // element holding two daysOfWeek children; a reader must tell them apart by nesting depth.
        if (cScheduleConfig.getDaysOfWeek() != null && cScheduleConfig.getDaysOfWeek().size() > 0) {
            serializer.startTag(NAMESPACE, "daysOfWeek");
            Iterator iter = cScheduleConfig.getDaysOfWeek().iterator();
            while (iter.hasNext()) {
                String daysOfWeek = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
            }
            serializer.endTag(NAMESPACE, "daysOfWeek");
        }
        // Days of month follow the same pattern, with wrapper and entries both named daysOfMonth.
        if (cScheduleConfig.getDaysOfMonth() != null && cScheduleConfig.getDaysOfMonth().size() > 0) {
            serializer.startTag(NAMESPACE, "daysOfMonth");
            Iterator iter = cScheduleConfig.getDaysOfMonth().iterator();
            while (iter.hasNext()) {
                String daysOfMonth = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
            }
            serializer.endTag(NAMESPACE, "daysOfMonth");
        }
        if (cScheduleConfig.getCronCommand() != null) {
            serializer.startTag(NAMESPACE, "cronCommand").text(cScheduleConfig.getCronCommand()).endTag(NAMESPACE,
                    "cronCommand");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written under the name task inside the root's tasks wrapper; the scalar fields come first,
     * then the nested schedule, then the property list.
     */
    private void writeCScheduledTask(CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cScheduledTask.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cScheduledTask.getId()).endTag(NAMESPACE, "id");
        }
        if (cScheduledTask.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cScheduledTask.getName()).endTag(NAMESPACE, "name");
        }
        if (cScheduledTask.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cScheduledTask.isEnabled())).endTag(NAMESPACE,
                    "enabled");
        }
        if (cScheduledTask.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cScheduledTask.getType()).endTag(NAMESPACE, "type");
        }
        if (cScheduledTask.getStatus() != null) {
            serializer.startTag(NAMESPACE, "status").text(cScheduledTask.getStatus()).endTag(NAMESPACE, "status");
        }
        // Run times are longs omitted when 0L, so a task that never ran has no lastRun element
        // rather than a zero.
        if (cScheduledTask.getLastRun() != 0L) {
            serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun()))
                    .endTag(NAMESPACE, "lastRun");
        }
        if (cScheduledTask.getNextRun() != 0L) {
            serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun()))
                    .endTag(NAMESPACE, "nextRun");
        }
        if (cScheduledTask.getSchedule() != null) {
            writeCScheduleConfig(cScheduledTask.getSchedule(), "schedule", serializer);
        }
        // Each property is written by writeCProps under the name property inside one properties
        // wrapper.
        if (cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0) {
            serializer.startTag(NAMESPACE, "properties");
            Iterator iter = cScheduledTask.getProperties().iterator();
            while (iter.hasNext()) {
                CProps props = (CProps) iter.next();
                writeCProps(props, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Written under smtpConfiguration; the port follows the zero rule and the three flags follow
     * the true-only rule used elsewhere in this class.
     */
    private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (cSmtpConfiguration.getHostname() != null) {
            serializer.startTag(NAMESPACE, "hostname").text(cSmtpConfiguration.getHostname()).endTag(NAMESPACE, "hostname");
        }
        if (cSmtpConfiguration.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cSmtpConfiguration.getPort())).endTag(NAMESPACE,
                    "port");
        }
        if (cSmtpConfiguration.isSslEnabled()) {
            serializer.startTag(NAMESPACE, "sslEnabled").text(String.valueOf(cSmtpConfiguration.isSslEnabled())).endTag(NAMESPACE,
                    "sslEnabled");
        }
        if (cSmtpConfiguration.isTlsEnabled()) {
            serializer.startTag(NAMESPACE, "tlsEnabled").text(String.valueOf(cSmtpConfiguration.isTlsEnabled())).endTag(NAMESPACE,
                    "tlsEnabled");
        }
        if (cSmtpConfiguration.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cSmtpConfiguration.getUsername()).endTag(NAMESPACE, "username");
        }
        if (cSmtpConfiguration.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cSmtpConfiguration.getPassword()).endTag(NAMESPACE, "password");
        }
        if (cSmtpConfiguration.isDebugMode()) {
            serializer.startTag(NAMESPACE, "debugMode").text(String.valueOf(cSmtpConfiguration.isDebugMode())).endTag(NAMESPACE,
                    "debugMode");
        }
        if (cSmtpConfiguration.getSystemEmailAddress() != null) {
            serializer.startTag(NAMESPACE, "systemEmailAddress").text(cSmtpConfiguration.getSystemEmailAddress())
                    .endTag(NAMESPACE, "systemEmailAddress");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the root element's children in a fixed order: version strings, global connection and
     * proxy settings, REST and HTTP proxy settings, routing, then the repository, grouping, remote
     * instance, target and task sections, and finally SMTP, error reporting, plugins and
     * notification.
     */
    private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);
        if (configuration.getVersion() != null) {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }
        if (configuration.getNexusVersion() != null) {
            serializer.startTag(NAMESPACE, "nexusVersion").text(configuration.getNexusVersion())
                    .endTag(NAMESPACE, "nexusVersion");
        }
        // Global connection and proxy settings reuse the same writers as remote storage, only
        // under the global element names.
        if (configuration.getGlobalConnectionSettings() != null) {
            writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings",
                    serializer);
        }
        if (configuration.getGlobalHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer);
        }
        if (configuration.getRestApi() != null) {
            writeCRestApiSettings(configuration.getRestApi(), "restApi", serializer);
        }
        if (configuration.getHttpProxy() != null) {
            writeCHttpProxySettings(configuration.getHttpProxy(), "httpProxy", serializer);
        }
        if (configuration.getRouting() != null) {
            writeCRouting(configuration.getRouting(), "routing", serializer);
        }
        // Repositories are written in the list's iteration order, each as a repository element; a
        // null or empty list writes no repositories wrapper.
        if (configuration.getRepositories() != null && configuration.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");
            Iterator iter = configuration.getRepositories().iterator();
            while (iter.hasNext()) {
                CRepository repository = (CRepository) iter.next();
                writeCRepository(repository, "repository", serializer);
            }
            serializer.endTag(NAMESPACE, "repositories");
        }
        if (configuration.getRepositoryGrouping() != null) {
            writeCRepositoryGrouping(configuration.getRepositoryGrouping(), "repositoryGrouping", serializer);
        }
        // Remote instances, repository targets and tasks below each follow the same wrapper rule:
        // the plural element appears only for a non-null, non-empty list.
        if (configuration.getRemoteNexusInstances() != null && configuration.getRemoteNexusInstances().size() > 0) {
            serializer.startTag(NAMESPACE, "remoteNexusInstances");
            Iterator iter = configuration.getRemoteNexusInstances().iterator();
            while (iter.hasNext()) {
                CRemoteNexusInstance remoteNexusInstance = (CRemoteNexusInstance) iter.next();
                writeCRemoteNexusInstance(remoteNexusInstance, "remoteNexusInstance", serializer);
            }
            serializer.endTag(NAMESPACE, "remoteNexusInstances");
        }
        if (configuration.getRepositoryTargets() != null && configuration.getRepositoryTargets().size() > 0) {
            serializer.startTag(NAMESPACE, "repositoryTargets");
            Iterator iter = configuration.getRepositoryTargets().iterator();
            while (iter.hasNext()) {
                CRepositoryTarget repositoryTarget = (CRepositoryTarget) iter.next();
                writeCRepositoryTarget(repositoryTarget, "repositoryTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryTargets");
        }
        if (configuration.getTasks() != null && configuration.getTasks().size() > 0) {
            serializer.startTag(NAMESPACE, "tasks");
            Iterator iter = configuration.getTasks().iterator();
            while (iter.hasNext()) {
                CScheduledTask scheduledTask = (CScheduledTask) iter.next();
                writeCScheduledTask(scheduledTask, "task", serializer);
            }
            serializer.endTag(NAMESPACE, "tasks");
        }
        if (configuration.getSmtpConfiguration() != null) {
            writeCSmtpConfiguration(configuration.getSmtpConfiguration(), "smtpConfiguration", serializer);
        }
        if (configuration.getErrorReporting() != null) {
            writeCErrorReporting(configuration.getErrorReporting(), "errorReporting", serializer);
        }
        // Plugins come after error reporting and before notification; a non-CPlugin element in the
        // list fails its cast after the earlier sections have already been written.
        if (configuration.getPlugins() != null && configuration.getPlugins().size() > 0) {
            serializer.startTag(NAMESPACE, "plugins");
            Iterator iter = configuration.getPlugins().iterator();
            while (iter.hasNext()) {
                CPlugin plugin = (CPlugin) iter.next();
                writeCPlugin(plugin, "plugin", serializer);
            }
            serializer.endTag(NAMESPACE, "plugins");
        }
        if (configuration.getNotification() != null) {
            writeCNotification(configuration.getNotification(), "notification", serializer);
        }
        // Closes the root element opened above; after this the public write method ends the
        // document.
        serializer.endTag(NAMESPACE, tagName);
    }
}
