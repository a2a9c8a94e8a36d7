/*
 * Turns an in-memory Nexus configuration object tree into an indented XML document with one
 * element per model object. Each public write method builds its own XmlPull serializer, opens the
 * document and hands off to writeConfiguration. That method walks the tree top-down and calls one
 * private writer per model type, and those writers call further writers for nested objects and
 * lists. The caller picks each element name, so one model type can appear under several tag names.
 * No state is kept between calls: the serializer is passed down as an argument, and values that
 * are null, zero, false or empty are left out of the output.
 */
package org.sonatype.nexus.configuration.model.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.CLocalStorage;
import org.sonatype.nexus.configuration.model.CMirror;
import org.sonatype.nexus.configuration.model.CNotification;
import org.sonatype.nexus.configuration.model.CNotificationTarget;
import org.sonatype.nexus.configuration.model.CPathMappingItem;
import org.sonatype.nexus.configuration.model.CPlugin;
import org.sonatype.nexus.configuration.model.CProps;
import org.sonatype.nexus.configuration.model.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.CRemoteProxySettings;
import org.sonatype.nexus.configuration.model.CRemoteStorage;
import org.sonatype.nexus.configuration.model.CRepository;
import org.sonatype.nexus.configuration.model.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.CRestApiSettings;
import org.sonatype.nexus.configuration.model.CRouting;
import org.sonatype.nexus.configuration.model.CScheduleConfig;
import org.sonatype.nexus.configuration.model.CScheduledTask;
import org.sonatype.nexus.configuration.model.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.Configuration;

/**
 * Writes a Nexus {@link Configuration} model as XML.
 */
@SuppressWarnings("all")
public class NexusConfigurationXpp3Writer {

    /**
     * Elements are written without a namespace.
     */
    private static final String NAMESPACE = null;

    /**
     * Writes the whole model to a character writer. endDocument flushes the writer but nothing
     * here closes it, so the caller keeps ownership. Because a Writer takes characters, the model
     * encoding only reaches the XML declaration and has no effect on the bytes the caller's writer
     * finally produces.
     */
    public void write(Writer writer, Configuration configuration) throws IOException {
        // A new serializer on each call means the writer object holds no per-document state, so
        // one instance can write many documents in turn.
        XmlSerializer serializer = new MXSerializer();
        // Two spaces per nesting level. Without this property and the next one, MXSerializer
        // writes the whole document on a single line.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        // A fixed line separator makes the output the same on every platform instead of following
        // the system line ending.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        serializer.setOutput(writer);
        // The encoding string only goes into the XML declaration. The null standalone argument
        // leaves the standalone attribute out of the declaration.
        serializer.startDocument(configuration.getModelEncoding(), null);
        // The root element name is fixed here; writeConfiguration itself accepts whatever tag name
        // it is given.
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // Closes any tags still open and flushes buffered output. If a nested writer throws
        // IOException, this line is never reached and the target may hold a partial document.
        serializer.endDocument();
    }

    /**
     * Byte-stream variant with the same serializer setup. Here the model encoding also decides how
     * characters become bytes, so the declaration and the real byte encoding agree.
     */
    public void write(OutputStream stream, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // Passing the encoding to setOutput is what makes the serializer encode characters with
        // it; the Writer variant has no matching step.
        serializer.setOutput(stream, configuration.getModelEncoding());
        // Uses the same encoding string as setOutput, which keeps the declared encoding consistent
        // with the bytes written to the stream.
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // Flushes the stream but does not close it; closing stays with the caller.
        serializer.endDocument();
    }

