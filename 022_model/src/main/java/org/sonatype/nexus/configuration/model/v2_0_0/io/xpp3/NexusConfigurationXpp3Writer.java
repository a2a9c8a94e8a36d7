/*
 * Serializes an in-memory Configuration object graph into indented XML, with a nexusConfiguration
 * root element. Both public write methods build a fresh MXSerializer, set two-space indentation
 * and newline line breaks, open the document with the model's encoding and hand off to
 * writeConfiguration. writeConfiguration walks the graph depth first, calling one private writer
 * per model type. Each private writer opens the element its caller names, emits child elements in
 * a fixed order and closes that element. Null strings and objects, zero numbers, false booleans
 * and null or empty lists are left out, so whatever reads the XML must supply those defaults
 * itself.
 */
package org.sonatype.nexus.configuration.model.v2_0_0.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v2_0_0.CErrorReporting;
import org.sonatype.nexus.configuration.model.v2_0_0.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_0_0.CLocalStorage;
import org.sonatype.nexus.configuration.model.v2_0_0.CMirror;
import org.sonatype.nexus.configuration.model.v2_0_0.CNotification;
import org.sonatype.nexus.configuration.model.v2_0_0.CNotificationTarget;
import org.sonatype.nexus.configuration.model.v2_0_0.CPathMappingItem;
import org.sonatype.nexus.configuration.model.v2_0_0.CPlugin;
import org.sonatype.nexus.configuration.model.v2_0_0.CProps;
import org.sonatype.nexus.configuration.model.v2_0_0.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v2_0_0.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v2_0_0.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_0_0.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v2_0_0.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v2_0_0.CRepository;
import org.sonatype.nexus.configuration.model.v2_0_0.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v2_0_0.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v2_0_0.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v2_0_0.CRouting;
import org.sonatype.nexus.configuration.model.v2_0_0.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v2_0_0.CScheduledTask;
import org.sonatype.nexus.configuration.model.v2_0_0.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v2_0_0.Configuration;

/**
 * Holds no per-call state, because each write call creates its own serializer and passes it down
 * through every private writer as an argument, so one instance can be reused for several documents
 * in turn.
 */
public class NexusConfigurationXpp3Writer {
    /**
     * Null is passed as the namespace to every startTag and endTag call, so all elements are
     * written without a namespace prefix or a default namespace declaration.
     */
    private static final String NAMESPACE = null;
    
    /**
     * Writes the configuration as character output into the given writer. The encoding named in
     * the XML declaration comes from the model, but the bytes finally produced depend on how the
     * writer itself encodes characters.
     */
    public void write(Writer writer, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        // These two XmlPull serializer properties make nested elements indent by two spaces per
        // level and end lines with a bare newline, so the output looks the same whatever the
        // platform's line separator is.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        serializer.setOutput(writer);
        // The encoding is taken from the model only for the declaration here. The null second
        // argument leaves out the standalone attribute.
        serializer.startDocument(configuration.getModelEncoding(), null);
        // The root element name is fixed here rather than inside writeConfiguration, following the
        // same pattern in which callers choose the tag and callees write the content.
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // Under the XmlPull contract, endDocument closes any start tags still open and flushes the
        // output; the writer itself is left open for the caller to close.
        serializer.endDocument();
    }

    /**
     * Byte-stream variant of the method above; it differs only in how output is attached, so the
     * rest of the sequence must stay in step with it.
     */
    public void write(OutputStream stream, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // Passing the model encoding to setOutput makes the serializer encode characters with the
        // same charset that startDocument declares, so the declaration and the bytes agree.
        serializer.setOutput(stream, configuration.getModelEncoding());
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        serializer.endDocument();
    }

