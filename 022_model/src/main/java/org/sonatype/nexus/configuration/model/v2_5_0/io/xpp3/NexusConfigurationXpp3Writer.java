/*
 * Serializes a configuration object tree into indented XML through the XmlPull serializer API.
 * Each public write method builds and configures its own serializer, writes the XML declaration,
 * hands off to writeConfiguration for the root element and then ends the document. Every private
 * write method opens an element named by its tagName argument, writes the object's fields as child
 * elements in a fixed order, and closes the element. Nested objects and list entries go to the
 * matching write method. Strings are emitted only when non-null, numbers only when non-zero,
 * booleans only when true and lists only when non-null and non-empty, so default values leave no
 * element behind. The serializer passed down the calls is the only state the methods share.
 */
package org.sonatype.nexus.configuration.model.v2_5_0.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v2_5_0.CErrorReporting;
import org.sonatype.nexus.configuration.model.v2_5_0.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CLocalStorage;
import org.sonatype.nexus.configuration.model.v2_5_0.CMirror;
import org.sonatype.nexus.configuration.model.v2_5_0.CNotification;
import org.sonatype.nexus.configuration.model.v2_5_0.CNotificationTarget;
import org.sonatype.nexus.configuration.model.v2_5_0.CPathMappingItem;
import org.sonatype.nexus.configuration.model.v2_5_0.CPlugin;
import org.sonatype.nexus.configuration.model.v2_5_0.CProps;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteProxySettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepository;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v2_5_0.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRouting;
import org.sonatype.nexus.configuration.model.v2_5_0.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v2_5_0.CScheduledTask;
import org.sonatype.nexus.configuration.model.v2_5_0.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v2_5_0.Configuration;

/**
 * The class keeps no per-call state. Its only field is the constant NAMESPACE, which is null, so
 * every startTag and endTag call writes a plain element with no namespace URI. Each public write
 * builds a fresh serializer, so one instance can be used for many writes in turn.
 */
public class NexusConfigurationXpp3Writer
{

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private static final String NAMESPACE = null;

    //-----------/
    //- Methods -/
    //-----------/