    /**
     * Writes the HTTP proxy block, which the root places under the tag httpProxy. Like every
     * writer here, it emits its wrapper element even when all children are omitted, which gives an
     * element with no content.
     */
    private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // Booleans are written only when true, so the text is always "true". A false flag leaves
        // no element at all, which is the same output as a flag that was never set.
        if (cHttpProxySettings.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(
                    NAMESPACE, "enabled");
        }
        // Numbers use zero as the unset marker. Port 0 writes nothing, and port 8082 becomes
        // <port>8082</port>. A negative port is still written, because the test is inequality with
        // zero, not positivity.
        if (cHttpProxySettings.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE,
                    "port");
        }
        // Strings go through the serializer's text call, which handles escaping of markup
        // characters such as < or &.
        if (cHttpProxySettings.getProxyPolicy() != null) {
            serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE,
                    "proxyPolicy");
        }
        // Each writer closes exactly the tag it opened, so nesting stays balanced no matter which
        // optional children were skipped.
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Local storage has only two optional strings. With both null the output is an empty
     * localStorage element, not a missing one, because the caller writes it whenever the object
     * itself is non-null.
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
     * Called once for each entry of a repository's mirror list, always with the tag name mirror.
     */
    private void writeCMirror(CMirror cMirror, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // A mirror whose id is null produces a mirror element without an id child. Nothing here
        // checks that ids are present or unique.
        if (cMirror.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cMirror.getId()).endTag(NAMESPACE, "id");
        }
        if (cMirror.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cMirror.getUrl()).endTag(NAMESPACE, "url");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Notification settings: an enabled flag followed by a wrapped list of targets.
     */
    private void writeCNotification(CNotification cNotification, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cNotification.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cNotification.isEnabled())).endTag(NAMESPACE,
                    "enabled");
        }
        // The wrapper element is written only for a non-empty list. A null list and an empty list
        // therefore give the same output: no notificationTargets element.
        if (cNotification.getNotificationTargets() != null && cNotification.getNotificationTargets().size() > 0) {
            serializer.startTag(NAMESPACE, "notificationTargets");

            // Iteration uses a raw Iterator with casts. Each element must be a
            // CNotificationTarget, or the cast throws ClassCastException partway through the
            // document.
            for (Iterator iter = cNotification.getNotificationTargets().iterator(); iter.hasNext();) {
                CNotificationTarget notificationTarget = (CNotificationTarget) iter.next();
                // Items are written in the list's iteration order, so the XML order follows the
                // model's list order.
                writeCNotificationTarget(notificationTarget, "notificationTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "notificationTargets");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Each target names its recipients in three independent string lists. Each list is wrapped in
     * a plural element with one singular child per entry.
     */
    private void writeCNotificationTarget(CNotificationTarget cNotificationTarget, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cNotificationTarget.getTargetId() != null) {
            serializer.startTag(NAMESPACE, "targetId").text(cNotificationTarget.getTargetId()).endTag(NAMESPACE,
                    "targetId");
        }
        // For example, roles ["admin","dev"] become
        // <targetRoles><targetRole>admin</targetRole><targetRole>dev</targetRole></targetRoles>.
        // An empty roles list writes nothing.
        if (cNotificationTarget.getTargetRoles() != null && cNotificationTarget.getTargetRoles().size() > 0) {
            serializer.startTag(NAMESPACE, "targetRoles");

            for (Iterator iter = cNotificationTarget.getTargetRoles().iterator(); iter.hasNext();) {
                String targetRole = (String) iter.next();
                // Duplicate entries are not collapsed; every list element becomes its own child
                // element.
                serializer.startTag(NAMESPACE, "targetRole").text(targetRole).endTag(NAMESPACE, "targetRole");
            }
            serializer.endTag(NAMESPACE, "targetRoles");
        }
        if (cNotificationTarget.getTargetUsers() != null && cNotificationTarget.getTargetUsers().size() > 0) {
            serializer.startTag(NAMESPACE, "targetUsers");

            for (Iterator iter = cNotificationTarget.getTargetUsers().iterator(); iter.hasNext();) {
                String targetUser = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetUser").text(targetUser).endTag(NAMESPACE, "targetUser");
            }
            serializer.endTag(NAMESPACE, "targetUsers");
        }
        // External recipients follow the same pattern. The three lists are checked separately, so
        // a target may carry any combination of them.
        if (cNotificationTarget.getTargetExternals() != null && cNotificationTarget.getTargetExternals().size() > 0) {
            serializer.startTag(NAMESPACE, "targetExternals");

            for (Iterator iter = cNotificationTarget.getTargetExternals().iterator(); iter.hasNext();) {
                String targetExternal = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetExternal").text(targetExternal).endTag(NAMESPACE,
                        "targetExternal");
            }
            serializer.endTag(NAMESPACE, "targetExternals");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Path-mapping entries for repository grouping: scalar fields first, then two wrapped string
     * lists.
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
            serializer.startTag(NAMESPACE, "routeType").text(cPathMappingItem.getRouteType()).endTag(NAMESPACE,
                    "routeType");
        }
        // Patterns are written as plain text; this writer does not check their syntax.
        if (cPathMappingItem.getRoutePatterns() != null && cPathMappingItem.getRoutePatterns().size() > 0) {
            serializer.startTag(NAMESPACE, "routePatterns");

            for (Iterator iter = cPathMappingItem.getRoutePatterns().iterator(); iter.hasNext();) {
                String routePattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "routePattern").text(routePattern).endTag(NAMESPACE, "routePattern");
            }
            serializer.endTag(NAMESPACE, "routePatterns");
        }
        // The wrapper name repositories is also used at the root for full repository objects. Here
        // each item is only a string, written as the text of a repository element.
        if (cPathMappingItem.getRepositories() != null && cPathMappingItem.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");

            for (Iterator iter = cPathMappingItem.getRepositories().iterator(); iter.hasNext();) {
                String repository = (String) iter.next();
                serializer.startTag(NAMESPACE, "repository").text(repository).endTag(NAMESPACE, "repository");
            }
            serializer.endTag(NAMESPACE, "repositories");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Plugin entries: four optional strings followed by an opaque configuration subtree.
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
        // The model holds the external configuration untyped, and it must be an Xpp3Dom or the
        // cast throws ClassCastException. writeToSerializer emits the DOM under its own root
        // element name, so that name comes from the DOM and not from this writer.
        if (cPlugin.getExternalConfiguration() != null) {
            ((Xpp3Dom) cPlugin.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        // Closing after the DOM subtree keeps the external configuration as the last child of the
        // plugin element.
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A key/value pair, used for scheduled-task properties under the tag property.
     */
    private void writeCProps(CProps cProps, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // Key and value are checked separately, so a pair with a null key still produces a
        // property element that holds only value.
        if (cProps.getKey() != null) {
            serializer.startTag(NAMESPACE, "key").text(cProps.getKey()).endTag(NAMESPACE, "key");
        }
        if (cProps.getValue() != null) {
            serializer.startTag(NAMESPACE, "value").text(cProps.getValue()).endTag(NAMESPACE, "value");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Credential block used both inside remote storage and inside proxy-host settings, always
     * under the tag authentication.
     */
    private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteAuthentication.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cRemoteAuthentication.getUsername()).endTag(NAMESPACE,
                    "username");
        }
        // Password fields are written as element text exactly as the model holds them; this writer
        // does not transform them.
        if (cRemoteAuthentication.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cRemoteAuthentication.getPassword()).endTag(NAMESPACE,
                    "password");
        }
        if (cRemoteAuthentication.getNtlmHost() != null) {
            serializer.startTag(NAMESPACE, "ntlmHost").text(cRemoteAuthentication.getNtlmHost()).endTag(NAMESPACE,
                    "ntlmHost");
        }
        if (cRemoteAuthentication.getNtlmDomain() != null) {
            serializer.startTag(NAMESPACE, "ntlmDomain").text(cRemoteAuthentication.getNtlmDomain()).endTag(NAMESPACE,
                    "ntlmDomain");
        }
        // Trust store and key store paths and their two passwords are four independent optional
        // fields, so any subset may appear.
        if (cRemoteAuthentication.getTrustStore() != null) {
            serializer.startTag(NAMESPACE, "trustStore").text(cRemoteAuthentication.getTrustStore()).endTag(NAMESPACE,
                    "trustStore");
        }
        if (cRemoteAuthentication.getTrustStorePassword() != null) {
            serializer.startTag(NAMESPACE, "trustStorePassword").text(cRemoteAuthentication.getTrustStorePassword())
                    .endTag(NAMESPACE, "trustStorePassword");
        }
        if (cRemoteAuthentication.getKeyStore() != null) {
            serializer.startTag(NAMESPACE, "keyStore").text(cRemoteAuthentication.getKeyStore()).endTag(NAMESPACE,
                    "keyStore");
        }
        if (cRemoteAuthentication.getKeyStorePassword() != null) {
            serializer.startTag(NAMESPACE, "keyStorePassword").text(cRemoteAuthentication.getKeyStorePassword()).endTag(
                    NAMESPACE, "keyStorePassword");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Connection tuning values. They are written under globalConnectionSettings at the root and
     * under connectionSettings inside remote storage.
     */
    private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // A timeout of 0 is dropped, which is the same output as never having set it. A timeout of
        // 60000 becomes <connectionTimeout>60000</connectionTimeout>.
        if (cRemoteConnectionSettings.getConnectionTimeout() != 0) {
            serializer.startTag(NAMESPACE, "connectionTimeout").text(
                    String.valueOf(cRemoteConnectionSettings.getConnectionTimeout())).endTag(NAMESPACE,
                    "connectionTimeout");
        }
        // The retry count follows the same rule: 3 is written as 3, 0 leaves no element, and -1 is
        // written as -1.
        if (cRemoteConnectionSettings.getRetrievalRetryCount() != 0) {
            serializer.startTag(NAMESPACE, "retrievalRetryCount").text(
                    String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount())).endTag(NAMESPACE,
                    "retrievalRetryCount");
        }
        if (cRemoteConnectionSettings.getQueryString() != null) {
            serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString()).endTag(
                    NAMESPACE, "queryString");
        }
        // Written as-is when present; the value is not checked here.
        if (cRemoteConnectionSettings.getUserAgentCustomizationString() != null) {
            serializer.startTag(NAMESPACE, "userAgentCustomizationString").text(
                    cRemoteConnectionSettings.getUserAgentCustomizationString()).endTag(NAMESPACE,
                    "userAgentCustomizationString");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Proxy-host settings, used twice under different tag names for the plain and secure proxy.
     */
    private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteHttpProxySettings.getProxyHostname() != null) {
            serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname()).endTag(
                    NAMESPACE, "proxyHostname");
        }
        // Port 0 is omitted here as in the other writers; 3128 is written as
        // <proxyPort>3128</proxyPort>.
        if (cRemoteHttpProxySettings.getProxyPort() != 0) {
            serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort()))
                    .endTag(NAMESPACE, "proxyPort");
        }
        // Authentication is nested after hostname and port, inside this element, through the
        // shared credential writer.
        if (cRemoteHttpProxySettings.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A remote instance is only an alias and a URL. It is written once per list entry under
     * remoteNexusInstance.
     */
    private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteNexusInstance.getAlias() != null) {
            serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
        }
        if (cRemoteNexusInstance.getInstanceUrl() != null) {
            serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl()).endTag(NAMESPACE,
                    "instanceUrl");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Groups the two per-protocol proxy blocks and the list of hosts to exclude.
     */
    private void writeCRemoteProxySettings(CRemoteProxySettings cRemoteProxySettings, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // One writer produces both children and only the tag name differs, so both proxy blocks
        // share one element layout.
        if (cRemoteProxySettings.getHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(cRemoteProxySettings.getHttpProxySettings(), "httpProxySettings", serializer);
        }
        if (cRemoteProxySettings.getHttpsProxySettings() != null) {
            writeCRemoteHttpProxySettings(cRemoteProxySettings.getHttpsProxySettings(), "httpsProxySettings",
                    serializer);
        }
        // Hosts are written in list order, each as a nonProxyHost element. An empty or null list
        // writes no nonProxyHosts element.
        if (cRemoteProxySettings.getNonProxyHosts() != null && cRemoteProxySettings.getNonProxyHosts().size() > 0) {
            serializer.startTag(NAMESPACE, "nonProxyHosts");

            for (Iterator iter = cRemoteProxySettings.getNonProxyHosts().iterator(); iter.hasNext();) {
                String nonProxyHost = (String) iter.next();
                serializer.startTag(NAMESPACE, "nonProxyHost").text(nonProxyHost).endTag(NAMESPACE, "nonProxyHost");
            }
            serializer.endTag(NAMESPACE, "nonProxyHosts");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Remote storage writes its own strings first, then two sub-objects, each only when non-null.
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
        // Authentication comes before connectionSettings. The order of these calls fixes the child
        // order in the file.
        if (cRemoteStorage.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
        }
        if (cRemoteStorage.getConnectionSettings() != null) {
            writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * The largest per-object writer. It writes scalar settings, then the storage objects, then
     * mirrors, then an opaque configuration subtree, in that fixed order.
     */
    private void writeCRepository(CRepository cRepository, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // Id, name, provider role, provider hint, path prefix and local status are all optional
        // strings, omitted when null.
        if (cRepository.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
        }
        if (cRepository.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
        }
        if (cRepository.getProviderRole() != null) {
            serializer.startTag(NAMESPACE, "providerRole").text(cRepository.getProviderRole()).endTag(NAMESPACE,
                    "providerRole");
        }
        if (cRepository.getProviderHint() != null) {
            serializer.startTag(NAMESPACE, "providerHint").text(cRepository.getProviderHint()).endTag(NAMESPACE,
                    "providerHint");
        }
        if (cRepository.getPathPrefix() != null) {
            serializer.startTag(NAMESPACE, "pathPrefix").text(cRepository.getPathPrefix()).endTag(NAMESPACE,
                    "pathPrefix");
        }
        if (cRepository.getLocalStatus() != null) {
            serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus()).endTag(NAMESPACE,
                    "localStatus");
        }
        // The flags notFoundCacheActive, userManaged, exposed, browseable, indexable and
        // searchable all follow the true-only rule. A repository with all six flags false writes
        // none of these elements.
        if (cRepository.isNotFoundCacheActive()) {
            serializer.startTag(NAMESPACE, "notFoundCacheActive").text(
                    String.valueOf(cRepository.isNotFoundCacheActive())).endTag(NAMESPACE, "notFoundCacheActive");
        }
        // A TTL of 0 is omitted; 1440 is written as <notFoundCacheTTL>1440</notFoundCacheTTL>.
        if (cRepository.getNotFoundCacheTTL() != 0) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL()))
                    .endTag(NAMESPACE, "notFoundCacheTTL");
        }
        if (cRepository.isUserManaged()) {
            serializer.startTag(NAMESPACE, "userManaged").text(String.valueOf(cRepository.isUserManaged())).endTag(
                    NAMESPACE, "userManaged");
        }
        if (cRepository.isExposed()) {
            serializer.startTag(NAMESPACE, "exposed").text(String.valueOf(cRepository.isExposed())).endTag(NAMESPACE,
                    "exposed");
        }
        if (cRepository.isBrowseable()) {
            serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable())).endTag(
                    NAMESPACE, "browseable");
        }
        // writePolicy sits between the boolean flags, so moving these blocks changes the element
        // order in the file.
        if (cRepository.getWritePolicy() != null) {
            serializer.startTag(NAMESPACE, "writePolicy").text(cRepository.getWritePolicy()).endTag(NAMESPACE,
                    "writePolicy");
        }
        if (cRepository.isIndexable()) {
            serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE,
                    "indexable");
        }
        if (cRepository.isSearchable()) {
            serializer.startTag(NAMESPACE, "searchable").text(String.valueOf(cRepository.isSearchable())).endTag(
                    NAMESPACE, "searchable");
        }
        // Local storage is written before remote storage, and either may be absent independently
        // of the other.
        if (cRepository.getLocalStorage() != null) {
            writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
        }
        if (cRepository.getRemoteStorage() != null) {
            writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
        }
        // Mirrors get a mirrors wrapper only when at least one mirror exists; each entry then goes
        // through writeCMirror.
        if (cRepository.getMirrors() != null && cRepository.getMirrors().size() > 0) {
            serializer.startTag(NAMESPACE, "mirrors");

            for (Iterator iter = cRepository.getMirrors().iterator(); iter.hasNext();) {
                CMirror mirror = (CMirror) iter.next();
                writeCMirror(mirror, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }
        // As with plugins, the external configuration must be an Xpp3Dom. It is written last
        // inside the repository element, under the DOM's own root name.
        if (cRepository.getExternalConfiguration() != null) {
            ((Xpp3Dom) cRepository.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * The grouping holds only the path-mapping list. With no mappings, the result is an empty
     * repositoryGrouping element.
     */
    private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0) {
            serializer.startTag(NAMESPACE, "pathMappings");

            for (Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext();) {
                CPathMappingItem pathMappingItem = (CPathMappingItem) iter.next();
                // Each list entry becomes a pathMapping element inside pathMappings, in list
                // order.
                writeCPathMappingItem(pathMappingItem, "pathMapping", serializer);
            }
            serializer.endTag(NAMESPACE, "pathMappings");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A repository target holds an id, a name, a content class and a list of patterns.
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
            serializer.startTag(NAMESPACE, "contentClass").text(cRepositoryTarget.getContentClass()).endTag(NAMESPACE,
                    "contentClass");
        }
        // For example, patterns [".*"] give <patterns><pattern>.*</pattern></patterns>. A null or
        // empty list writes no patterns element.
        if (cRepositoryTarget.getPatterns() != null && cRepositoryTarget.getPatterns().size() > 0) {
            serializer.startTag(NAMESPACE, "patterns");

            for (Iterator iter = cRepositoryTarget.getPatterns().iterator(); iter.hasNext();) {
                String pattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "pattern").text(pattern).endTag(NAMESPACE, "pattern");
            }
            serializer.endTag(NAMESPACE, "patterns");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * REST API settings: a base URL, a force flag and a UI timeout.
     */
    private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRestApiSettings.getBaseUrl() != null) {
            serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
        }
        // forceBaseUrl is written only when true, so a false value cannot be told apart from an
        // unset one in the output.
        if (cRestApiSettings.isForceBaseUrl()) {
            serializer.startTag(NAMESPACE, "forceBaseUrl").text(String.valueOf(cRestApiSettings.isForceBaseUrl()))
                    .endTag(NAMESPACE, "forceBaseUrl");
        }
        // A uiTimeout of 0 is omitted; 60 is written as <uiTimeout>60</uiTimeout>.
        if (cRestApiSettings.getUiTimeout() != 0) {
            serializer.startTag(NAMESPACE, "uiTimeout").text(String.valueOf(cRestApiSettings.getUiTimeout())).endTag(
                    NAMESPACE, "uiTimeout");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Routing has a single flag, so when resolveLinks is false the result is an empty routing
     * element.
     */
    private void writeCRouting(CRouting cRouting, String tagName, XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRouting.isResolveLinks()) {
            serializer.startTag(NAMESPACE, "resolveLinks").text(String.valueOf(cRouting.isResolveLinks())).endTag(
                    NAMESPACE, "resolveLinks");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A schedule description attached to a scheduled task under the tag schedule.
     */
    private void writeCScheduleConfig(CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cScheduleConfig.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cScheduleConfig.getType()).endTag(NAMESPACE, "type");
        }
        // Start and end are longs compared with 0L. Any nonzero value, including a negative one,
        // is written in decimal; 42 becomes <startDate>42</startDate>.
        if (cScheduleConfig.getStartDate() != 0L) {
            serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cScheduleConfig.getStartDate())).endTag(
                    NAMESPACE, "startDate");
        }
        if (cScheduleConfig.getEndDate() != 0L) {
            serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cScheduleConfig.getEndDate())).endTag(
                    NAMESPACE, "endDate");
        }
        // Days are held as strings and written verbatim; no range check applies. The wrapper is
        // written only when the list is non-empty.
        if (cScheduleConfig.getDaysOfWeek() != null && cScheduleConfig.getDaysOfWeek().size() > 0) {
            serializer.startTag(NAMESPACE, "daysOfWeek");

            for (Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext();) {
                String daysOfWeek = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
            }
            serializer.endTag(NAMESPACE, "daysOfWeek");
        }
        if (cScheduleConfig.getDaysOfMonth() != null && cScheduleConfig.getDaysOfMonth().size() > 0) {
            serializer.startTag(NAMESPACE, "daysOfMonth");

            for (Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext();) {
                String daysOfMonth = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
            }
            serializer.endTag(NAMESPACE, "daysOfMonth");
        }
        // The cron expression is written as-is; its syntax is not checked here.
        if (cScheduleConfig.getCronCommand() != null) {
            serializer.startTag(NAMESPACE, "cronCommand").text(cScheduleConfig.getCronCommand()).endTag(NAMESPACE,
                    "cronCommand");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * A scheduled task: identity and state strings, two run timestamps, then a nested schedule and
     * a property list.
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
        // enabled is written only when true, as with every flag in this writer.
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
        // lastRun and nextRun use 0L as unset; any other value is written in decimal.
        if (cScheduledTask.getLastRun() != 0L) {
            serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun())).endTag(
                    NAMESPACE, "lastRun");
        }
        if (cScheduledTask.getNextRun() != 0L) {
            serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun())).endTag(
                    NAMESPACE, "nextRun");
        }
        // The schedule comes after the timestamps and before the properties. A null schedule
        // writes no schedule element.
        if (cScheduledTask.getSchedule() != null) {
            writeCScheduleConfig(cScheduledTask.getSchedule(), "schedule", serializer);
        }
        // Each CProps entry becomes a property element inside properties, in list order. A null or
        // empty list writes nothing.
        if (cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0) {
            serializer.startTag(NAMESPACE, "properties");

            for (Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext();) {
                CProps props = (CProps) iter.next();
                writeCProps(props, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * SMTP settings, written under smtpConfiguration by the root writer.
     */
    private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration, String tagName,
            XmlSerializer serializer) throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cSmtpConfiguration.getHostname() != null) {
            serializer.startTag(NAMESPACE, "hostname").text(cSmtpConfiguration.getHostname()).endTag(NAMESPACE,
                    "hostname");
        }
        // Port 0 is omitted; 25 is written as <port>25</port>.
        if (cSmtpConfiguration.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cSmtpConfiguration.getPort())).endTag(NAMESPACE,
                    "port");
        }
        // sslEnabled and tlsEnabled are separate flags, each written only when true, so both may
        // appear together.
        if (cSmtpConfiguration.isSslEnabled()) {
            serializer.startTag(NAMESPACE, "sslEnabled").text(String.valueOf(cSmtpConfiguration.isSslEnabled()))
                    .endTag(NAMESPACE, "sslEnabled");
        }
        if (cSmtpConfiguration.isTlsEnabled()) {
            serializer.startTag(NAMESPACE, "tlsEnabled").text(String.valueOf(cSmtpConfiguration.isTlsEnabled())).endTag(
                    NAMESPACE, "tlsEnabled");
        }
        if (cSmtpConfiguration.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cSmtpConfiguration.getUsername()).endTag(NAMESPACE,
                    "username");
        }
        // The password is written as plain element text, exactly as the model holds it.
        if (cSmtpConfiguration.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cSmtpConfiguration.getPassword()).endTag(NAMESPACE,
                    "password");
        }
        // debugMode is written only when true.
        if (cSmtpConfiguration.isDebugMode()) {
            serializer.startTag(NAMESPACE, "debugMode").text(String.valueOf(cSmtpConfiguration.isDebugMode())).endTag(
                    NAMESPACE, "debugMode");
        }
        // The system address is an optional string, written last inside the SMTP element.
        if (cSmtpConfiguration.getSystemEmailAddress() != null) {
            serializer.startTag(NAMESPACE, "systemEmailAddress").text(cSmtpConfiguration.getSystemEmailAddress())
                    .endTag(NAMESPACE, "systemEmailAddress");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Root writer. It writes the two version strings, then each optional section in a fixed order,
     * and closes the root tag last.
     */
    private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // Version strings come first and are omitted when null; nothing here checks their format.
        if (configuration.getVersion() != null) {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }
        if (configuration.getNexusVersion() != null) {
            serializer.startTag(NAMESPACE, "nexusVersion").text(configuration.getNexusVersion()).endTag(NAMESPACE,
                    "nexusVersion");
        }
        // Global connection settings reuse the writer that repositories use for remote connection
        // settings, only under a different tag.
        if (configuration.getGlobalConnectionSettings() != null) {
            writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings",
                    serializer);
        }
        if (configuration.getRemoteProxySettings() != null) {
            writeCRemoteProxySettings(configuration.getRemoteProxySettings(), "remoteProxySettings", serializer);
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
        // Full repository objects are wrapped in repositories, one repository element each, only
        // when the list is non-empty.
        if (configuration.getRepositories() != null && configuration.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");

            for (Iterator iter = configuration.getRepositories().iterator(); iter.hasNext();) {
                CRepository repository = (CRepository) iter.next();
                writeCRepository(repository, "repository", serializer);
            }
            serializer.endTag(NAMESPACE, "repositories");
        }
        // The grouping follows the repositories and is written only when non-null.
        if (configuration.getRepositoryGrouping() != null) {
            writeCRepositoryGrouping(configuration.getRepositoryGrouping(), "repositoryGrouping", serializer);
        }
        if (configuration.getRemoteNexusInstances() != null && configuration.getRemoteNexusInstances().size() > 0) {
            serializer.startTag(NAMESPACE, "remoteNexusInstances");

            for (Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext();) {
                CRemoteNexusInstance remoteNexusInstance = (CRemoteNexusInstance) iter.next();
                writeCRemoteNexusInstance(remoteNexusInstance, "remoteNexusInstance", serializer);
            }
            serializer.endTag(NAMESPACE, "remoteNexusInstances");
        }
        // Repository targets use the repositoryTargets wrapper with one repositoryTarget element
        // per entry.
        if (configuration.getRepositoryTargets() != null && configuration.getRepositoryTargets().size() > 0) {
            serializer.startTag(NAMESPACE, "repositoryTargets");

            for (Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext();) {
                CRepositoryTarget repositoryTarget = (CRepositoryTarget) iter.next();
                writeCRepositoryTarget(repositoryTarget, "repositoryTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryTargets");
        }
        // The wrapper is tasks, while each item is written under the shorter tag task.
        if (configuration.getTasks() != null && configuration.getTasks().size() > 0) {
            serializer.startTag(NAMESPACE, "tasks");

            for (Iterator iter = configuration.getTasks().iterator(); iter.hasNext();) {
                CScheduledTask scheduledTask = (CScheduledTask) iter.next();
                writeCScheduledTask(scheduledTask, "task", serializer);
            }
            serializer.endTag(NAMESPACE, "tasks");
        }
        if (configuration.getSmtpConfiguration() != null) {
            writeCSmtpConfiguration(configuration.getSmtpConfiguration(), "smtpConfiguration", serializer);
        }
        // Plugins are written only when the list is non-empty. Each plugin may carry its own
        // opaque configuration subtree.
        if (configuration.getPlugins() != null && configuration.getPlugins().size() > 0) {
            serializer.startTag(NAMESPACE, "plugins");

            for (Iterator iter = configuration.getPlugins().iterator(); iter.hasNext();) {
                CPlugin plugin = (CPlugin) iter.next();
                writeCPlugin(plugin, "plugin", serializer);
            }
            serializer.endTag(NAMESPACE, "plugins");
        }
        // Notification settings are the last child of the root element.
        if (configuration.getNotification() != null) {
            writeCNotification(configuration.getNotification(), "notification", serializer);
        }
        // Closes the root; the public write method then calls endDocument to flush.
        serializer.endTag(NAMESPACE, tagName);
    }

}