    /**
     * Writes the error-reporting block. The two boolean flags appear only when true and the four
     * string fields only when non-null, in the order enabled, jiraUrl, jiraProject, jiraUsername,
     * jiraPassword, useGlobalProxy.
     */
    private void writeCErrorReporting(CErrorReporting cErrorReporting, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        // A false flag produces no element at all rather than enabled set to false, so the omitted
        // element and false mean the same thing to whatever reads it back.
        if (cErrorReporting.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cErrorReporting.isEnabled())).endTag(NAMESPACE, "enabled");
        }
        // The null check lets an empty string through, so a value of "" still produces an element
        // with no text, which differs from leaving the element out.
        if (cErrorReporting.getJiraUrl() != null) {
            serializer.startTag(NAMESPACE, "jiraUrl").text(cErrorReporting.getJiraUrl()).endTag(NAMESPACE, "jiraUrl");
        }
        if (cErrorReporting.getJiraProject() != null) {
            serializer.startTag(NAMESPACE, "jiraProject").text(cErrorReporting.getJiraProject()).endTag(NAMESPACE, "jiraProject");
        }
        if (cErrorReporting.getJiraUsername() != null) {
            serializer.startTag(NAMESPACE, "jiraUsername").text(cErrorReporting.getJiraUsername()).endTag(NAMESPACE, "jiraUsername");
        }
        // The password is emitted as ordinary element text, exactly as the model holds it; nothing
        // in this method transforms it.
        if (cErrorReporting.getJiraPassword() != null) {
            serializer.startTag(NAMESPACE, "jiraPassword").text(cErrorReporting.getJiraPassword()).endTag(NAMESPACE, "jiraPassword");
        }
        if (cErrorReporting.isUseGlobalProxy()) {
            serializer.startTag(NAMESPACE, "useGlobalProxy").text(String.valueOf(cErrorReporting.isUseGlobalProxy())).endTag(NAMESPACE, "useGlobalProxy");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the HTTP proxy block with enabled, port and proxyPolicy in that order, each only when
     * set.
     */
    private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cHttpProxySettings.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(NAMESPACE, "enabled");
        }
        // A port of 0 is treated as unset and skipped. For example, 8082 becomes a port element
        // with text 8082, while 0 yields no port element at all.
        if (cHttpProxySettings.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE, "port");
        }
        if (cHttpProxySettings.getProxyPolicy() != null) {
            serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE, "proxyPolicy");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a local storage element holding provider and url, each only when non-null; if both
     * are null the element is still written, just with no children.
     */
    private void writeCLocalStorage(CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
     * Writes one mirror as id and url. It is reached from two places: the mirrors list of a remote
     * storage and the mirrors list of a repository.
     */
    private void writeCMirror(CMirror cMirror, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
     * Writes the notification block: the enabled flag, only when true, then a notificationTargets
     * wrapper holding one notificationTarget element per list entry.
     */
    private void writeCNotification(CNotification cNotification, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cNotification.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cNotification.isEnabled())).endTag(NAMESPACE, "enabled");
        }
        // The wrapper is written only for a non-null, non-empty list, so a null list and an empty
        // list give identical output: no notificationTargets element.
        if ((cNotification.getNotificationTargets() != null) && (cNotification.getNotificationTargets().size() > 0)) {
            serializer.startTag(NAMESPACE, "notificationTargets");
            for (Iterator iter = cNotification.getNotificationTargets().iterator(); iter.hasNext();) {
                // The raw Iterator needs a cast; a list entry of any other type would throw
                // ClassCastException partway through and leave the document unfinished.
                CNotificationTarget notificationTarget = (CNotificationTarget) iter.next();
                writeCNotificationTarget(notificationTarget, "notificationTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "notificationTargets");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one notification target: targetId, then three string lists (roles, users, externals),
     * each in a plural wrapper with one singular child per entry.
     */
    private void writeCNotificationTarget(CNotificationTarget cNotificationTarget, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cNotificationTarget.getTargetId() != null) {
            serializer.startTag(NAMESPACE, "targetId").text(cNotificationTarget.getTargetId()).endTag(NAMESPACE, "targetId");
        }
        // Same list rule as elsewhere: for example, roles [a, b] give a targetRoles wrapper with
        // two targetRole children, while an empty roles list writes nothing for roles.
        if ((cNotificationTarget.getTargetRoles() != null) && (cNotificationTarget.getTargetRoles().size() > 0)) {
            serializer.startTag(NAMESPACE, "targetRoles");
            for (Iterator iter = cNotificationTarget.getTargetRoles().iterator(); iter.hasNext();) {
                String targetRole = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetRole").text(targetRole).endTag(NAMESPACE, "targetRole");
            }
            serializer.endTag(NAMESPACE, "targetRoles");
        }
        if ((cNotificationTarget.getTargetUsers() != null) && (cNotificationTarget.getTargetUsers().size() > 0)) {
            serializer.startTag(NAMESPACE, "targetUsers");
            for (Iterator iter = cNotificationTarget.getTargetUsers().iterator(); iter.hasNext();) {
                String targetUser = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetUser").text(targetUser).endTag(NAMESPACE, "targetUser");
            }
            serializer.endTag(NAMESPACE, "targetUsers");
        }
        if ((cNotificationTarget.getTargetExternals() != null) && (cNotificationTarget.getTargetExternals().size() > 0)) {
            serializer.startTag(NAMESPACE, "targetExternals");
            for (Iterator iter = cNotificationTarget.getTargetExternals().iterator(); iter.hasNext();) {
                String targetExternal = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetExternal").text(targetExternal).endTag(NAMESPACE, "targetExternal");
            }
            serializer.endTag(NAMESPACE, "targetExternals");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one path mapping: id, groupId and routeType as text, then the routePatterns and
     * repositories string lists, each wrapped as described for lists.
     */
    private void writeCPathMappingItem(CPathMappingItem cPathMappingItem, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
        if ((cPathMappingItem.getRoutePatterns() != null) && (cPathMappingItem.getRoutePatterns().size() > 0)) {
            serializer.startTag(NAMESPACE, "routePatterns");
            for (Iterator iter = cPathMappingItem.getRoutePatterns().iterator(); iter.hasNext();) {
                String routePattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "routePattern").text(routePattern).endTag(NAMESPACE, "routePattern");
            }
            serializer.endTag(NAMESPACE, "routePatterns");
        }
        // The repositories entries here are plain strings written as text, unlike the top-level
        // repositories list, which holds full repository objects written by writeCRepository.
        if ((cPathMappingItem.getRepositories() != null) && (cPathMappingItem.getRepositories().size() > 0)) {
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
     * Writes one plugin: type, id, name and status when non-null, followed by an optional
     * free-form configuration subtree.
     */
    private void writeCPlugin(CPlugin cPlugin, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
        // The external configuration is held as a plain object and cast to Xpp3Dom, so any other
        // type throws ClassCastException. The subtree writes its own root element name, so the tag
        // comes from the stored DOM rather than from this method.
        if (cPlugin.getExternalConfiguration() != null) {
            ((Xpp3Dom) cPlugin.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one key/value pair; these are the entries of a scheduled task's properties list.
     */
    private void writeCProps(CProps cProps, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
     * Writes credentials for a remote connection or proxy: username, password, the NTLM host and
     * domain, then trust store and key store paths with their passwords, each only when non-null.
     * It is called from both writeCRemoteStorage and writeCRemoteHttpProxySettings under the tag
     * name authentication.
     */
    private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteAuthentication.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cRemoteAuthentication.getUsername()).endTag(NAMESPACE, "username");
        }
        if (cRemoteAuthentication.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cRemoteAuthentication.getPassword()).endTag(NAMESPACE, "password");
        }
        if (cRemoteAuthentication.getNtlmHost() != null) {
            serializer.startTag(NAMESPACE, "ntlmHost").text(cRemoteAuthentication.getNtlmHost()).endTag(NAMESPACE, "ntlmHost");
        }
        if (cRemoteAuthentication.getNtlmDomain() != null) {
            serializer.startTag(NAMESPACE, "ntlmDomain").text(cRemoteAuthentication.getNtlmDomain()).endTag(NAMESPACE, "ntlmDomain");
        }
        if (cRemoteAuthentication.getTrustStore() != null) {
            serializer.startTag(NAMESPACE, "trustStore").text(cRemoteAuthentication.getTrustStore()).endTag(NAMESPACE, "trustStore");
        }
        if (cRemoteAuthentication.getTrustStorePassword() != null) {
            serializer.startTag(NAMESPACE, "trustStorePassword").text(cRemoteAuthentication.getTrustStorePassword()).endTag(NAMESPACE, "trustStorePassword");
        }
        if (cRemoteAuthentication.getKeyStore() != null) {
            serializer.startTag(NAMESPACE, "keyStore").text(cRemoteAuthentication.getKeyStore()).endTag(NAMESPACE, "keyStore");
        }
        if (cRemoteAuthentication.getKeyStorePassword() != null) {
            serializer.startTag(NAMESPACE, "keyStorePassword").text(cRemoteAuthentication.getKeyStorePassword()).endTag(NAMESPACE, "keyStorePassword");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes connection tuning values. Used both for the global settings from writeConfiguration
     * and for per-repository settings inside a remote storage.
     */
    private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        // Zero counts as unset for both numeric fields, so a timeout or retry count of 0 cannot be
        // written explicitly and would read back as missing.
        if (cRemoteConnectionSettings.getConnectionTimeout() != 0) {
            serializer.startTag(NAMESPACE, "connectionTimeout").text(String.valueOf(cRemoteConnectionSettings.getConnectionTimeout())).endTag(NAMESPACE, "connectionTimeout");
        }
        if (cRemoteConnectionSettings.getRetrievalRetryCount() != 0) {
            serializer.startTag(NAMESPACE, "retrievalRetryCount").text(String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount())).endTag(NAMESPACE, "retrievalRetryCount");
        }
        if (cRemoteConnectionSettings.getQueryString() != null) {
            serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString()).endTag(NAMESPACE, "queryString");
        }
        if (cRemoteConnectionSettings.getUserAgentCustomizationString() != null) {
            serializer.startTag(NAMESPACE, "userAgentCustomizationString").text(cRemoteConnectionSettings.getUserAgentCustomizationString()).endTag(NAMESPACE, "userAgentCustomizationString");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes proxy settings for remote access: blockInheritance when true, hostname, port when
     * non-zero, nested authentication, then the nonProxyHosts list. Used for the global proxy and
     * for per-repository proxies.
     */
    private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteHttpProxySettings.isBlockInheritance()) {
            serializer.startTag(NAMESPACE, "blockInheritance").text(String.valueOf(cRemoteHttpProxySettings.isBlockInheritance())).endTag(NAMESPACE, "blockInheritance");
        }
        if (cRemoteHttpProxySettings.getProxyHostname() != null) {
            serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname()).endTag(NAMESPACE, "proxyHostname");
        }
        if (cRemoteHttpProxySettings.getProxyPort() != 0) {
            serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort())).endTag(NAMESPACE, "proxyPort");
        }
        // The nested authentication goes through the shared writer, so any change there alters
        // both repository and proxy credentials output.
        if (cRemoteHttpProxySettings.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
        }
        // Each host becomes its own nonProxyHost element inside a nonProxyHosts wrapper; a null or
        // empty list writes no wrapper.
        if ((cRemoteHttpProxySettings.getNonProxyHosts() != null) && (cRemoteHttpProxySettings.getNonProxyHosts().size() > 0)) {
            serializer.startTag(NAMESPACE, "nonProxyHosts");
            for (Iterator iter = cRemoteHttpProxySettings.getNonProxyHosts().iterator(); iter.hasNext();) {
                String nonProxyHost = (String) iter.next();
                serializer.startTag(NAMESPACE, "nonProxyHost").text(nonProxyHost).endTag(NAMESPACE, "nonProxyHost");
            }
            serializer.endTag(NAMESPACE, "nonProxyHosts");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one remote instance entry as alias and instanceUrl, each only when non-null.
     */
    private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRemoteNexusInstance.getAlias() != null) {
            serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
        }
        if (cRemoteNexusInstance.getInstanceUrl() != null) {
            serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl()).endTag(NAMESPACE, "instanceUrl");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a repository's remote side in a fixed order: provider, url, authentication,
     * connection settings, the inherit-proxy flag, proxy settings and mirrors. Nested objects are
     * delegated to their own writers, and each one is skipped when null.
     */
    private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer)
        throws IOException
    {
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
        // The inherit flag appears only when true, so a remote storage that does not inherit proxy
        // settings is shown only by the element being absent.
        if (cRemoteStorage.isInheritHttpProxySettings()) {
            serializer.startTag(NAMESPACE, "inheritHttpProxySettings").text(String.valueOf(cRemoteStorage.isInheritHttpProxySettings())).endTag(NAMESPACE, "inheritHttpProxySettings");
        }
        if (cRemoteStorage.getHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer);
        }
        // Mirrors are written with the same wrapper-and-child pattern as the repository-level
        // mirrors below, both through writeCMirror.
        if ((cRemoteStorage.getMirrors() != null) && (cRemoteStorage.getMirrors().size() > 0)) {
            serializer.startTag(NAMESPACE, "mirrors");
            for (Iterator iter = cRemoteStorage.getMirrors().iterator(); iter.hasNext();) {
                CMirror mirror = (CMirror) iter.next();
                writeCMirror(mirror, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository, the deepest branch of the graph. The order is: identity strings,
     * cache and visibility flags, write policy, index flags, local storage, remote storage,
     * mirrors and, last, the external configuration subtree.
     */
    private void writeCRepository(CRepository cRepository, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRepository.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
        }
        if (cRepository.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
        }
        if (cRepository.getProviderRole() != null) {
            serializer.startTag(NAMESPACE, "providerRole").text(cRepository.getProviderRole()).endTag(NAMESPACE, "providerRole");
        }
        if (cRepository.getProviderHint() != null) {
            serializer.startTag(NAMESPACE, "providerHint").text(cRepository.getProviderHint()).endTag(NAMESPACE, "providerHint");
        }
        if (cRepository.getPathPrefix() != null) {
            serializer.startTag(NAMESPACE, "pathPrefix").text(cRepository.getPathPrefix()).endTag(NAMESPACE, "pathPrefix");
        }
        if (cRepository.getLocalStatus() != null) {
            serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus()).endTag(NAMESPACE, "localStatus");
        }
        // Each boolean flag in this method is written only when true. For example, a repository
        // that is exposed but not browseable gets an exposed element and no browseable element.
        if (cRepository.isNotFoundCacheActive()) {
            serializer.startTag(NAMESPACE, "notFoundCacheActive").text(String.valueOf(cRepository.isNotFoundCacheActive())).endTag(NAMESPACE, "notFoundCacheActive");
        }
        // A not-found cache TTL of 0 is skipped the same way as the other zero numbers, so 0 and
        // unset cannot be told apart in the output.
        if (cRepository.getNotFoundCacheTTL() != 0) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
        }
        if (cRepository.isUserManaged()) {
            serializer.startTag(NAMESPACE, "userManaged").text(String.valueOf(cRepository.isUserManaged())).endTag(NAMESPACE, "userManaged");
        }
        if (cRepository.isExposed()) {
            serializer.startTag(NAMESPACE, "exposed").text(String.valueOf(cRepository.isExposed())).endTag(NAMESPACE, "exposed");
        }
        if (cRepository.isBrowseable()) {
            serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable())).endTag(NAMESPACE, "browseable");
        }
        if (cRepository.getWritePolicy() != null) {
            serializer.startTag(NAMESPACE, "writePolicy").text(cRepository.getWritePolicy()).endTag(NAMESPACE, "writePolicy");
        }
        if (cRepository.isIndexable()) {
            serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE, "indexable");
        }
        if (cRepository.isSearchable()) {
            serializer.startTag(NAMESPACE, "searchable").text(String.valueOf(cRepository.isSearchable())).endTag(NAMESPACE, "searchable");
        }
        // Local storage is written before remote storage; the element order here defines the
        // layout that readers of this format see.
        if (cRepository.getLocalStorage() != null) {
            writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
        }
        if (cRepository.getRemoteStorage() != null) {
            writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
        }
        if ((cRepository.getMirrors() != null) && (cRepository.getMirrors().size() > 0)) {
            serializer.startTag(NAMESPACE, "mirrors");
            for (Iterator iter = cRepository.getMirrors().iterator(); iter.hasNext();) {
                CMirror mirror = (CMirror) iter.next();
                writeCMirror(mirror, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }
        // The external configuration subtree comes last and is cast to Xpp3Dom, with the same
        // ClassCastException rule and self-named root element as the plugin case.
        if (cRepository.getExternalConfiguration() != null) {
            ((Xpp3Dom) cRepository.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the grouping block. Its only content is the pathMappings list, so a grouping with no
     * mappings still produces an element with no children.
     */
    private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if ((cRepositoryGrouping.getPathMappings() != null) && (cRepositoryGrouping.getPathMappings().size() > 0)) {
            serializer.startTag(NAMESPACE, "pathMappings");
            for (Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext();) {
                CPathMappingItem pathMapping = (CPathMappingItem) iter.next();
                writeCPathMappingItem(pathMapping, "pathMapping", serializer);
            }
            serializer.endTag(NAMESPACE, "pathMappings");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository target: id, name, contentClass, then its patterns list as a patterns
     * wrapper with one pattern child per string.
     */
    private void writeCRepositoryTarget(CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRepositoryTarget.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepositoryTarget.getId()).endTag(NAMESPACE, "id");
        }
        if (cRepositoryTarget.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepositoryTarget.getName()).endTag(NAMESPACE, "name");
        }
        if (cRepositoryTarget.getContentClass() != null) {
            serializer.startTag(NAMESPACE, "contentClass").text(cRepositoryTarget.getContentClass()).endTag(NAMESPACE, "contentClass");
        }
        if ((cRepositoryTarget.getPatterns() != null) && (cRepositoryTarget.getPatterns().size() > 0)) {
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
     * Writes the REST API block: baseUrl when non-null, forceBaseUrl only when true and uiTimeout
     * only when non-zero.
     */
    private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRestApiSettings.getBaseUrl() != null) {
            serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
        }
        if (cRestApiSettings.isForceBaseUrl()) {
            serializer.startTag(NAMESPACE, "forceBaseUrl").text(String.valueOf(cRestApiSettings.isForceBaseUrl())).endTag(NAMESPACE, "forceBaseUrl");
        }
        if (cRestApiSettings.getUiTimeout() != 0) {
            serializer.startTag(NAMESPACE, "uiTimeout").text(String.valueOf(cRestApiSettings.getUiTimeout())).endTag(NAMESPACE, "uiTimeout");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the routing block, whose single flag appears only when true; when it is false the
     * routing element is still written, but empty.
     */
    private void writeCRouting(CRouting cRouting, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cRouting.isResolveLinks()) {
            serializer.startTag(NAMESPACE, "resolveLinks").text(String.valueOf(cRouting.isResolveLinks())).endTag(NAMESPACE, "resolveLinks");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a task schedule: type, start and end values when non-zero, the two day lists, then
     * cronCommand. The numeric values are written as decimal digits by String.valueOf.
     */
    private void writeCScheduleConfig(CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cScheduleConfig.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cScheduleConfig.getType()).endTag(NAMESPACE, "type");
        }
        if (cScheduleConfig.getStartDate() != 0) {
            serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cScheduleConfig.getStartDate())).endTag(NAMESPACE, "startDate");
        }
        if (cScheduleConfig.getEndDate() != 0) {
            serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cScheduleConfig.getEndDate())).endTag(NAMESPACE, "endDate");
        }
        // Each entry in the day list is written as its own text element inside the list's wrapper;
        // a null or empty list writes nothing.
        if ((cScheduleConfig.getDaysOfWeek() != null) && (cScheduleConfig.getDaysOfWeek().size() > 0)) {
            serializer.startTag(NAMESPACE, "daysOfWeek");
            for (Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext();) {
                String daysOfWeek = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
            }
            serializer.endTag(NAMESPACE, "daysOfWeek");
        }
        if ((cScheduleConfig.getDaysOfMonth() != null) && (cScheduleConfig.getDaysOfMonth().size() > 0)) {
            serializer.startTag(NAMESPACE, "daysOfMonth");
            for (Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext();) {
                String daysOfMonth = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
            }
            serializer.endTag(NAMESPACE, "daysOfMonth");
        }
        // The cron command is written as plain text exactly as stored, after both day lists.
        if (cScheduleConfig.getCronCommand() != null) {
            serializer.startTag(NAMESPACE, "cronCommand").text(cScheduleConfig.getCronCommand()).endTag(NAMESPACE, "cronCommand");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one scheduled task: id, name, enabled when true, type, status, lastRun and nextRun
     * when non-zero, then the nested schedule and the properties list.
     */
    private void writeCScheduledTask(CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cScheduledTask.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cScheduledTask.getId()).endTag(NAMESPACE, "id");
        }
        if (cScheduledTask.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cScheduledTask.getName()).endTag(NAMESPACE, "name");
        }
        if (cScheduledTask.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cScheduledTask.isEnabled())).endTag(NAMESPACE, "enabled");
        }
        if (cScheduledTask.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cScheduledTask.getType()).endTag(NAMESPACE, "type");
        }
        if (cScheduledTask.getStatus() != null) {
            serializer.startTag(NAMESPACE, "status").text(cScheduledTask.getStatus()).endTag(NAMESPACE, "status");
        }
        // Zero for lastRun or nextRun is treated as unset and omitted, so a task with no recorded
        // run has no lastRun element.
        if (cScheduledTask.getLastRun() != 0) {
            serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun())).endTag(NAMESPACE, "lastRun");
        }
        if (cScheduledTask.getNextRun() != 0) {
            serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun())).endTag(NAMESPACE, "nextRun");
        }
        // The schedule goes through writeCScheduleConfig under the tag schedule, and the task's
        // key/value pairs follow it.
        if (cScheduledTask.getSchedule() != null) {
            writeCScheduleConfig(cScheduledTask.getSchedule(), "schedule", serializer);
        }
        // Properties are written as a properties wrapper holding one property element per pair,
        // each built by writeCProps.
        if ((cScheduledTask.getProperties() != null) && (cScheduledTask.getProperties().size() > 0)) {
            serializer.startTag(NAMESPACE, "properties");
            for (Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext();) {
                CProps property = (CProps) iter.next();
                writeCProps(property, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the SMTP block: hostname, port when non-zero, the SSL and TLS flags when true,
     * credentials, the debug flag and the system sender address, in that order.
     */
    private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (cSmtpConfiguration.getHostname() != null) {
            serializer.startTag(NAMESPACE, "hostname").text(cSmtpConfiguration.getHostname()).endTag(NAMESPACE, "hostname");
        }
        if (cSmtpConfiguration.getPort() != 0) {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cSmtpConfiguration.getPort())).endTag(NAMESPACE, "port");
        }
        if (cSmtpConfiguration.isSslEnabled()) {
            serializer.startTag(NAMESPACE, "sslEnabled").text(String.valueOf(cSmtpConfiguration.isSslEnabled())).endTag(NAMESPACE, "sslEnabled");
        }
        if (cSmtpConfiguration.isTlsEnabled()) {
            serializer.startTag(NAMESPACE, "tlsEnabled").text(String.valueOf(cSmtpConfiguration.isTlsEnabled())).endTag(NAMESPACE, "tlsEnabled");
        }
        if (cSmtpConfiguration.getUsername() != null) {
            serializer.startTag(NAMESPACE, "username").text(cSmtpConfiguration.getUsername()).endTag(NAMESPACE, "username");
        }
        if (cSmtpConfiguration.getPassword() != null) {
            serializer.startTag(NAMESPACE, "password").text(cSmtpConfiguration.getPassword()).endTag(NAMESPACE, "password");
        }
        if (cSmtpConfiguration.isDebugMode()) {
            serializer.startTag(NAMESPACE, "debugMode").text(String.valueOf(cSmtpConfiguration.isDebugMode())).endTag(NAMESPACE, "debugMode");
        }
        if (cSmtpConfiguration.getSystemEmailAddress() != null) {
            serializer.startTag(NAMESPACE, "systemEmailAddress").text(cSmtpConfiguration.getSystemEmailAddress()).endTag(NAMESPACE, "systemEmailAddress");
        }
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the root element and its top-level sections in a fixed order: version strings, global
     * connection and proxy settings, REST API, HTTP proxy, routing, repositories, grouping, remote
     * instances, targets, tasks, SMTP, error reporting, plugins and notification. Each nested
     * writer is called only when its section is present.
     */
    private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(NAMESPACE, tagName);
        if (configuration.getVersion() != null) {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }
        if (configuration.getNexusVersion() != null) {
            serializer.startTag(NAMESPACE, "nexusVersion").text(configuration.getNexusVersion()).endTag(NAMESPACE, "nexusVersion");
        }
        // The global connection and proxy settings reuse the same writers as per-repository remote
        // settings and differ only in the tag names passed in.
        if (configuration.getGlobalConnectionSettings() != null) {
            writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer);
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
        // Top-level repositories are full objects written by writeCRepository, each under a
        // repository tag inside a repositories wrapper.
        if ((configuration.getRepositories() != null) && (configuration.getRepositories().size() > 0)) {
            serializer.startTag(NAMESPACE, "repositories");
            for (Iterator iter = configuration.getRepositories().iterator(); iter.hasNext();) {
                CRepository repository = (CRepository) iter.next();
                writeCRepository(repository, "repository", serializer);
            }
            serializer.endTag(NAMESPACE, "repositories");
        }
        if (configuration.getRepositoryGrouping() != null) {
            writeCRepositoryGrouping(configuration.getRepositoryGrouping(), "repositoryGrouping", serializer);
        }
        // Remote instances follow the usual list rule: no wrapper at all unless the list has at
        // least one entry.
        if ((configuration.getRemoteNexusInstances() != null) && (configuration.getRemoteNexusInstances().size() > 0)) {
            serializer.startTag(NAMESPACE, "remoteNexusInstances");
            for (Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext();) {
                CRemoteNexusInstance remoteNexusInstance = (CRemoteNexusInstance) iter.next();
                writeCRemoteNexusInstance(remoteNexusInstance, "remoteNexusInstance", serializer);
            }
            serializer.endTag(NAMESPACE, "remoteNexusInstances");
        }
        if ((configuration.getRepositoryTargets() != null) && (configuration.getRepositoryTargets().size() > 0)) {
            serializer.startTag(NAMESPACE, "repositoryTargets");
            for (Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext();) {
                CRepositoryTarget repositoryTarget = (CRepositoryTarget) iter.next();
                writeCRepositoryTarget(repositoryTarget, "repositoryTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryTargets");
        }
        // Scheduled tasks are written under a tasks wrapper, each as a task element through
        // writeCScheduledTask.
        if ((configuration.getTasks() != null) && (configuration.getTasks().size() > 0)) {
            serializer.startTag(NAMESPACE, "tasks");
            for (Iterator iter = configuration.getTasks().iterator(); iter.hasNext();) {
                CScheduledTask task = (CScheduledTask) iter.next();
                writeCScheduledTask(task, "task", serializer);
            }
            serializer.endTag(NAMESPACE, "tasks");
        }
        if (configuration.getSmtpConfiguration() != null) {
            writeCSmtpConfiguration(configuration.getSmtpConfiguration(), "smtpConfiguration", serializer);
        }
        if (configuration.getErrorReporting() != null) {
            writeCErrorReporting(configuration.getErrorReporting(), "errorReporting", serializer);
        }
        // Plugins come after error reporting and before notification; each is written as a plugin
        // element, possibly carrying its own free-form configuration subtree.
        if ((configuration.getPlugins() != null) && (configuration.getPlugins().size() > 0)) {
            serializer.startTag(NAMESPACE, "plugins");
            for (Iterator iter = configuration.getPlugins().iterator(); iter.hasNext();) {
                CPlugin plugin = (CPlugin) iter.next();
                writeCPlugin(plugin, "plugin", serializer);
            }
            serializer.endTag(NAMESPACE, "plugins");
        }
        if (configuration.getNotification() != null) {
            writeCNotification(configuration.getNotification(), "notification", serializer);
        }
        // Closing the root here completes the element tree; the public write methods then call
        // endDocument to finish and flush the output.
        serializer.endTag(NAMESPACE, tagName);
    }
}
