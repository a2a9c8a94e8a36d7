/*
 * Serializes a v1_0_0 Configuration object tree into indented XML through an XmlPull MXSerializer.
 * Each public write method sets up a fresh serializer, binds it to the caller's output, opens the
 * document and then calls writeConfiguration. writeConfiguration descends through one private
 * method per model type. Each method opens an element under the tag name its caller passes, writes
 * the element's children in a fixed order, and closes it. Scalar children are skipped when null or
 * equal to a built-in default literal, and a list gets its plural wrapper element only when it is
 * non-empty. Document start must come before any element writes, and endDocument must come last.
 */
package org.sonatype.nexus.configuration.model.v1_0_0.io.xpp3;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_0.Configuration;

/**
 * Holds no mutable state, only the NAMESPACE constant, and each write call builds its own
 * serializer, so one instance can be called repeatedly without carrying anything over between
 * documents.
 */
public class NexusConfigurationXpp3Writer {
    /**
     * Writer variant: the serializer emits characters and the Writer turns them into bytes. The
     * encoding from getModelEncoding only appears in the XML declaration, so it should match the
     * Writer's real encoding.
     */
    public void write(java.io.Writer writer, Configuration configuration)
 throws java.io.IOException {
        XmlSerializer serializer = new MXSerializer();

        // Indents each nesting level by two spaces. Together with the next property, this gives
        // one element per line.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        // Forces "\n" as the line break on every platform, so the output does not vary with the
        // platform line separator.
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");

        serializer.setOutput(writer);
        // A null standalone flag leaves the standalone attribute out of the XML declaration, and
        // the model's encoding is the one declared.
        serializer.startDocument(configuration.getModelEncoding(), null);
        // The root element is named "nexusConfiguration". Every nested element hangs under it
        // through writeConfiguration.
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        // endDocument closes any start tags still open and flushes the output. Returning without
        // it could leave buffered text unwritten.
        serializer.endDocument();
    }