    private void writeCErrorReporting(CErrorReporting cErrorReporting, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CErrorReporting

        serializer.startTag(NAMESPACE, tagName);

        // Booleans are written only when true, so a disabled setting produces no enabled element
        // at all rather than one holding false. When written, String.valueOf(true) gives the text
        // true. The calls can be chained because each XmlSerializer call returns the serializer
        // itself.
        if (cErrorReporting.isEnabled())
        {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cErrorReporting.isEnabled())).endTag(
                NAMESPACE, "enabled");
        }

        // String fields follow one pattern: null means the element is omitted, while an empty
        // string still produces an element with no text content.
        if (cErrorReporting.getJiraUrl() != null)
        {
            serializer.startTag(NAMESPACE, "jiraUrl").text(cErrorReporting.getJiraUrl()).endTag(NAMESPACE, "jiraUrl");
        }

        if (cErrorReporting.getJiraProject() != null)
        {
            serializer.startTag(NAMESPACE, "jiraProject").text(cErrorReporting.getJiraProject()).endTag(NAMESPACE,
                "jiraProject");
        }

        if (cErrorReporting.getJiraUsername() != null)
        {
            serializer.startTag(NAMESPACE, "jiraUsername").text(cErrorReporting.getJiraUsername()).endTag(NAMESPACE,
                "jiraUsername");
        }

        if (cErrorReporting.getJiraPassword() != null)
        {
            serializer.startTag(NAMESPACE, "jiraPassword").text(cErrorReporting.getJiraPassword()).endTag(NAMESPACE,
                "jiraPassword");
        }

        // Like enabled, useGlobalProxy is written only when true, so a false value and a missing
        // value produce identical output.
        if (cErrorReporting.isUseGlobalProxy())
        {
            serializer.startTag(NAMESPACE, "useGlobalProxy").text(String.valueOf(cErrorReporting.isUseGlobalProxy()))
                .endTag(NAMESPACE, "useGlobalProxy");
        }

        // Closing with the same tagName passed to the opening call keeps start and end tags
        // paired. The caller picks the name; writeConfiguration passes errorReporting.
        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the global HTTP proxy block. For example, enabled true, port 0 and proxyPolicy strict
     * produce an element holding enabled with text true and proxyPolicy with text strict. No port
     * child appears, because zero counts as unset.
     */
    private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CHttpProxySettings

        serializer.startTag(NAMESPACE, tagName);

        if (cHttpProxySettings.isEnabled())
        {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(
                NAMESPACE, "enabled");
        }

        // Zero is treated as unset for numeric fields, so a port of 0 is never written. Any other
        // int, including a negative one, is emitted through String.valueOf; for example, 8082
        // becomes the text 8082.
        if (cHttpProxySettings.getPort() != 0)
        {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE,
                "port");
        }

        if (cHttpProxySettings.getProxyPolicy() != null)
        {
            serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE,
                "proxyPolicy");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a repository's local storage as an optional provider and url pair. With both null,
     * the output is an empty element named by tagName, because the outer tags are written
     * unconditionally.
     */
    private void writeCLocalStorage(CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CLocalStorage

        serializer.startTag(NAMESPACE, tagName);

        if (cLocalStorage.getProvider() != null)
        {
            serializer.startTag(NAMESPACE, "provider").text(cLocalStorage.getProvider()).endTag(NAMESPACE, "provider");
        }

        if (cLocalStorage.getUrl() != null)
        {
            serializer.startTag(NAMESPACE, "url").text(cLocalStorage.getUrl()).endTag(NAMESPACE, "url");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one mirror entry. It is called from writeCRemoteStorage and from writeCRepository,
     * and each passes the tag name mirror inside a mirrors wrapper.
     */
    private void writeCMirror(CMirror cMirror, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CMirror

        serializer.startTag(NAMESPACE, tagName);

        if (cMirror.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cMirror.getId()).endTag(NAMESPACE, "id");
        }

        if (cMirror.getUrl() != null)
        {
            serializer.startTag(NAMESPACE, "url").text(cMirror.getUrl()).endTag(NAMESPACE, "url");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the notification block: an optional enabled flag, followed by the list of
     * notification targets, each of which is delegated to writeCNotificationTarget.
     */
    private void writeCNotification(CNotification cNotification, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CNotification

        serializer.startTag(NAMESPACE, tagName);

        if (cNotification.isEnabled())
        {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cNotification.isEnabled())).endTag(NAMESPACE,
                "enabled");
        }

        // The wrapper element is opened only for a non-null, non-empty list, so a null list and an
        // empty list both leave no notificationTargets element. Without the size check, an empty
        // wrapper would be written.
        if ((cNotification.getNotificationTargets() != null) && (cNotification.getNotificationTargets().size() > 0))
        {
            serializer.startTag(NAMESPACE, "notificationTargets");
            // The list is read through a raw Iterator and each element is cast. An element of any
            // other type fails with ClassCastException partway through, after the earlier targets
            // have already gone to the serializer.
            Iterator iter = cNotification.getNotificationTargets().iterator();
            while (iter.hasNext())
            {
                CNotificationTarget o = (CNotificationTarget) iter.next();
                writeCNotificationTarget(o, "notificationTarget", serializer);
            }
            // The wrapper is closed only after the loop, so every target element is nested inside
            // it.
            serializer.endTag(NAMESPACE, "notificationTargets");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one notification target: its id, then three string lists for roles, users and
     * externals. Each list gets its own wrapper, with one child element per entry in iteration
     * order.
     */
    private void writeCNotificationTarget(CNotificationTarget cNotificationTarget, String tagName,
                                          XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CNotificationTarget

        serializer.startTag(NAMESPACE, tagName);

        if (cNotificationTarget.getTargetId() != null)
        {
            serializer.startTag(NAMESPACE, "targetId").text(cNotificationTarget.getTargetId()).endTag(NAMESPACE,
                "targetId");
        }

        // Each list is checked separately, so a target with only users set emits only the
        // targetUsers wrapper. The order roles, users, externals is fixed by this code, not by the
        // data.
        if ((cNotificationTarget.getTargetRoles() != null) && (cNotificationTarget.getTargetRoles().size() > 0))
        {
            serializer.startTag(NAMESPACE, "targetRoles");
            // The iteration order of the returned collection decides the order of the targetRole
            // children in the output.
            Iterator iter = cNotificationTarget.getTargetRoles().iterator();
            while (iter.hasNext())
            {
                String targetRole = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetRole").text(targetRole).endTag(NAMESPACE, "targetRole");
            }
            serializer.endTag(NAMESPACE, "targetRoles");
        }

        if ((cNotificationTarget.getTargetUsers() != null) && (cNotificationTarget.getTargetUsers().size() > 0))
        {
            serializer.startTag(NAMESPACE, "targetUsers");
            Iterator iter = cNotificationTarget.getTargetUsers().iterator();
            while (iter.hasNext())
            {
                String targetUser = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetUser").text(targetUser).endTag(NAMESPACE, "targetUser");
            }
            serializer.endTag(NAMESPACE, "targetUsers");
        }

        if ((cNotificationTarget.getTargetExternals() != null) && (cNotificationTarget.getTargetExternals().size() > 0))
        {
            serializer.startTag(NAMESPACE, "targetExternals");
            Iterator iter = cNotificationTarget.getTargetExternals().iterator();
            while (iter.hasNext())
            {
                String targetExternal = (String) iter.next();
                serializer.startTag(NAMESPACE, "targetExternal").text(targetExternal).endTag(NAMESPACE, "targetExternal");
            }
            serializer.endTag(NAMESPACE, "targetExternals");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one entry of the repository grouping. The scalars id, groupId and routeType come
     * first, then the routePatterns and repositories string lists, each wrapped and written as one
     * child per entry.
     */
    private void writeCPathMappingItem(CPathMappingItem cPathMappingItem, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CPathMappingItem

        serializer.startTag(NAMESPACE, tagName);

        if (cPathMappingItem.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cPathMappingItem.getId()).endTag(NAMESPACE, "id");
        }

        if (cPathMappingItem.getGroupId() != null)
        {
            serializer.startTag(NAMESPACE, "groupId").text(cPathMappingItem.getGroupId()).endTag(NAMESPACE, "groupId");
        }

        if (cPathMappingItem.getRouteType() != null)
        {
            serializer.startTag(NAMESPACE, "routeType").text(cPathMappingItem.getRouteType()).endTag(NAMESPACE,
                "routeType");
        }

        // Example: patterns a and b give a routePatterns element with two routePattern children
        // holding a and b, in list order. An empty list gives no routePatterns element at all.
        if ((cPathMappingItem.getRoutePatterns() != null) && (cPathMappingItem.getRoutePatterns().size() > 0))
        {
            serializer.startTag(NAMESPACE, "routePatterns");
            Iterator iter = cPathMappingItem.getRoutePatterns().iterator();
            while (iter.hasNext())
            {
                String routePattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "routePattern").text(routePattern).endTag(NAMESPACE, "routePattern");
            }
            serializer.endTag(NAMESPACE, "routePatterns");
        }

        // These repository entries are plain strings written as text. The repositories list in
        // writeConfiguration holds full CRepository objects, yet both use the tag names
        // repositories and repository, so only the parent element tells them apart.
        if ((cPathMappingItem.getRepositories() != null) && (cPathMappingItem.getRepositories().size() > 0))
        {
            serializer.startTag(NAMESPACE, "repositories");
            Iterator iter = cPathMappingItem.getRepositories().iterator();
            while (iter.hasNext())
            {
                String repository = (String) iter.next();
                serializer.startTag(NAMESPACE, "repository").text(repository).endTag(NAMESPACE, "repository");
            }
            serializer.endTag(NAMESPACE, "repositories");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one plugin entry: its type, id, name and status strings, followed by an optional
     * free-form configuration tree.
     */
    private void writeCPlugin(CPlugin cPlugin, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CPlugin

        serializer.startTag(NAMESPACE, tagName);

        if (cPlugin.getType() != null)
        {
            serializer.startTag(NAMESPACE, "type").text(cPlugin.getType()).endTag(NAMESPACE, "type");
        }

        if (cPlugin.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cPlugin.getId()).endTag(NAMESPACE, "id");
        }

        if (cPlugin.getName() != null)
        {
            serializer.startTag(NAMESPACE, "name").text(cPlugin.getName()).endTag(NAMESPACE, "name");
        }

        if (cPlugin.getStatus() != null)
        {
            serializer.startTag(NAMESPACE, "status").text(cPlugin.getStatus()).endTag(NAMESPACE, "status");
        }

        // The external configuration comes back from the getter and is cast to Xpp3Dom, so any
        // other type throws ClassCastException here. writeToSerializer writes the DOM element
        // under its own name with its attributes and children. No wrapper tag is added by this
        // method, so the element name comes from the DOM content.
        if (cPlugin.getExternalConfiguration() != null)
        {
            //-- serialize externalConfiguration

            ((Xpp3Dom) cPlugin.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a single key and value pair. writeCScheduledTask calls it once per entry of a task's
     * properties list, under the tag property.
     */
    private void writeCProps(CProps cProps, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CProps

        serializer.startTag(NAMESPACE, tagName);

        if (cProps.getKey() != null)
        {
            serializer.startTag(NAMESPACE, "key").text(cProps.getKey()).endTag(NAMESPACE, "key");
        }

        // A null value drops only the value element, so a key with no value is still written as a
        // property holding just a key.
        if (cProps.getValue() != null)
        {
            serializer.startTag(NAMESPACE, "value").text(cProps.getValue()).endTag(NAMESPACE, "value");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes credentials for remote access. It is shared by writeCRemoteHttpProxySettings and
     * writeCRemoteStorage, which both pass the tag name authentication. All eight fields are
     * optional strings written in a fixed order, username first and keyStorePassword last.
     */
    private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String tagName,
                                            XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteAuthentication

        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteAuthentication.getUsername() != null)
        {
            serializer.startTag(NAMESPACE, "username").text(cRemoteAuthentication.getUsername()).endTag(NAMESPACE,
                "username");
        }

        if (cRemoteAuthentication.getPassword() != null)
        {
            serializer.startTag(NAMESPACE, "password").text(cRemoteAuthentication.getPassword()).endTag(NAMESPACE,
                "password");
        }

        // The ntlmHost and ntlmDomain values are ordinary optional strings. They are written
        // whether or not a username is present.
        if (cRemoteAuthentication.getNtlmHost() != null)
        {
            serializer.startTag(NAMESPACE, "ntlmHost").text(cRemoteAuthentication.getNtlmHost()).endTag(NAMESPACE,
                "ntlmHost");
        }

        if (cRemoteAuthentication.getNtlmDomain() != null)
        {
            serializer.startTag(NAMESPACE, "ntlmDomain").text(cRemoteAuthentication.getNtlmDomain()).endTag(NAMESPACE,
                "ntlmDomain");
        }

        // Each store location and each store password is checked on its own, so a store path can
        // appear without its password, and a password without its path.
        if (cRemoteAuthentication.getTrustStore() != null)
        {
            serializer.startTag(NAMESPACE, "trustStore").text(cRemoteAuthentication.getTrustStore()).endTag(NAMESPACE,
                "trustStore");
        }

        if (cRemoteAuthentication.getTrustStorePassword() != null)
        {
            serializer.startTag(NAMESPACE, "trustStorePassword").text(
                cRemoteAuthentication.getTrustStorePassword()).endTag(NAMESPACE, "trustStorePassword");
        }

        if (cRemoteAuthentication.getKeyStore() != null)
        {
            serializer.startTag(NAMESPACE, "keyStore").text(cRemoteAuthentication.getKeyStore()).endTag(NAMESPACE,
                "keyStore");
        }

        if (cRemoteAuthentication.getKeyStorePassword() != null)
        {
            serializer.startTag(NAMESPACE, "keyStorePassword").text(cRemoteAuthentication.getKeyStorePassword())
                .endTag(NAMESPACE, "keyStorePassword");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes connection settings. writeConfiguration uses it for globalConnectionSettings and
     * writeCRemoteStorage uses it for connectionSettings, so the same child layout appears under
     * both tags.
     */
    private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String tagName,
                                                XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteConnectionSettings

        serializer.startTag(NAMESPACE, tagName);

        // A connection timeout or retry count of 0 is omitted like any other zero number, so an
        // explicit zero cannot be told apart from an unset value in the output. A value such as 3
        // becomes the text 3.
        if (cRemoteConnectionSettings.getConnectionTimeout() != 0)
        {
            serializer.startTag(NAMESPACE, "connectionTimeout").text(
                String.valueOf(cRemoteConnectionSettings.getConnectionTimeout())).endTag(NAMESPACE, "connectionTimeout");
        }

        if (cRemoteConnectionSettings.getRetrievalRetryCount() != 0)
        {
            serializer.startTag(NAMESPACE, "retrievalRetryCount").text(
                String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount())).endTag(NAMESPACE,
                "retrievalRetryCount");
        }

        if (cRemoteConnectionSettings.getQueryString() != null)
        {
            serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString()).endTag(
                NAMESPACE, "queryString");
        }

        if (cRemoteConnectionSettings.getUserAgentCustomizationString() != null)
        {
            serializer.startTag(NAMESPACE, "userAgentCustomizationString").text(
                cRemoteConnectionSettings.getUserAgentCustomizationString()).endTag(NAMESPACE,
                "userAgentCustomizationString");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one proxy definition. writeCRemoteProxySettings calls it for both the HTTP and the
     * HTTPS proxy, and only the tag name passed in differs.
     */
    private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName,
                                               XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteHttpProxySettings

        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteHttpProxySettings.getProxyHostname() != null)
        {
            serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname()).endTag(
                NAMESPACE, "proxyHostname");
        }

        // A port of 0 is dropped, so a hostname can appear with no proxyPort sibling.
        if (cRemoteHttpProxySettings.getProxyPort() != 0)
        {
            serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort()))
                .endTag(NAMESPACE, "proxyPort");
        }

        // Nested authentication is written inside this proxy element, after hostname and port, by
        // the same method that writes remote storage credentials.
        if (cRemoteHttpProxySettings.getAuthentication() != null)
        {
            //-- serialize authentication

            writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes an alias and an instance url for one remote instance entry. writeConfiguration wraps
     * all such entries in one list element, using remoteNexusInstance as each entry's tag.
     */
    private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String tagName,
                                           XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteNexusInstance

        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteNexusInstance.getAlias() != null)
        {
            serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
        }

        if (cRemoteNexusInstance.getInstanceUrl() != null)
        {
            serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl()).endTag(NAMESPACE,
                "instanceUrl");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes remote proxy settings: an optional HTTP proxy, an optional HTTPS proxy, then the
     * nonProxyHosts list of plain strings, always in that order.
     */
    private void writeCRemoteProxySettings(CRemoteProxySettings cRemoteProxySettings, String tagName,
                                           XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteProxySettings

        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteProxySettings.getHttpProxySettings() != null)
        {
            //-- serialize httpProxySettings

            writeCRemoteHttpProxySettings(cRemoteProxySettings.getHttpProxySettings(), "httpProxySettings", serializer);
        }

        if (cRemoteProxySettings.getHttpsProxySettings() != null)
        {
            //-- serialize httpsProxySettings

            writeCRemoteHttpProxySettings(cRemoteProxySettings.getHttpsProxySettings(), "httpsProxySettings", serializer);
        }

        // Example: hosts localhost and build give a nonProxyHosts wrapper with two nonProxyHost
        // children, in list order. A null or empty list writes nothing for this part.
        if ((cRemoteProxySettings.getNonProxyHosts() != null) && (cRemoteProxySettings.getNonProxyHosts().size() > 0))
        {
            serializer.startTag(NAMESPACE, "nonProxyHosts");
            Iterator iter = cRemoteProxySettings.getNonProxyHosts().iterator();
            while (iter.hasNext())
            {
                String nonProxyHost = (String) iter.next();
                serializer.startTag(NAMESPACE, "nonProxyHost").text(nonProxyHost).endTag(NAMESPACE, "nonProxyHost");
            }
            serializer.endTag(NAMESPACE, "nonProxyHosts");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes remote storage settings: provider and url strings, then nested authentication and
     * connection settings, then the mirrors list. Each nested part is skipped when its getter
     * returns null.
     */
    private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRemoteStorage

        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteStorage.getProvider() != null)
        {
            serializer.startTag(NAMESPACE, "provider").text(cRemoteStorage.getProvider()).endTag(NAMESPACE, "provider");
        }

        if (cRemoteStorage.getUrl() != null)
        {
            serializer.startTag(NAMESPACE, "url").text(cRemoteStorage.getUrl()).endTag(NAMESPACE, "url");
        }

        if (cRemoteStorage.getAuthentication() != null)
        {
            //-- serialize authentication

            writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
        }

        if (cRemoteStorage.getConnectionSettings() != null)
        {
            //-- serialize connectionSettings

            writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
        }

        // Mirrors listed here use the same mirrors and mirror tags as the mirrors on the
        // repository itself, so the parent element is what separates the two lists in the output.
        if ((cRemoteStorage.getMirrors() != null) && (cRemoteStorage.getMirrors().size() > 0))
        {
            serializer.startTag(NAMESPACE, "mirrors");
            Iterator iter = cRemoteStorage.getMirrors().iterator();
            while (iter.hasNext())
            {
                CMirror o = (CMirror) iter.next();
                writeCMirror(o, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository, the largest element in the model. It writes identity and provider
     * strings, several flags, the not-found cache TTL, the storage blocks, mirrors and an optional
     * configuration tree, always in this order.
     */
    private void writeCRepository(CRepository cRepository, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRepository

        serializer.startTag(NAMESPACE, tagName);

        if (cRepository.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
        }

        if (cRepository.getName() != null)
        {
            serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
        }

        if (cRepository.getProviderRole() != null)
        {
            serializer.startTag(NAMESPACE, "providerRole").text(cRepository.getProviderRole()).endTag(NAMESPACE,
                "providerRole");
        }

        if (cRepository.getProviderHint() != null)
        {
            serializer.startTag(NAMESPACE, "providerHint").text(cRepository.getProviderHint()).endTag(NAMESPACE,
                "providerHint");
        }

        if (cRepository.getPathPrefix() != null)
        {
            serializer.startTag(NAMESPACE, "pathPrefix").text(cRepository.getPathPrefix()).endTag(NAMESPACE,
                "pathPrefix");
        }

        if (cRepository.getLocalStatus() != null)
        {
            serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus()).endTag(NAMESPACE,
                "localStatus");
        }

        // Each boolean flag from here on, such as notFoundCacheActive, exposed or browseable, is
        // written only when true. A repository whose flags are all false writes none of these
        // elements.
        if (cRepository.isNotFoundCacheActive())
        {
            serializer.startTag(NAMESPACE, "notFoundCacheActive").text(
                String.valueOf(cRepository.isNotFoundCacheActive())).endTag(NAMESPACE, "notFoundCacheActive");
        }

        // A TTL of 0 is omitted. A value such as 1440 is written as the text 1440 through
        // String.valueOf.
        if (cRepository.getNotFoundCacheTTL() != 0)
        {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL()))
                .endTag(NAMESPACE, "notFoundCacheTTL");
        }

        if (cRepository.isUserManaged())
        {
            serializer.startTag(NAMESPACE, "userManaged").text(String.valueOf(cRepository.isUserManaged())).endTag(
                NAMESPACE, "userManaged");
        }

        if (cRepository.isExposed())
        {
            serializer.startTag(NAMESPACE, "exposed").text(String.valueOf(cRepository.isExposed())).endTag(NAMESPACE,
                "exposed");
        }

        if (cRepository.isBrowseable())
        {
            serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable())).endTag(
                NAMESPACE, "browseable");
        }

        if (cRepository.getWritePolicy() != null)
        {
            serializer.startTag(NAMESPACE, "writePolicy").text(cRepository.getWritePolicy()).endTag(NAMESPACE,
                "writePolicy");
        }

        if (cRepository.isIndexable())
        {
            serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE,
                "indexable");
        }

        if (cRepository.isSearchable())
        {
            serializer.startTag(NAMESPACE, "searchable").text(String.valueOf(cRepository.isSearchable())).endTag(
                NAMESPACE, "searchable");
        }

        // Local storage, remote storage and mirrors follow the flags. Remote storage can carry its
        // own mirrors list through writeCRemoteStorage, nested one level deeper than the
        // repository's own mirrors.
        if (cRepository.getLocalStorage() != null)
        {
            //-- serialize localStorage

            writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
        }

        if (cRepository.getRemoteStorage() != null)
        {
            //-- serialize remoteStorage

            writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
        }

        if ((cRepository.getMirrors() != null) && (cRepository.getMirrors().size() > 0))
        {
            serializer.startTag(NAMESPACE, "mirrors");
            Iterator iter = cRepository.getMirrors().iterator();
            while (iter.hasNext())
            {
                CMirror o = (CMirror) iter.next();
                writeCMirror(o, "mirror", serializer);
            }
            serializer.endTag(NAMESPACE, "mirrors");
        }

        // As in writeCPlugin, the configuration object must be an Xpp3Dom. It becomes the last
        // child of the repository, written under its own element name.
        if (cRepository.getExternalConfiguration() != null)
        {
            //-- serialize externalConfiguration

            ((Xpp3Dom) cRepository.getExternalConfiguration()).writeToSerializer(NAMESPACE, serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the grouping block, whose only content is the pathMappings list. With no mappings it
     * is still written as an empty element named by tagName, because writeConfiguration checks
     * only that the grouping object is non-null.
     */
    private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String tagName,
                                          XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRepositoryGrouping

        serializer.startTag(NAMESPACE, tagName);

        if ((cRepositoryGrouping.getPathMappings() != null) && (cRepositoryGrouping.getPathMappings().size() > 0))
        {
            serializer.startTag(NAMESPACE, "pathMappings");
            Iterator iter = cRepositoryGrouping.getPathMappings().iterator();
            while (iter.hasNext())
            {
                CPathMappingItem o = (CPathMappingItem) iter.next();
                writeCPathMappingItem(o, "pathMapping", serializer);
            }
            serializer.endTag(NAMESPACE, "pathMappings");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository target: the id, name and contentClass strings, plus a patterns list
     * written as one pattern child per entry.
     */
    private void writeCRepositoryTarget(CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRepositoryTarget

        serializer.startTag(NAMESPACE, tagName);

        if (cRepositoryTarget.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cRepositoryTarget.getId()).endTag(NAMESPACE, "id");
        }

        if (cRepositoryTarget.getName() != null)
        {
            serializer.startTag(NAMESPACE, "name").text(cRepositoryTarget.getName()).endTag(NAMESPACE, "name");
        }

        if (cRepositoryTarget.getContentClass() != null)
        {
            serializer.startTag(NAMESPACE, "contentClass").text(cRepositoryTarget.getContentClass()).endTag(NAMESPACE,
                "contentClass");
        }

        if ((cRepositoryTarget.getPatterns() != null) && (cRepositoryTarget.getPatterns().size() > 0))
        {
            serializer.startTag(NAMESPACE, "patterns");
            Iterator iter = cRepositoryTarget.getPatterns().iterator();
            while (iter.hasNext())
            {
                String pattern = (String) iter.next();
                serializer.startTag(NAMESPACE, "pattern").text(pattern).endTag(NAMESPACE, "pattern");
            }
            serializer.endTag(NAMESPACE, "patterns");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the REST API settings: the base URL when non-null, the forceBaseUrl flag only when
     * true, and the UI timeout only when non-zero.
     */
    private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRestApiSettings

        serializer.startTag(NAMESPACE, tagName);

        if (cRestApiSettings.getBaseUrl() != null)
        {
            serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
        }

        if (cRestApiSettings.isForceBaseUrl())
        {
            serializer.startTag(NAMESPACE, "forceBaseUrl").text(String.valueOf(cRestApiSettings.isForceBaseUrl()))
                .endTag(NAMESPACE, "forceBaseUrl");
        }

        if (cRestApiSettings.getUiTimeout() != 0)
        {
            serializer.startTag(NAMESPACE, "uiTimeout").text(String.valueOf(cRestApiSettings.getUiTimeout())).endTag(
                NAMESPACE, "uiTimeout");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes routing settings, which hold only resolveLinks. When that flag is false, the element
     * named by tagName is written with no children.
     */
    private void writeCRouting(CRouting cRouting, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CRouting

        serializer.startTag(NAMESPACE, tagName);

        if (cRouting.isResolveLinks())
        {
            serializer.startTag(NAMESPACE, "resolveLinks").text(String.valueOf(cRouting.isResolveLinks()))
                .endTag(NAMESPACE, "resolveLinks");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a task schedule: type, start and end values, two day lists and a cron command. Start
     * and end are omitted when 0, so a zero value cannot be told apart from an unset one.
     */
    private void writeCScheduleConfig(CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CScheduleConfig

        serializer.startTag(NAMESPACE, tagName);

        if (cScheduleConfig.getType() != null)
        {
            serializer.startTag(NAMESPACE, "type").text(cScheduleConfig.getType()).endTag(NAMESPACE, "type");
        }

        if (cScheduleConfig.getStartDate() != 0)
        {
            serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cScheduleConfig.getStartDate())).endTag(
                NAMESPACE, "startDate");
        }

        if (cScheduleConfig.getEndDate() != 0)
        {
            serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cScheduleConfig.getEndDate())).endTag(
                NAMESPACE, "endDate");
        }

        // The wrapper and each entry both use the tag name daysOfWeek. Entries x and y give a
        // daysOfWeek element holding two daysOfWeek children, so the two levels differ only by
        // depth.
        if ((cScheduleConfig.getDaysOfWeek() != null) && (cScheduleConfig.getDaysOfWeek().size() > 0))
        {
            serializer.startTag(NAMESPACE, "daysOfWeek");
            Iterator iter = cScheduleConfig.getDaysOfWeek().iterator();
            while (iter.hasNext())
            {
                String daysOfWeek = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
            }
            serializer.endTag(NAMESPACE, "daysOfWeek");
        }

        // daysOfMonth follows the same pattern: the wrapper and its items share one tag name, and
        // a null or empty list writes nothing.
        if ((cScheduleConfig.getDaysOfMonth() != null) && (cScheduleConfig.getDaysOfMonth().size() > 0))
        {
            serializer.startTag(NAMESPACE, "daysOfMonth");
            Iterator iter = cScheduleConfig.getDaysOfMonth().iterator();
            while (iter.hasNext())
            {
                String daysOfMonth = (String) iter.next();
                serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
            }
            serializer.endTag(NAMESPACE, "daysOfMonth");
        }

        if (cScheduleConfig.getCronCommand() != null)
        {
            serializer.startTag(NAMESPACE, "cronCommand").text(cScheduleConfig.getCronCommand()).endTag(NAMESPACE,
                "cronCommand");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one scheduled task: identity, the enabled flag, type and status, lastRun and nextRun,
     * the nested schedule, then the properties list through writeCProps under property tags.
     */
    private void writeCScheduledTask(CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CScheduledTask

        serializer.startTag(NAMESPACE, tagName);

        if (cScheduledTask.getId() != null)
        {
            serializer.startTag(NAMESPACE, "id").text(cScheduledTask.getId()).endTag(NAMESPACE, "id");
        }

        if (cScheduledTask.getName() != null)
        {
            serializer.startTag(NAMESPACE, "name").text(cScheduledTask.getName()).endTag(NAMESPACE, "name");
        }

        if (cScheduledTask.isEnabled())
        {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cScheduledTask.isEnabled())).endTag(NAMESPACE,
                "enabled");
        }

        if (cScheduledTask.getType() != null)
        {
            serializer.startTag(NAMESPACE, "type").text(cScheduledTask.getType()).endTag(NAMESPACE, "type");
        }

        if (cScheduledTask.getStatus() != null)
        {
            serializer.startTag(NAMESPACE, "status").text(cScheduledTask.getStatus()).endTag(NAMESPACE, "status");
        }

        // String.valueOf writes the full number, so a large run value keeps all its digits. A
        // value of 0 is omitted.
        if (cScheduledTask.getLastRun() != 0)
        {
            serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun())).endTag(NAMESPACE,
                "lastRun");
        }

        if (cScheduledTask.getNextRun() != 0)
        {
            serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun())).endTag(NAMESPACE,
                "nextRun");
        }

        if (cScheduledTask.getSchedule() != null)
        {
            //-- serialize schedule

            writeCScheduleConfig(cScheduledTask.getSchedule(), "schedule", serializer);
        }

        // Properties are written only for a non-empty list, each as a key and value pair in
        // iteration order.
        if ((cScheduledTask.getProperties() != null) && (cScheduledTask.getProperties().size() > 0))
        {
            serializer.startTag(NAMESPACE, "properties");
            Iterator iter = cScheduledTask.getProperties().iterator();
            while (iter.hasNext())
            {
                CProps o = (CProps) iter.next();
                writeCProps(o, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes mail server settings: hostname, port when non-zero, the sslEnabled, tlsEnabled and
     * debugMode flags when true, credentials when non-null, and the system sender address.
     */
    private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize CSmtpConfiguration

        serializer.startTag(NAMESPACE, tagName);

        if (cSmtpConfiguration.getHostname() != null)
        {
            serializer.startTag(NAMESPACE, "hostname").text(cSmtpConfiguration.getHostname()).endTag(NAMESPACE,
                "hostname");
        }

        if (cSmtpConfiguration.getPort() != 0)
        {
            serializer.startTag(NAMESPACE, "port").text(String.valueOf(cSmtpConfiguration.getPort())).endTag(NAMESPACE,
                "port");
        }

        // sslEnabled and tlsEnabled are checked independently, so both, either or neither may
        // appear in the output.
        if (cSmtpConfiguration.isSslEnabled())
        {
            serializer.startTag(NAMESPACE, "sslEnabled").text(String.valueOf(cSmtpConfiguration.isSslEnabled()))
                .endTag(NAMESPACE, "sslEnabled");
        }

        if (cSmtpConfiguration.isTlsEnabled())
        {
            serializer.startTag(NAMESPACE, "tlsEnabled").text(String.valueOf(cSmtpConfiguration.isTlsEnabled())).endTag(
                NAMESPACE, "tlsEnabled");
        }

        if (cSmtpConfiguration.getUsername() != null)
        {
            serializer.startTag(NAMESPACE, "username").text(cSmtpConfiguration.getUsername()).endTag(NAMESPACE,
                "username");
        }

        if (cSmtpConfiguration.getPassword() != null)
        {
            serializer.startTag(NAMESPACE, "password").text(cSmtpConfiguration.getPassword()).endTag(NAMESPACE,
                "password");
        }

        if (cSmtpConfiguration.isDebugMode())
        {
            serializer.startTag(NAMESPACE, "debugMode").text(String.valueOf(cSmtpConfiguration.isDebugMode())).endTag(
                NAMESPACE, "debugMode");
        }

        if (cSmtpConfiguration.getSystemEmailAddress() != null)
        {
            serializer.startTag(NAMESPACE, "systemEmailAddress").text(cSmtpConfiguration.getSystemEmailAddress())
                .endTag(NAMESPACE, "systemEmailAddress");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the root element and everything under it in a fixed order: the two version strings,
     * connection and proxy settings, REST API, HTTP proxy, routing, repositories, grouping, remote
     * instances, targets, tasks, SMTP, error reporting, plugins and notification. Each nested
     * object is written only when non-null and each list only when non-empty, each by its matching
     * write method.
     */
    private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer)
        throws IOException
    {

        //-- serialize Configuration

        serializer.startTag(NAMESPACE, tagName);

        if (configuration.getVersion() != null)
        {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }

        if (configuration.getNexusVersion() != null)
        {
            serializer.startTag(NAMESPACE, "nexusVersion").text(configuration.getNexusVersion()).endTag(NAMESPACE,
                "nexusVersion");
        }

        // Global connection settings reuse writeCRemoteConnectionSettings, the same method that
        // writes per-storage connectionSettings, so both share one child layout.
        if (configuration.getGlobalConnectionSettings() != null)
        {
            //-- serialize globalConnectionSettings

            writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings",
                serializer);
        }

        // Remote proxy settings can hold two proxy definitions, each with its own authentication,
        // so this branch nests three levels below the root.
        if (configuration.getRemoteProxySettings() != null)
        {
            //-- serialize remoteProxySettings

            writeCRemoteProxySettings(configuration.getRemoteProxySettings(), "remoteProxySettings", serializer);
        }

        if (configuration.getRestApi() != null)
        {
            //-- serialize restApi

            writeCRestApiSettings(configuration.getRestApi(), "restApi", serializer);
        }

        if (configuration.getHttpProxy() != null)
        {
            //-- serialize httpProxy

            writeCHttpProxySettings(configuration.getHttpProxy(), "httpProxy", serializer);
        }

        if (configuration.getRouting() != null)
        {
            //-- serialize routing

            writeCRouting(configuration.getRouting(), "routing", serializer);
        }

        // Repositories are written one per CRepository under a repositories wrapper, in list
        // order. An empty list leaves no wrapper.
        if ((configuration.getRepositories() != null) && (configuration.getRepositories().size() > 0))
        {
            serializer.startTag(NAMESPACE, "repositories");
            Iterator iter = configuration.getRepositories().iterator();
            while (iter.hasNext())
            {
                CRepository o = (CRepository) iter.next();
                writeCRepository(o, "repository", serializer);
            }
            serializer.endTag(NAMESPACE, "repositories");
        }

        if (configuration.getRepositoryGrouping() != null)
        {
            //-- serialize repositoryGrouping

            writeCRepositoryGrouping(configuration.getRepositoryGrouping(), "repositoryGrouping", serializer);
        }

        // Remote instances, repository targets, tasks and plugins below all follow the same rule:
        // the list must be non-null and hold at least one entry before its wrapper is opened.
        if ((configuration.getRemoteNexusInstances() != null) && (configuration.getRemoteNexusInstances().size() > 0))
        {
            serializer.startTag(NAMESPACE, "remoteNexusInstances");
            Iterator iter = configuration.getRemoteNexusInstances().iterator();
            while (iter.hasNext())
            {
                CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
                writeCRemoteNexusInstance(o, "remoteNexusInstance", serializer);
            }
            serializer.endTag(NAMESPACE, "remoteNexusInstances");
        }

        if ((configuration.getRepositoryTargets() != null) && (configuration.getRepositoryTargets().size() > 0))
        {
            serializer.startTag(NAMESPACE, "repositoryTargets");
            Iterator iter = configuration.getRepositoryTargets().iterator();
            while (iter.hasNext())
            {
                CRepositoryTarget o = (CRepositoryTarget) iter.next();
                writeCRepositoryTarget(o, "repositoryTarget", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryTargets");
        }

        // Each task goes through writeCScheduledTask under the tag task, which in turn may write a
        // schedule and a properties list inside it.
        if ((configuration.getTasks() != null) && (configuration.getTasks().size() > 0))
        {
            serializer.startTag(NAMESPACE, "tasks");
            Iterator iter = configuration.getTasks().iterator();
            while (iter.hasNext())
            {
                CScheduledTask o = (CScheduledTask) iter.next();
                writeCScheduledTask(o, "task", serializer);
            }
            serializer.endTag(NAMESPACE, "tasks");
        }

        if (configuration.getSmtpConfiguration() != null)
        {
            //-- serialize smtpConfiguration

            writeCSmtpConfiguration(configuration.getSmtpConfiguration(), "smtpConfiguration", serializer);
        }

        if (configuration.getErrorReporting() != null)
        {
            //-- serialize errorReporting

            writeCErrorReporting(configuration.getErrorReporting(), "errorReporting", serializer);
        }

        // Plugin entries are written through writeCPlugin. Each may carry its own configuration
        // tree, whose element name comes from that tree.
        if ((configuration.getPlugins() != null) && (configuration.getPlugins().size() > 0))
        {
            serializer.startTag(NAMESPACE, "plugins");
            Iterator iter = configuration.getPlugins().iterator();
            while (iter.hasNext())
            {
                CPlugin o = (CPlugin) iter.next();
                writeCPlugin(o, "plugin", serializer);
            }
            serializer.endTag(NAMESPACE, "plugins");
        }

        // Notification is the last child of the root. Moving any block here changes where its
        // element appears in the written file.
        if (configuration.getNotification() != null)
        {
            //-- serialize notification

            writeCNotification(configuration.getNotification(), "notification", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the model to a character stream. Here the encoding from getModelEncoding goes only
     * into the XML declaration, so the declaration matches the actual bytes only if the Writer
     * encodes with that same charset.
     */
    public void write(Writer writer, Configuration configuration)
        throws IOException
    {

        XmlSerializer serializer = new MXSerializer();
        // Each nesting level is indented by two spaces, and lines end with a single newline on
        // every platform. Both are set through standard XmlPull serializer properties.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // Output must be set before startDocument, since the declaration is the first thing
        // written to it.
        serializer.setOutput(writer);
        // Passing null as standalone leaves the standalone attribute out of the XML declaration.
        serializer.startDocument(configuration.getModelEncoding(), null);

        // The root element's tag name is fixed here, not taken from the model, and every other
        // element is nested below it.
        writeConfiguration(configuration, "nexusConfiguration", serializer);

        // endDocument closes any element still open and flushes the serializer's output to the
        // writer.
        serializer.endDocument();
    }

    /**
     * Writes the model to a byte stream. Unlike the Writer overload, the serializer itself encodes
     * characters with getModelEncoding, so the declaration and the bytes use the same charset.
     */
    public void write(OutputStream stream, Configuration configuration)
        throws IOException
    {

        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // The encoding is passed both to setOutput, which selects the byte encoding, and to
        // startDocument, which states it in the declaration.
        serializer.setOutput(stream, configuration.getModelEncoding());
        serializer.startDocument(configuration.getModelEncoding(), null);

        writeConfiguration(configuration, "nexusConfiguration", serializer);

        serializer.endDocument();
    }
}