    /**
     * OutputStream variant: passing getModelEncoding to setOutput makes the serializer encode
     * characters itself, so the declared and actual encodings match, unlike the Writer variant.
     */
    public void write(java.io.OutputStream stream, Configuration configuration)
 throws java.io.IOException {
        XmlSerializer serializer = new MXSerializer();

        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");

        serializer.setOutput(stream, configuration.getModelEncoding());
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "nexusConfiguration", serializer);
        serializer.endDocument();
    }

    /**
     * Writes an authentication source: an optional type element and a "properties" wrapper with
     * one "property" element per CProps entry. For example, type "properties" with two entries
     * yields only the wrapper holding two property elements, because "properties" counts as the
     * default type.
     */
    private void writeCAuthSource(org.sonatype.nexus.configuration.model.v1_0_0.CAuthSource cAuthSource, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        // The default check is an exact, case-sensitive string match, so "Properties" would still
        // be written out.
        if (cAuthSource.getType() != null && !cAuthSource.getType().equals("properties")) {
            serializer.startTag(NAMESPACE, "type").text(cAuthSource.getType()).endTag(NAMESPACE, "type");
        }

        if (cAuthSource.getProperties() != null && cAuthSource.getProperties().size() > 0) {
            serializer.startTag(NAMESPACE, "properties");
            for (java.util.Iterator iter = cAuthSource.getProperties().iterator(); iter.hasNext();) {
                // The raw Iterator is cast to CProps. Any other element type throws
                // ClassCastException partway through, leaving the output with unclosed tags.
                org.sonatype.nexus.configuration.model.v1_0_0.CProps o = (org.sonatype.nexus.configuration.model.v1_0_0.CProps) iter.next();
                writeCProps(o, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one realm entry. Id and type have no default value here, so each is written whenever
     * it is non-null, followed by the property list in the same form as writeCAuthSource.
     */
    private void writeCAuthzSource(org.sonatype.nexus.configuration.model.v1_0_0.CAuthzSource cAuthzSource, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cAuthzSource.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cAuthzSource.getId()).endTag(NAMESPACE, "id");
        }

        if (cAuthzSource.getType() != null) {
            serializer.startTag(NAMESPACE, "type").text(cAuthzSource.getType()).endTag(NAMESPACE, "type");
        }

        if (cAuthzSource.getProperties() != null && cAuthzSource.getProperties().size() > 0) {
            serializer.startTag(NAMESPACE, "properties");
            for (java.util.Iterator iter = cAuthzSource.getProperties().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CProps o = (org.sonatype.nexus.configuration.model.v1_0_0.CProps) iter.next();
                writeCProps(o, "property", serializer);
            }
            serializer.endTag(NAMESPACE, "properties");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes group routing settings. Boolean fields are written only when false, because true is
     * the assumed default. notFoundCacheTTL is written only when it differs from 1440. For
     * example, followLinks=true, TTL=60, mergeMetadata=false produces just notFoundCacheTTL 60 and
     * mergeMetadata false.
     */
    private void writeCGroupsSetting(org.sonatype.nexus.configuration.model.v1_0_0.CGroupsSetting cGroupsSetting, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (!cGroupsSetting.isFollowLinks()) {
            // Because this branch runs only when the value is false, String.valueOf always yields
            // the text "false" here.
            serializer.startTag(NAMESPACE, "followLinks").text(String.valueOf(cGroupsSetting.isFollowLinks())).endTag(NAMESPACE, "followLinks");
        }

        // 1440 is the default literal for this field. A TTL of exactly 1440 leaves no element, so
        // the value is not written out at all.
        if (cGroupsSetting.getNotFoundCacheTTL() != 1440) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cGroupsSetting.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
        }

        if (!cGroupsSetting.isStopItemSearchOnFirstFoundFile()) {
            serializer.startTag(NAMESPACE, "stopItemSearchOnFirstFoundFile").text(String.valueOf(cGroupsSetting.isStopItemSearchOnFirstFoundFile())).endTag(NAMESPACE, "stopItemSearchOnFirstFoundFile");
        }

        if (!cGroupsSetting.isMergeMetadata()) {
            serializer.startTag(NAMESPACE, "mergeMetadata").text(String.valueOf(cGroupsSetting.isMergeMetadata())).endTag(NAMESPACE, "mergeMetadata");
        }

        // The path mapping is nested after the scalar settings and is skipped entirely when null.
        if (cGroupsSetting.getPathMapping() != null) {
            writeCGroupsSettingPathMapping(cGroupsSetting.getPathMapping(), "pathMapping", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes two independent CProps lists, each inside its wrapper with singular child tags
     * "inclusion" and "exclusion". A null list and an empty list both produce no wrapper, so the
     * output cannot tell them apart.
     */
    private void writeCGroupsSettingPathMapping(org.sonatype.nexus.configuration.model.v1_0_0.CGroupsSettingPathMapping cGroupsSettingPathMapping, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cGroupsSettingPathMapping.getInclusions() != null && cGroupsSettingPathMapping.getInclusions().size() > 0) {
            serializer.startTag(NAMESPACE, "inclusions");
            for (java.util.Iterator iter = cGroupsSettingPathMapping.getInclusions().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CProps o = (org.sonatype.nexus.configuration.model.v1_0_0.CProps) iter.next();
                writeCProps(o, "inclusion", serializer);
            }
            serializer.endTag(NAMESPACE, "inclusions");
        }

        if (cGroupsSettingPathMapping.getExclusions() != null && cGroupsSettingPathMapping.getExclusions().size() > 0) {
            serializer.startTag(NAMESPACE, "exclusions");
            for (java.util.Iterator iter = cGroupsSettingPathMapping.getExclusions().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CProps o = (org.sonatype.nexus.configuration.model.v1_0_0.CProps) iter.next();
                writeCProps(o, "exclusion", serializer);
            }
            serializer.endTag(NAMESPACE, "exclusions");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes local storage: the url when non-null, and "shared" only when true, so that element's
     * text is always "true" and an unshared storage has no shared element.
     */
    private void writeCLocalStorage(org.sonatype.nexus.configuration.model.v1_0_0.CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cLocalStorage.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cLocalStorage.getUrl()).endTag(NAMESPACE, "url");
        }

        if (cLocalStorage.isShared()) {
            serializer.startTag(NAMESPACE, "shared").text(String.valueOf(cLocalStorage.isShared())).endTag(NAMESPACE, "shared");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Shared element writer for key/value pairs, used by auth sources, realms and path mappings
     * under different tag names. Key and value are each optional, so a pair with both null becomes
     * an element with no children.
     */
    private void writeCProps(org.sonatype.nexus.configuration.model.v1_0_0.CProps cProps, String tagName, XmlSerializer serializer) throws java.io.IOException {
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
     * Writes six optional credential strings in a fixed order: username, password, ntlmHost,
     * ntlmDomain, privateKey, passphrase. Each is written when non-null, with text() escaping
     * markup characters such as < and &, so the values are kept as plain text. Used both for
     * remote storage and for proxy authentication.
     */
    private void writeCRemoteAuthentication(org.sonatype.nexus.configuration.model.v1_0_0.CRemoteAuthentication cRemoteAuthentication, String tagName, XmlSerializer serializer) throws java.io.IOException {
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

        if (cRemoteAuthentication.getPrivateKey() != null) {
            serializer.startTag(NAMESPACE, "privateKey").text(cRemoteAuthentication.getPrivateKey()).endTag(NAMESPACE, "privateKey");
        }

        if (cRemoteAuthentication.getPassphrase() != null) {
            serializer.startTag(NAMESPACE, "passphrase").text(cRemoteAuthentication.getPassphrase()).endTag(NAMESPACE, "passphrase");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Serves both per-repository connectionSettings and the root's globalConnectionSettings.
     * Numbers are written only when they differ from their defaults, 10000 for connectionTimeout
     * and 3 for retrievalRetryCount. For example, timeout 10000 with retry count 5 produces only
     * retrievalRetryCount 5. The two strings are written whenever non-null.
     */
    private void writeCRemoteConnectionSettings(org.sonatype.nexus.configuration.model.v1_0_0.CRemoteConnectionSettings cRemoteConnectionSettings, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteConnectionSettings.getConnectionTimeout() != 10000) {
            serializer.startTag(NAMESPACE, "connectionTimeout").text(String.valueOf(cRemoteConnectionSettings.getConnectionTimeout())).endTag(NAMESPACE, "connectionTimeout");
        }

        if (cRemoteConnectionSettings.getRetrievalRetryCount() != 3) {
            serializer.startTag(NAMESPACE, "retrievalRetryCount").text(String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount())).endTag(NAMESPACE, "retrievalRetryCount");
        }

        if (cRemoteConnectionSettings.getQueryString() != null) {
            serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString()).endTag(NAMESPACE, "queryString");
        }

        if (cRemoteConnectionSettings.getUserAgentString() != null) {
            serializer.startTag(NAMESPACE, "userAgentString").text(cRemoteConnectionSettings.getUserAgentString()).endTag(NAMESPACE, "userAgentString");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes proxy settings: hostname when non-null, port only when non-zero, then nested
     * authentication. A port of 0 produces no proxyPort element, so zero works as "unset". Used
     * both per remote storage and as globalHttpProxySettings.
     */
    private void writeCRemoteHttpProxySettings(org.sonatype.nexus.configuration.model.v1_0_0.CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteHttpProxySettings.getProxyHostname() != null) {
            serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname()).endTag(NAMESPACE, "proxyHostname");
        }

        if (cRemoteHttpProxySettings.getProxyPort() != 0) {
            serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort())).endTag(NAMESPACE, "proxyPort");
        }

        if (cRemoteHttpProxySettings.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Assembles a remote storage element from its url plus three optional nested blocks in the
     * order authentication, connectionSettings, httpProxySettings. Each block is skipped when its
     * getter returns null.
     */
    private void writeCRemoteStorage(org.sonatype.nexus.configuration.model.v1_0_0.CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRemoteStorage.getUrl() != null) {
            serializer.startTag(NAMESPACE, "url").text(cRemoteStorage.getUrl()).endTag(NAMESPACE, "url");
        }

        if (cRemoteStorage.getAuthentication() != null) {
            writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
        }

        if (cRemoteStorage.getConnectionSettings() != null) {
            writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
        }

        if (cRemoteStorage.getHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes repository routing settings with the same rules as the first two group settings:
     * followLinks only when false, notFoundCacheTTL only when not 1440.
     */
    private void writeCRepositoriesSetting(org.sonatype.nexus.configuration.model.v1_0_0.CRepositoriesSetting cRepositoriesSetting, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (!cRepositoriesSetting.isFollowLinks()) {
            serializer.startTag(NAMESPACE, "followLinks").text(String.valueOf(cRepositoriesSetting.isFollowLinks())).endTag(NAMESPACE, "followLinks");
        }

        if (cRepositoriesSetting.getNotFoundCacheTTL() != 1440) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepositoriesSetting.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes one repository. Defaults differ per flag. available, browseable, indexable and
     * shouldServeReleases are written only when false. readOnly, offline and shouldServeSnapshots
     * are written only when true. Both TTL-style ints are skipped at 1440. For example, a
     * read-only repository serving snapshots with itemMaxAge 60 adds readOnly true,
     * shouldServeSnapshots true and itemMaxAge 60. Storage blocks follow the scalars.
     */
    private void writeCRepository(org.sonatype.nexus.configuration.model.v1_0_0.CRepository cRepository, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRepository.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
        }

        if (cRepository.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
        }

        // This block and the next few alternate between written-when-false and written-when-true.
        // Copying one condition onto another field would drop that field's non-default values from
        // the output.
        if (!cRepository.isAvailable()) {
            serializer.startTag(NAMESPACE, "available").text(String.valueOf(cRepository.isAvailable())).endTag(NAMESPACE, "available");
        }

        if (cRepository.isReadOnly()) {
            serializer.startTag(NAMESPACE, "readOnly").text(String.valueOf(cRepository.isReadOnly())).endTag(NAMESPACE, "readOnly");
        }

        if (!cRepository.isBrowseable()) {
            serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable())).endTag(NAMESPACE, "browseable");
        }

        if (cRepository.isOffline()) {
            serializer.startTag(NAMESPACE, "offline").text(String.valueOf(cRepository.isOffline())).endTag(NAMESPACE, "offline");
        }

        if (!cRepository.isIndexable()) {
            serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE, "indexable");
        }

        if (cRepository.getNotFoundCacheTTL() != 1440) {
            serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
        }

        if (cRepository.getItemMaxAge() != 1440) {
            serializer.startTag(NAMESPACE, "itemMaxAge").text(String.valueOf(cRepository.getItemMaxAge())).endTag(NAMESPACE, "itemMaxAge");
        }

        if (!cRepository.isShouldServeReleases()) {
            serializer.startTag(NAMESPACE, "shouldServeReleases").text(String.valueOf(cRepository.isShouldServeReleases())).endTag(NAMESPACE, "shouldServeReleases");
        }

        if (cRepository.isShouldServeSnapshots()) {
            serializer.startTag(NAMESPACE, "shouldServeSnapshots").text(String.valueOf(cRepository.isShouldServeSnapshots())).endTag(NAMESPACE, "shouldServeSnapshots");
        }

        if (cRepository.getRealmId() != null) {
            serializer.startTag(NAMESPACE, "realmId").text(cRepository.getRealmId()).endTag(NAMESPACE, "realmId");
        }

        if (cRepository.getLocalStorage() != null) {
            writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
        }

        if (cRepository.getRemoteStorage() != null) {
            writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a group: its groupId and a "repositories" list whose entries are plain strings cast
     * from the raw iterator. Each string becomes the text of its own "repository" element, in
     * iteration order.
     */
    private void writeCRepositoryGroup(org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryGroup cRepositoryGroup, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRepositoryGroup.getGroupId() != null) {
            serializer.startTag(NAMESPACE, "groupId").text(cRepositoryGroup.getGroupId()).endTag(NAMESPACE, "groupId");
        }

        if (cRepositoryGroup.getRepositories() != null && cRepositoryGroup.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");
            for (java.util.Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext();) {
                String repository = (String) iter.next();
                serializer.startTag(NAMESPACE, "repository").text(repository).endTag(NAMESPACE, "repository");
            }
            serializer.endTag(NAMESPACE, "repositories");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes a shadow repository. The type is omitted when it equals "maven1", compared exactly.
     * syncAtStartup is written only when true. id, name, shadowOf and realmId are written whenever
     * non-null.
     */
    private void writeCRepositoryShadow(org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryShadow cRepositoryShadow, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRepositoryShadow.getId() != null) {
            serializer.startTag(NAMESPACE, "id").text(cRepositoryShadow.getId()).endTag(NAMESPACE, "id");
        }

        if (cRepositoryShadow.getName() != null) {
            serializer.startTag(NAMESPACE, "name").text(cRepositoryShadow.getName()).endTag(NAMESPACE, "name");
        }

        if (cRepositoryShadow.getShadowOf() != null) {
            serializer.startTag(NAMESPACE, "shadowOf").text(cRepositoryShadow.getShadowOf()).endTag(NAMESPACE, "shadowOf");
        }

        if (cRepositoryShadow.getType() != null && !cRepositoryShadow.getType().equals("maven1")) {
            serializer.startTag(NAMESPACE, "type").text(cRepositoryShadow.getType()).endTag(NAMESPACE, "type");
        }

        if (cRepositoryShadow.isSyncAtStartup()) {
            serializer.startTag(NAMESPACE, "syncAtStartup").text(String.valueOf(cRepositoryShadow.isSyncAtStartup())).endTag(NAMESPACE, "syncAtStartup");
        }

        if (cRepositoryShadow.getRealmId() != null) {
            serializer.startTag(NAMESPACE, "realmId").text(cRepositoryShadow.getRealmId()).endTag(NAMESPACE, "realmId");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Routing holds two optional blocks, "repositories" then "groups". Either is skipped when
     * null, and an empty routing element is written if both are.
     */
    private void writeCRouting(org.sonatype.nexus.configuration.model.v1_0_0.CRouting cRouting, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cRouting.getRepositories() != null) {
            writeCRepositoriesSetting(cRouting.getRepositories(), "repositories", serializer);
        }

        if (cRouting.getGroups() != null) {
            writeCGroupsSetting(cRouting.getGroups(), "groups", serializer);
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes security settings. enabled and anonymousAccessEnabled are written only when true, so
     * false is the default for both. They are followed by the authentication source and a "realms"
     * list with one "realm" element per CAuthzSource.
     */
    private void writeCSecurity(org.sonatype.nexus.configuration.model.v1_0_0.CSecurity cSecurity, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (cSecurity.isEnabled()) {
            serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cSecurity.isEnabled())).endTag(NAMESPACE, "enabled");
        }

        if (cSecurity.isAnonymousAccessEnabled()) {
            serializer.startTag(NAMESPACE, "anonymousAccessEnabled").text(String.valueOf(cSecurity.isAnonymousAccessEnabled())).endTag(NAMESPACE, "anonymousAccessEnabled");
        }

        if (cSecurity.getAuthenticationSource() != null) {
            writeCAuthSource(cSecurity.getAuthenticationSource(), "authenticationSource", serializer);
        }

        if (cSecurity.getRealms() != null && cSecurity.getRealms().size() > 0) {
            serializer.startTag(NAMESPACE, "realms");
            for (java.util.Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CAuthzSource o = (org.sonatype.nexus.configuration.model.v1_0_0.CAuthzSource) iter.next();
                writeCAuthzSource(o, "realm", serializer);
            }
            serializer.endTag(NAMESPACE, "realms");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

    /**
     * Writes the root element and fixes the order of its children: version, workingDirectory,
     * applicationLogDirectory, security, globalConnectionSettings, globalHttpProxySettings,
     * routing, then the three repository lists. version has no default and is written whenever it
     * is non-null.
     */
    private void writeConfiguration(org.sonatype.nexus.configuration.model.v1_0_0.Configuration configuration, String tagName, XmlSerializer serializer) throws java.io.IOException {
        serializer.startTag(NAMESPACE, tagName);

        if (configuration.getVersion() != null) {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }

        // The default is compared as the literal text "${basedir}/nexus-work". The placeholder is
        // not expanded here, so only that exact string is omitted.
        if (configuration.getWorkingDirectory() != null && !configuration.getWorkingDirectory().equals("${basedir}/nexus-work")) {
            serializer.startTag(NAMESPACE, "workingDirectory").text(configuration.getWorkingDirectory()).endTag(NAMESPACE, "workingDirectory");
        }

        // The same literal comparison applies to "${basedir}/logs". Any other value, including an
        // expanded path, is written out.
        if (configuration.getApplicationLogDirectory() != null && !configuration.getApplicationLogDirectory().equals("${basedir}/logs")) {
            serializer.startTag(NAMESPACE, "applicationLogDirectory").text(configuration.getApplicationLogDirectory()).endTag(NAMESPACE, "applicationLogDirectory");
        }

        if (configuration.getSecurity() != null) {
            writeCSecurity(configuration.getSecurity(), "security", serializer);
        }

        if (configuration.getGlobalConnectionSettings() != null) {
            writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer);
        }

        if (configuration.getGlobalHttpProxySettings() != null) {
            writeCRemoteHttpProxySettings(configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer);
        }

        if (configuration.getRouting() != null) {
            writeCRouting(configuration.getRouting(), "routing", serializer);
        }

        // The three collections below share a pattern: plural wrapper, singular child tag, wrapper
        // only when non-empty. Their elements are cast from raw iterators to the expected model
        // types.
        if (configuration.getRepositories() != null && configuration.getRepositories().size() > 0) {
            serializer.startTag(NAMESPACE, "repositories");
            for (java.util.Iterator iter = configuration.getRepositories().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CRepository o = (org.sonatype.nexus.configuration.model.v1_0_0.CRepository) iter.next();
                writeCRepository(o, "repository", serializer);
            }
            serializer.endTag(NAMESPACE, "repositories");
        }

        if (configuration.getRepositoryShadows() != null && configuration.getRepositoryShadows().size() > 0) {
            serializer.startTag(NAMESPACE, "repositoryShadows");
            for (java.util.Iterator iter = configuration.getRepositoryShadows().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryShadow o = (org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryShadow) iter.next();
                writeCRepositoryShadow(o, "repositoryShadow", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryShadows");
        }

        if (configuration.getRepositoryGroups() != null && configuration.getRepositoryGroups().size() > 0) {
            serializer.startTag(NAMESPACE, "repositoryGroups");
            for (java.util.Iterator iter = configuration.getRepositoryGroups().iterator(); iter.hasNext();) {
                org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryGroup o = (org.sonatype.nexus.configuration.model.v1_0_0.CRepositoryGroup) iter.next();
                writeCRepositoryGroup(o, "repositoryGroup", serializer);
            }
            serializer.endTag(NAMESPACE, "repositoryGroups");
        }

        serializer.endTag(NAMESPACE, tagName);
    }
    /**
     * A null namespace writes every element without a namespace or prefix, and no xmlns
     * declarations appear in the output.
     */
    private static final String NAMESPACE = null;
}
