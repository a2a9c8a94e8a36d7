/*
 * Turns an in-memory Configuration object graph into indented XML, written to either a character
 * Writer or a byte OutputStream. Both public write methods set up an MXSerializer the same way and
 * open the document with the model's encoding. They then hand the root object to
 * writeConfiguration under the tag nexusConfiguration and close the document. Each private write
 * method opens an element under the tag name its caller passes, emits one child per field that
 * passes its check, recurses into the matching method for each nested object or list item, and
 * closes the element, so the call tree mirrors the XML tree. A single serializer is passed down
 * through every call and holds all output state, so each startTag must be matched by an endTag in
 * nested order.
 */
package org.sonatype.nexus.configuration.model.v1_0_8.io.xpp3;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_8.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_8.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_8.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_8.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_8.CMirror;
import org.sonatype.nexus.configuration.model.v1_0_8.CProps;
import org.sonatype.nexus.configuration.model.v1_0_8.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_8.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_8.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_8.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_8.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_8.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v1_0_8.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_8.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_8.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v1_0_8.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_8.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_8.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_8.Configuration;

/**
 * Holds no mutable fields; each write call builds its own serializer, so nothing carries over from
 * one write to the next.
 */
public class NexusConfigurationXpp3Writer
{
    /**
     * Passed as the namespace argument to every startTag and endTag. In the XmlPull serializer API
     * a null namespace writes plain, unprefixed element names and declares no namespace.
     */
    private static final String NAMESPACE = null;

    /**
     * Character output. The Writer decides how characters become bytes, so the model encoding
     * passed to startDocument below only goes into the XML declaration and does not change how the
     * Writer encodes.
     */
    public void write( Writer writer, Configuration configuration )
        throws java.io.IOException
    {
        // A fresh serializer per call keeps indentation depth and open-tag state from leaking
        // between documents.
        XmlSerializer serializer = new MXSerializer();
        // Two spaces per nesting level and a bare newline between elements, whatever the platform
        // line separator, so the same model gives the same text on every system.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( writer );
        // The null second argument leaves the standalone attribute out of the XML declaration.
        // startDocument has to come before the first startTag, and endDocument after the last
        // endTag; per the XmlPull contract, endDocument closes any start tags still open and
        // flushes the output.
        serializer.startDocument( configuration.getModelEncoding(), null );
        // The root element name is fixed here rather than taken from the model; writeConfiguration
        // writes everything beneath it.
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        serializer.endDocument();
    }

    /**
     * Byte output. Unlike the Writer variant, the serializer does the character encoding itself
     * here, so the bytes written and the encoding named in the declaration come from the same
     * model value.
     */
    public void write( OutputStream stream, Configuration configuration )
        throws java.io.IOException
    {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // The encoding is given twice: setOutput picks the byte encoding, and startDocument only
        // writes it into the declaration. Both read getModelEncoding, so they cannot disagree.
        serializer.setOutput( stream, configuration.getModelEncoding() );
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        serializer.endDocument();
    }

    /**
     * Both flags are written only when false. A groups setting with both flags true still produces
     * a groups element, because the enclosing tag is always opened and closed, but that element
     * has no children.
     */
    private void writeCGroupsSetting( CGroupsSetting cGroupsSetting, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        
        // Example: stopItemSearchOnFirstFoundFile false writes
        // <stopItemSearchOnFirstFoundFile>false</stopItemSearchOnFirstFoundFile>; true writes
        // nothing at all.
        if ( !cGroupsSetting.isStopItemSearchOnFirstFoundFile() )
        {
            serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
            serializer.text( String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile() ) );
            serializer.endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
        }

        if ( ! cGroupsSetting.isMergeMetadata() )
        {
            // The same start–text–end sequence as above, written as one chain. This works because
            // each XmlSerializer call returns the serializer itself.
            serializer.startTag( NAMESPACE, "mergeMetadata" ).text( String.valueOf( cGroupsSetting.isMergeMetadata() ) ).endTag( NAMESPACE, "mergeMetadata" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }
    
    /**
     * Writes one pathMapping entry, called once per item from writeCRepositoryGrouping. Each of
     * the four string fields is skipped on its own when null, so an entry may carry any subset of
     * them.
     */
    private void writeCGroupsSettingPathMappingItem( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cGroupsSettingPathMappingItem.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cGroupsSettingPathMappingItem.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cGroupsSettingPathMappingItem.getGroupId() != null )
        {
            serializer.startTag( NAMESPACE, "groupId" ).text(cGroupsSettingPathMappingItem.getGroupId()).endTag( NAMESPACE, "groupId" );
        }
        
        if ( cGroupsSettingPathMappingItem.getRoutePattern() != null )
        {
            serializer.startTag( NAMESPACE, "routePattern" ).text(cGroupsSettingPathMappingItem.getRoutePattern()).endTag( NAMESPACE, "routePattern" );
        }

        if ( cGroupsSettingPathMappingItem.getRouteType() != null )
        {
            serializer.startTag( NAMESPACE, "routeType" ).text(cGroupsSettingPathMappingItem.getRouteType()).endTag( NAMESPACE, "routeType" );
        }
        
        // A null list and an empty list give the same output: no repositories element at all,
        // rather than an empty one.
        if ( cGroupsSettingPathMappingItem.getRepositories() != null && cGroupsSettingPathMappingItem.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            // The raw Iterator yields Object, so each entry is cast to String. An entry of another
            // type throws ClassCastException after the repositories tag is already open, leaving
            // the document cut off mid-element.
            for ( Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext(); )
            {
                String repository = (String) iter.next();
    
                // Entries are written in list order, one repository element per id; duplicate ids
                // are written as separate elements.
                serializer.startTag( NAMESPACE, "repository" ).text(repository).endTag( NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Each field is compared with a fixed value and written only when it differs from it. enabled
     * appears only when true, port only when not 8082, and proxyPolicy only when non-null and not
     * "strict".
     */
    private void writeCHttpProxySettings( CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cHttpProxySettings.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cHttpProxySettings.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
        }

        // Example: a port of 8082 writes nothing; a port of 8083 writes <port>8083</port>.
        if ( cHttpProxySettings.getPort() != 8082 )
        {
            serializer.startTag( NAMESPACE, "port" ).text( String.valueOf( cHttpProxySettings.getPort() ) ).endTag( NAMESPACE, "port" );
        }

        // The null test comes first, so equals is never called on null. A null policy and the
        // value "strict" both leave the element out.
        if ( ( cHttpProxySettings.getProxyPolicy() != null ) && ( ! cHttpProxySettings.getProxyPolicy().equals( "strict" ) ) )
        {
            serializer.startTag( NAMESPACE, "proxyPolicy" ).text(cHttpProxySettings.getProxyPolicy()).endTag( NAMESPACE, "proxyPolicy" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Called from both writeCRepository and writeCRepositoryGroup under the tag localStorage.
     */
    private void writeCLocalStorage( CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // provider is left out when it is null or equals "file"; any other value is written as
        // given.
        if ( ( cLocalStorage.getProvider() != null ) && ( ! cLocalStorage.getProvider().equals( "file" ) ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text(cLocalStorage.getProvider()).endTag( NAMESPACE, "provider" );
        }

        // url has no comparison value, so it is written whenever it is non-null, including when it
        // is empty.
        if ( cLocalStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text(cLocalStorage.getUrl()).endTag( NAMESPACE, "url" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one mirror element. It serves both the mirrors list inside remote storage and the
     * mirrors list on the repository itself.
     */
    private void writeCMirror( CMirror cMirror, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cMirror.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cMirror.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cMirror.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text(cMirror.getUrl()).endTag( NAMESPACE, "url" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one key/value pair as a property element for writeCScheduledTask. A null key or null
     * value drops only that child, so a property element may hold just one of the two, or be
     * empty.
     */
    private void writeCProps( CProps cProps, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cProps.getKey() != null )
        {
            serializer.startTag( NAMESPACE, "key" ).text(cProps.getKey()).endTag( NAMESPACE, "key" );
        }

        if ( cProps.getValue() != null )
        {
            serializer.startTag( NAMESPACE, "value" ).text(cProps.getValue()).endTag( NAMESPACE, "value" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes up to six credential fields in a fixed order, each only when non-null. Used by
     * writeCRemoteStorage and writeCRemoteHttpProxySettings, both under the tag authentication.
     */
    private void writeCRemoteAuthentication( CRemoteAuthentication cRemoteAuthentication, String tagName,
            XmlSerializer serializer ) throws java.io.IOException
    {
        // The authentication element itself is always written once this method runs; callers skip
        // the call entirely when the object is null.
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteAuthentication.getUsername() != null )
        {
            serializer.startTag( NAMESPACE, "username" ).text(cRemoteAuthentication.getUsername()).endTag( NAMESPACE, "username" );
        }

        if ( cRemoteAuthentication.getPassword() != null )
        {
            serializer.startTag( NAMESPACE, "password" ).text(cRemoteAuthentication.getPassword()).endTag( NAMESPACE, "password" );
        }

        if ( cRemoteAuthentication.getNtlmHost() != null )
        {
            serializer.startTag( NAMESPACE, "ntlmHost" ).text(cRemoteAuthentication.getNtlmHost()).endTag( NAMESPACE, "ntlmHost" );
        }

        if ( cRemoteAuthentication.getNtlmDomain() != null )
        {
            serializer.startTag( NAMESPACE, "ntlmDomain" ).text(cRemoteAuthentication.getNtlmDomain()).endTag( NAMESPACE, "ntlmDomain" );
        }

        if ( cRemoteAuthentication.getPrivateKey() != null )
        {
            serializer.startTag( NAMESPACE, "privateKey" ).text(cRemoteAuthentication.getPrivateKey()).endTag( NAMESPACE, "privateKey" );
        }

        if ( cRemoteAuthentication.getPassphrase() != null )
        {
            serializer.startTag( NAMESPACE, "passphrase" ).text(cRemoteAuthentication.getPassphrase()).endTag( NAMESPACE, "passphrase" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Used twice: for the global settings under globalConnectionSettings, and for each remote
     * storage under connectionSettings. Numeric fields are compared with fixed values, and string
     * fields are checked for null.
     */
    private void writeCRemoteConnectionSettings( CRemoteConnectionSettings cRemoteConnectionSettings, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // Example: a timeout of 10000 leaves no element; 20000 writes
        // <connectionTimeout>20000</connectionTimeout>.
        if ( cRemoteConnectionSettings.getConnectionTimeout() != 10000 )
        {
            serializer.startTag( NAMESPACE, "connectionTimeout" ).text( String.valueOf( cRemoteConnectionSettings.getConnectionTimeout() ) ).endTag( NAMESPACE, "connectionTimeout" );
        }

        // retrievalRetryCount is left out at exactly 3. Any other value, including 0 or a negative
        // number, is written.
        if ( cRemoteConnectionSettings.getRetrievalRetryCount() != 3 )
        {
            serializer.startTag( NAMESPACE, "retrievalRetryCount" ).text( String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount() ) ).endTag( NAMESPACE, "retrievalRetryCount" );
        }

        // Unlike most strings in this class, queryString is also skipped when empty, so null and
        // "" produce the same output.
        if ( (cRemoteConnectionSettings.getQueryString() != null) && ( ! cRemoteConnectionSettings.getQueryString().equals("") ) )
        {
            serializer.startTag( NAMESPACE, "queryString" ).text(cRemoteConnectionSettings.getQueryString()).endTag( NAMESPACE, "queryString" );
        }

        // Only null is tested here, so an empty userAgentCustomizationString still produces an
        // empty element.
        if ( cRemoteConnectionSettings.getUserAgentCustomizationString() != null )
        {
            serializer.startTag( NAMESPACE, "userAgentCustomizationString" ).text(cRemoteConnectionSettings.getUserAgentCustomizationString()).endTag( NAMESPACE, "userAgentCustomizationString" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Used under globalHttpProxySettings at the top level and under httpProxySettings in each
     * remote storage. Nested authentication goes through writeCRemoteAuthentication.
     */
    private void writeCRemoteHttpProxySettings( CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteHttpProxySettings.getProxyHostname() != null )
        {
            serializer.startTag( NAMESPACE, "proxyHostname" ).text(cRemoteHttpProxySettings.getProxyHostname()).endTag( NAMESPACE, "proxyHostname" );
        }

        // proxyPort is skipped at 0, so a port value of 0 never appears in the output; any other
        // int, including negative values, is written.
        if ( cRemoteHttpProxySettings.getProxyPort() != 0 )
        {
            serializer.startTag( NAMESPACE, "proxyPort" ).text( String.valueOf( cRemoteHttpProxySettings.getProxyPort() ) ).endTag( NAMESPACE, "proxyPort" );
        }

        if ( cRemoteHttpProxySettings.getAuthentication() != null )
        {
            this.writeCRemoteAuthentication( cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one remoteNexusInstance element holding alias and instanceUrl, each skipped on its
     * own when null.
     */
    private void writeCRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance, String tagName,
            XmlSerializer serializer ) throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteNexusInstance.getAlias() != null )
        {
            serializer.startTag( NAMESPACE, "alias" ).text(cRemoteNexusInstance.getAlias()).endTag( NAMESPACE, "alias" );
        }

        if ( cRemoteNexusInstance.getInstanceUrl() != null )
        {
            serializer.startTag( NAMESPACE, "instanceUrl" ).text(cRemoteNexusInstance.getInstanceUrl()).endTag( NAMESPACE, "instanceUrl" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes the remote side of a repository in a fixed order: provider, url, authentication,
     * connectionSettings, httpProxySettings, then mirrors. Moving a block changes the element
     * order in the file.
     */
    private void writeCRemoteStorage( CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // provider is written only when it is non-null and differs from "apacheHttpClient3x".
        if ( ( cRemoteStorage.getProvider() != null ) && ( ! cRemoteStorage.getProvider().equals( "apacheHttpClient3x" ) ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text(cRemoteStorage.getProvider()).endTag( NAMESPACE, "provider" );
        }

        if ( cRemoteStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text(cRemoteStorage.getUrl()).endTag( NAMESPACE, "url" );
        }

        // Each nested object is delegated to its own write method only when present. A null object
        // produces no element rather than an empty one.
        if ( cRemoteStorage.getAuthentication() != null )
        {
            this.writeCRemoteAuthentication( cRemoteStorage.getAuthentication(), "authentication", serializer );
        }

        if ( cRemoteStorage.getConnectionSettings() != null )
        {
            this.writeCRemoteConnectionSettings( cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer );
        }

        if ( cRemoteStorage.getHttpProxySettings() != null )
        {
            this.writeCRemoteHttpProxySettings( cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer );
        }

        // The mirrors wrapper is written only when the list has at least one entry; each CMirror
        // is written as a mirror element through writeCMirror.
        if ( cRemoteStorage.getMirrors() != null && cRemoteStorage.getMirrors().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "mirrors" );
            for ( Iterator iter = cRemoteStorage.getMirrors().iterator(); iter.hasNext(); )
            {
                CMirror o = (CMirror) iter.next();

                writeCMirror( o, "mirror", serializer );
            }
            serializer.endTag( NAMESPACE, "mirrors" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one repository element, the largest record in this class. String fields that have a
     * comparison value are skipped when null or equal to it. Each boolean is written in only one
     * of its two states, and the three age and TTL integers are skipped at 1440.
     */
    private void writeCRepository( CRepository cRepository, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // id, name and pathPrefix have no comparison value, so each is written whenever it is
        // non-null.
        if ( cRepository.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cRepository.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cRepository.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cRepository.getName()).endTag( NAMESPACE, "name" );
        }

        if ( cRepository.getPathPrefix() != null )
        {
            serializer.startTag( NAMESPACE, "pathPrefix" ).text(cRepository.getPathPrefix()).endTag( NAMESPACE, "pathPrefix" );
        }

        // localStatus is skipped for "inService", proxyMode for "allow", and type for "maven2"; a
        // null value in any of them is also skipped.
        if ( ( cRepository.getLocalStatus() != null ) && ( ! cRepository.getLocalStatus().equals( "inService" ) ) )
        {
            serializer.startTag( NAMESPACE, "localStatus" ).text(cRepository.getLocalStatus()).endTag( NAMESPACE, "localStatus" );
        }

        if ( ( cRepository.getProxyMode() != null ) && ( ! cRepository.getProxyMode().equals( "allow" ) ) )
        {
            serializer.startTag( NAMESPACE, "proxyMode" ).text(cRepository.getProxyMode()).endTag( NAMESPACE, "proxyMode" );
        }

        if ( ( cRepository.getType() != null ) && ( ! cRepository.getType().equals( "maven2" ) ) )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cRepository.getType()).endTag( NAMESPACE, "type" );
        }

        // allowWrite, maintainProxiedRepositoryMetadata and downloadRemoteIndexes are written only
        // when true. The flags that follow are the opposite.
        if ( cRepository.isAllowWrite() )
        {
            serializer.startTag( NAMESPACE, "allowWrite" ).text( String.valueOf( cRepository.isAllowWrite() ) ).endTag( NAMESPACE, "allowWrite" );
        }

        // userManaged, exposed, notFoundCacheActive, browseable and indexable are written only
        // when false. A repository with all five set to true therefore has none of these elements.
        if ( ! cRepository.isUserManaged() )
        {
            serializer.startTag( NAMESPACE, "userManaged" ).text( String.valueOf( cRepository.isUserManaged() ) ).endTag( NAMESPACE, "userManaged" );
        }

        if ( ! cRepository.isExposed() )
        {
            serializer.startTag( NAMESPACE, "exposed" ).text( String.valueOf( cRepository.isExposed() ) ).endTag( NAMESPACE, "exposed" );
        }

        if ( ! cRepository.isNotFoundCacheActive() )
        {
            serializer.startTag( NAMESPACE, "notFoundCacheActive" ).text( String.valueOf( cRepository.isNotFoundCacheActive() ) ).endTag( NAMESPACE, "notFoundCacheActive" );
        }

        if ( ! cRepository.isBrowseable() )
        {
            serializer.startTag( NAMESPACE, "browseable" ).text( String.valueOf( cRepository.isBrowseable() ) ).endTag( NAMESPACE, "browseable" );
        }

        if ( ! cRepository.isIndexable() )
        {
            serializer.startTag( NAMESPACE, "indexable" ).text( String.valueOf( cRepository.isIndexable() ) ).endTag( NAMESPACE, "indexable" );
        }

        // Example: notFoundCacheTTL 1440 writes nothing; 60 writes
        // <notFoundCacheTTL>60</notFoundCacheTTL>. artifactMaxAge and metadataMaxAge below use the
        // same 1440 comparison.
        if ( cRepository.getNotFoundCacheTTL() != 1440 )
        {
            serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text( String.valueOf( cRepository.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
        }

        if ( cRepository.getArtifactMaxAge() != 1440 )
        {
            serializer.startTag( NAMESPACE, "artifactMaxAge" ).text( String.valueOf( cRepository.getArtifactMaxAge() ) ).endTag( NAMESPACE, "artifactMaxAge" );
        }

        if ( cRepository.getMetadataMaxAge() != 1440 )
        {
            serializer.startTag( NAMESPACE, "metadataMaxAge" ).text( String.valueOf( cRepository.getMetadataMaxAge() ) ).endTag( NAMESPACE, "metadataMaxAge" );
        }

        if ( cRepository.isMaintainProxiedRepositoryMetadata() )
        {
            serializer.startTag( NAMESPACE, "maintainProxiedRepositoryMetadata" ).text( String.valueOf( cRepository.isMaintainProxiedRepositoryMetadata() ) ).endTag( NAMESPACE, "maintainProxiedRepositoryMetadata" );
        }

        // repositoryPolicy is skipped for "release", and checksumPolicy below is skipped for
        // "warn".
        if ( ( cRepository.getRepositoryPolicy() != null ) && ( ! cRepository.getRepositoryPolicy().equals( "release" ) ) )
        {
            serializer.startTag( NAMESPACE, "repositoryPolicy" ).text(cRepository.getRepositoryPolicy()).endTag( NAMESPACE, "repositoryPolicy" );
        }

        if ( ( cRepository.getChecksumPolicy() != null ) && ( ! cRepository.getChecksumPolicy().equals( "warn" ) ) )
        {
            serializer.startTag( NAMESPACE, "checksumPolicy" ).text(cRepository.getChecksumPolicy()).endTag( NAMESPACE, "checksumPolicy" );
        }

        if ( cRepository.isDownloadRemoteIndexes() )
        {
            serializer.startTag( NAMESPACE, "downloadRemoteIndexes" ).text( String.valueOf( cRepository.isDownloadRemoteIndexes() ) ).endTag( NAMESPACE, "downloadRemoteIndexes" );
        }

        // The nested storage elements come after all scalar fields. Each is skipped when null and
        // otherwise written under its own fixed tag.
        if ( cRepository.getLocalStorage() != null )
        {
            this.writeCLocalStorage( cRepository.getLocalStorage(), "localStorage", serializer );
        }

        if ( cRepository.getRemoteStorage() != null )
        {
            this.writeCRemoteStorage( cRepository.getRemoteStorage(), "remoteStorage", serializer );
        }

        // These are repository-level mirrors, separate from the mirrors list inside remoteStorage;
        // both lists use writeCMirror and the same mirrors and mirror tags.
        if ( cRepository.getMirrors() != null && cRepository.getMirrors().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "mirrors" );
            for ( Iterator iter = cRepository.getMirrors().iterator(); iter.hasNext(); )
            {
                CMirror o = (CMirror) iter.next();

                writeCMirror( o, "mirror", serializer );
            }
            serializer.endTag( NAMESPACE, "mirrors" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one repositoryGroup. Unlike CRepository, type here has no comparison value and is
     * written whenever it is non-null.
     */
    private void writeCRepositoryGroup( CRepositoryGroup cRepositoryGroup, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryGroup.getGroupId() != null )
        {
            serializer.startTag( NAMESPACE, "groupId" ).text(cRepositoryGroup.getGroupId()).endTag( NAMESPACE, "groupId" );
        }

        if ( cRepositoryGroup.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cRepositoryGroup.getName()).endTag( NAMESPACE, "name" );
        }

        if ( cRepositoryGroup.getPathPrefix() != null )
        {
            serializer.startTag( NAMESPACE, "pathPrefix" ).text(cRepositoryGroup.getPathPrefix()).endTag( NAMESPACE, "pathPrefix" );
        }

        if ( cRepositoryGroup.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cRepositoryGroup.getType()).endTag( NAMESPACE, "type" );
        }

        if ( cRepositoryGroup.getLocalStorage() != null )
        {
            this.writeCLocalStorage( cRepositoryGroup.getLocalStorage(), "localStorage", serializer );
        }

        // Member repositories are written as plain id text, one repository element per entry in
        // list order. This is the same shape writeCGroupsSettingPathMappingItem uses.
        if ( cRepositoryGroup.getRepositories() != null && cRepositoryGroup.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            for ( Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext(); )
            {
                String repository = (String) iter.next();

                serializer.startTag( NAMESPACE, "repository" ).text(repository).endTag( NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes pathMappings first, then repositoryGroups. Either wrapper is dropped when its list is
     * null or empty, and even a grouping with both lists empty still writes the outer
     * repositoryGrouping element.
     */
    private void writeCRepositoryGrouping( CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "pathMappings" );
            for ( Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext(); )
            {
                // Each list entry is cast from the raw Iterator and handed to the single-item
                // method under the tag pathMapping.
                CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();

                writeCGroupsSettingPathMappingItem( o, "pathMapping", serializer );
            }
            serializer.endTag( NAMESPACE, "pathMappings" );
        }

        if ( cRepositoryGrouping.getRepositoryGroups() != null && cRepositoryGrouping.getRepositoryGroups().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryGroups" );
            for ( Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext(); )
            {
                CRepositoryGroup o = (CRepositoryGroup) iter.next();

                writeCRepositoryGroup( o, "repositoryGroup", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryGroups" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Follows the same id, name, pathPrefix and localStatus pattern as writeCRepository, with
     * "inService" again as the skipped status. shadowOf and type are written whenever they are
     * non-null.
     */
    private void writeCRepositoryShadow( CRepositoryShadow cRepositoryShadow, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryShadow.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cRepositoryShadow.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cRepositoryShadow.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cRepositoryShadow.getName()).endTag( NAMESPACE, "name" );
        }

        if ( cRepositoryShadow.getPathPrefix() != null )
        {
            serializer.startTag( NAMESPACE, "pathPrefix" ).text(cRepositoryShadow.getPathPrefix()).endTag( NAMESPACE, "pathPrefix" );
        }

        if ( ( cRepositoryShadow.getLocalStatus() != null ) && ( ! cRepositoryShadow.getLocalStatus().equals( "inService" ) ) )
        {
            serializer.startTag( NAMESPACE, "localStatus" ).text(cRepositoryShadow.getLocalStatus()).endTag( NAMESPACE, "localStatus" );
        }

        if ( cRepositoryShadow.getShadowOf() != null )
        {
            serializer.startTag( NAMESPACE, "shadowOf" ).text(cRepositoryShadow.getShadowOf()).endTag( NAMESPACE, "shadowOf" );
        }

        if ( cRepositoryShadow.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cRepositoryShadow.getType()).endTag( NAMESPACE, "type" );
        }

        // syncAtStartup is written only when true, while userManaged and exposed below are written
        // only when false.
        if ( cRepositoryShadow.isSyncAtStartup() )
        {
            serializer.startTag( NAMESPACE, "syncAtStartup" ).text( String.valueOf( cRepositoryShadow.isSyncAtStartup() ) ).endTag( NAMESPACE, "syncAtStartup" );
        }

        if ( ! cRepositoryShadow.isUserManaged() )
        {
            serializer.startTag( NAMESPACE, "userManaged" ).text( String.valueOf( cRepositoryShadow.isUserManaged() ) ).endTag( NAMESPACE, "userManaged" );
        }

        if ( ! cRepositoryShadow.isExposed() )
        {
            serializer.startTag( NAMESPACE, "exposed" ).text( String.valueOf( cRepositoryShadow.isExposed() ) ).endTag( NAMESPACE, "exposed" );
        }

        // Each constraint becomes an artifactVersionConstraint element inside one
        // artifactVersionConstraints wrapper, in list order.
        if ( cRepositoryShadow.getArtifactVersionConstraints() != null && cRepositoryShadow.getArtifactVersionConstraints().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "artifactVersionConstraints" );
            for ( Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator(); iter.hasNext(); )
            {
                CRepositoryShadowArtifactVersionConstraint o = (CRepositoryShadowArtifactVersionConstraint) iter.next();

                writeCRepositoryShadowArtifactVersionConstraint( o, "artifactVersionConstraint", serializer );
            }
            serializer.endTag( NAMESPACE, "artifactVersionConstraints" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * groupId, artifactId and version are each skipped on their own when null, so a constraint
     * element can be empty.
     */
    private void writeCRepositoryShadowArtifactVersionConstraint( CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint, String tagName,
            XmlSerializer serializer ) throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryShadowArtifactVersionConstraint.getGroupId() != null )
        {
            serializer.startTag( NAMESPACE, "groupId" ).text(cRepositoryShadowArtifactVersionConstraint.getGroupId()).endTag( NAMESPACE, "groupId" );
        }

        if ( cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null )
        {
            serializer.startTag( NAMESPACE, "artifactId" ).text(cRepositoryShadowArtifactVersionConstraint.getArtifactId()).endTag( NAMESPACE, "artifactId" );
        }

        if ( cRepositoryShadowArtifactVersionConstraint.getVersion() != null )
        {
            serializer.startTag( NAMESPACE, "version" ).text(cRepositoryShadowArtifactVersionConstraint.getVersion()).endTag( NAMESPACE, "version" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one repositoryTarget. id, name and contentClass are written when non-null, and the
     * pattern strings follow as one pattern element each.
     */
    private void writeCRepositoryTarget( CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryTarget.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cRepositoryTarget.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cRepositoryTarget.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cRepositoryTarget.getName()).endTag( NAMESPACE, "name" );
        }

        if ( cRepositoryTarget.getContentClass() != null )
        {
            serializer.startTag( NAMESPACE, "contentClass" ).text(cRepositoryTarget.getContentClass()).endTag( NAMESPACE, "contentClass" );
        }

        // A null or empty patterns list drops the patterns wrapper entirely; entries are written
        // as given, in list order.
        if ( cRepositoryTarget.getPatterns() != null && cRepositoryTarget.getPatterns().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "patterns" );
            for ( Iterator iter = cRepositoryTarget.getPatterns().iterator(); iter.hasNext(); )
            {
                String pattern = (String) iter.next();

                serializer.startTag( NAMESPACE, "pattern" ).text(pattern).endTag( NAMESPACE, "pattern" );
            }
            serializer.endTag( NAMESPACE, "patterns" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * baseUrl is written whenever it is non-null, accessAllowedFrom unless it is null or equals
     * "*", and forceBaseUrl only when true.
     */
    private void writeCRestApiSettings( CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRestApiSettings.getBaseUrl() != null )
        {
            serializer.startTag( NAMESPACE, "baseUrl" ).text(cRestApiSettings.getBaseUrl()).endTag( NAMESPACE, "baseUrl" );
        }

        if ( ( cRestApiSettings.getAccessAllowedFrom() != null ) && ( ! cRestApiSettings.getAccessAllowedFrom().equals( "*" ) ) )
        {
            serializer.startTag( NAMESPACE, "accessAllowedFrom" ).text(cRestApiSettings.getAccessAllowedFrom()).endTag( NAMESPACE, "accessAllowedFrom" );
        }

        if ( cRestApiSettings.isForceBaseUrl() )
        {
            serializer.startTag( NAMESPACE, "forceBaseUrl" ).text( String.valueOf( cRestApiSettings.isForceBaseUrl() ) ).endTag( NAMESPACE, "forceBaseUrl" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * followLinks is written only when false, and notFoundCacheTTL only when it is not 1440. The
     * groups block then goes through writeCGroupsSetting under the tag groups.
     */
    private void writeCRouting( CRouting cRouting, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );

        if ( ! cRouting.isFollowLinks() )
        {
            serializer.startTag( NAMESPACE, "followLinks" ).text( String.valueOf( cRouting.isFollowLinks() ) ).endTag( NAMESPACE, "followLinks" );
        }

        if ( cRouting.getNotFoundCacheTTL() != 1440 )
        {
            serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text( String.valueOf( cRouting.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
        }
        
        if ( cRouting.getGroups() != null )
        {
            this.writeCGroupsSetting( cRouting.getGroups(), "groups", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes a task's schedule. Dates are written as the number returned by getTime(), the
     * milliseconds since the Unix epoch, not as formatted text.
     */
    private void writeCScheduleConfig( CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cScheduleConfig.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cScheduleConfig.getType()).endTag( NAMESPACE, "type" );
        }

        if ( cScheduleConfig.getStartDate() != null )
        {
            // Example: a Date one minute after the epoch writes <startDate>60000</startDate>, and
            // endDate below is written the same way.
            serializer.startTag( NAMESPACE, "startDate" ).text( String.valueOf( cScheduleConfig.getStartDate().getTime() ) ).endTag( NAMESPACE, "startDate" );
        }

        if ( cScheduleConfig.getEndDate() != null )
        {
            serializer.startTag( NAMESPACE, "endDate" ).text( String.valueOf( cScheduleConfig.getEndDate().getTime() ) ).endTag( NAMESPACE, "endDate" );
        }

        // The wrapper and each entry both use the tag daysOfWeek, so entries appear as daysOfWeek
        // elements nested inside a daysOfWeek element. daysOfMonth below has the same shape.
        if ( cScheduleConfig.getDaysOfWeek() != null && cScheduleConfig.getDaysOfWeek().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "daysOfWeek" );
            for ( Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext(); )
            {
                String daysOfWeek = (String) iter.next();

                serializer.startTag( NAMESPACE, "daysOfWeek" ).text(daysOfWeek).endTag( NAMESPACE, "daysOfWeek" );
            }
            serializer.endTag( NAMESPACE, "daysOfWeek" );
        }

        if ( cScheduleConfig.getDaysOfMonth() != null && cScheduleConfig.getDaysOfMonth().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "daysOfMonth" );
            for ( Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext(); )
            {
                String daysOfMonth = (String) iter.next();

                serializer.startTag( NAMESPACE, "daysOfMonth" ).text(daysOfMonth).endTag( NAMESPACE, "daysOfMonth" );
            }
            serializer.endTag( NAMESPACE, "daysOfMonth" );
        }

        // cronCommand is written whenever it is non-null, after both day lists, whatever the
        // schedule type is.
        if ( cScheduleConfig.getCronCommand() != null )
        {
            serializer.startTag( NAMESPACE, "cronCommand" ).text(cScheduleConfig.getCronCommand()).endTag( NAMESPACE, "cronCommand" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one task element. enabled is written only when true, lastRun and nextRun as epoch
     * milliseconds, the schedule through writeCScheduleConfig, and properties as property elements
     * through writeCProps.
     */
    private void writeCScheduledTask( CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cScheduledTask.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cScheduledTask.getId()).endTag( NAMESPACE, "id" );
        }

        if ( cScheduledTask.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cScheduledTask.getName()).endTag( NAMESPACE, "name" );
        }

        if ( cScheduledTask.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cScheduledTask.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
        }

        if ( cScheduledTask.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cScheduledTask.getType()).endTag( NAMESPACE, "type" );
        }

        if ( cScheduledTask.getStatus() != null )
        {
            serializer.startTag( NAMESPACE, "status" ).text(cScheduledTask.getStatus()).endTag( NAMESPACE, "status" );
        }

        if ( cScheduledTask.getLastRun() != null )
        {
            serializer.startTag( NAMESPACE, "lastRun" ).text( String.valueOf( cScheduledTask.getLastRun().getTime() ) ).endTag( NAMESPACE, "lastRun" );
        }

        if ( cScheduledTask.getNextRun() != null )
        {
            serializer.startTag( NAMESPACE, "nextRun" ).text( String.valueOf( cScheduledTask.getNextRun().getTime() ) ).endTag( NAMESPACE, "nextRun" );
        }

        if ( cScheduledTask.getSchedule() != null )
        {
            this.writeCScheduleConfig( cScheduledTask.getSchedule(), "schedule", serializer );
        }

        // Properties keep list order; two entries with the same key are both written.
        if ( cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "properties" );
            for ( Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext(); )
            {
                CProps o = (CProps) iter.next();

                writeCProps( o, "property", serializer );
            }
            serializer.endTag( NAMESPACE, "properties" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * enabled and anonymousAccessEnabled are written only when true. The anonymous username and
     * password are each skipped when null or equal to "anonymous".
     */
    private void writeCSecurity( CSecurity cSecurity, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cSecurity.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cSecurity.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
        }

        if ( cSecurity.isAnonymousAccessEnabled() )
        {
            serializer.startTag( NAMESPACE, "anonymousAccessEnabled" ).text( String.valueOf( cSecurity.isAnonymousAccessEnabled() ) ).endTag( NAMESPACE, "anonymousAccessEnabled" );
        }

        if ( ( cSecurity.getAnonymousUsername() != null ) && ( ! cSecurity.getAnonymousUsername().equals( "anonymous" ) ) )
        {
            serializer.startTag( NAMESPACE, "anonymousUsername" ).text(cSecurity.getAnonymousUsername()).endTag( NAMESPACE, "anonymousUsername" );
        }

        if ( ( cSecurity.getAnonymousPassword() != null ) && ( ! cSecurity.getAnonymousPassword().equals( "anonymous" ) ) )
        {
            serializer.startTag( NAMESPACE, "anonymousPassword" ).text(cSecurity.getAnonymousPassword()).endTag( NAMESPACE, "anonymousPassword" );
        }

        // realms become one realm element per entry in list order inside a realms wrapper, which
        // is left out when the list is null or empty.
        if ( cSecurity.getRealms() != null && cSecurity.getRealms().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "realms" );
            for ( Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext(); )
            {
                String realm = (String) iter.next();

                serializer.startTag( NAMESPACE, "realm" ).text(realm).endTag( NAMESPACE, "realm" );
            }
            serializer.endTag( NAMESPACE, "realms" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * host, username and password are written whenever they are non-null. port is skipped at -1,
     * and sslEnabled, tlsEnabled and debugMode are written only when true.
     */
    private void writeCSmtpConfiguration( CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cSmtpConfiguration.getHost() != null )
        {
            serializer.startTag( NAMESPACE, "host" ).text(cSmtpConfiguration.getHost()).endTag( NAMESPACE, "host" );
        }

        // Example: port -1 writes nothing; port 25 writes <port>25</port>. A port of 0 is written,
        // since only -1 is skipped.
        if ( cSmtpConfiguration.getPort() != -1 )
        {
            serializer.startTag( NAMESPACE, "port" ).text( String.valueOf( cSmtpConfiguration.getPort() ) ).endTag( NAMESPACE, "port" );
        }

        if ( cSmtpConfiguration.isSslEnabled() )
        {
            serializer.startTag( NAMESPACE, "sslEnabled" ).text( String.valueOf( cSmtpConfiguration.isSslEnabled() ) ).endTag( NAMESPACE, "sslEnabled" );
        }

        if ( cSmtpConfiguration.isTlsEnabled() )
        {
            serializer.startTag( NAMESPACE, "tlsEnabled" ).text( String.valueOf( cSmtpConfiguration.isTlsEnabled() ) ).endTag( NAMESPACE, "tlsEnabled" );
        }

        if ( cSmtpConfiguration.getUsername() != null )
        {
            serializer.startTag( NAMESPACE, "username" ).text(cSmtpConfiguration.getUsername()).endTag( NAMESPACE, "username" );
        }

        if ( cSmtpConfiguration.getPassword() != null )
        {
            serializer.startTag( NAMESPACE, "password" ).text(cSmtpConfiguration.getPassword()).endTag( NAMESPACE, "password" );
        }

        if ( cSmtpConfiguration.isDebugMode() )
        {
            serializer.startTag( NAMESPACE, "debugMode" ).text( String.valueOf( cSmtpConfiguration.isDebugMode() ) ).endTag( NAMESPACE, "debugMode" );
        }

        // systemEmailAddress is skipped when it is null or equals the fixed address literal it is
        // compared with here.
        if ( ( cSmtpConfiguration.getSystemEmailAddress() != null ) && ( ! cSmtpConfiguration.getSystemEmailAddress().equals( "system-mail@mail.example" ) ) )
        {
            serializer.startTag( NAMESPACE, "systemEmailAddress" ).text(cSmtpConfiguration.getSystemEmailAddress()).endTag( NAMESPACE, "systemEmailAddress" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Top of the call tree. It writes version, then each section in fixed order: security,
     * globalConnectionSettings, globalHttpProxySettings, restApi, httpProxy, routing,
     * repositories, repositoryShadows, repositoryGrouping, remoteNexusInstances,
     * repositoryTargets, tasks, smtpConfiguration.
     */
    private void writeConfiguration( Configuration configuration, String tagName, XmlSerializer serializer )
    throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( configuration.getVersion() != null )
        {
            serializer.startTag( NAMESPACE, "version" ).text(configuration.getVersion()).endTag( NAMESPACE, "version" );
        }

        // Each single-object section is written only when present. Connection and HTTP proxy
        // settings reuse the same methods as per-repository storage, under their global tag names.
        if ( configuration.getSecurity() != null )
        {
            this.writeCSecurity( configuration.getSecurity(), "security", serializer );
        }

        if ( configuration.getGlobalConnectionSettings() != null )
        {
            this.writeCRemoteConnectionSettings( configuration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer );
        }

        if ( configuration.getGlobalHttpProxySettings() != null )
        {
            this.writeCRemoteHttpProxySettings( configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer );
        }

        if ( configuration.getRestApi() != null )
        {
            this.writeCRestApiSettings( configuration.getRestApi(), "restApi", serializer );
        }

        if ( configuration.getHttpProxy() != null )
        {
            this.writeCHttpProxySettings( configuration.getHttpProxy(), "httpProxy", serializer );
        }

        if ( configuration.getRouting() != null )
        {
            this.writeCRouting( configuration.getRouting(), "routing", serializer );
        }

        // Each list section becomes a wrapper element with one child per item, written by the
        // matching single-item method. A null or empty list drops the wrapper entirely.
        if ( configuration.getRepositories() != null && configuration.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            for ( Iterator iter = configuration.getRepositories().iterator(); iter.hasNext(); )
            {
                CRepository o = (CRepository) iter.next();

                writeCRepository( o, "repository", serializer );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }

        if ( configuration.getRepositoryShadows() != null && configuration.getRepositoryShadows().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryShadows" );
            for ( Iterator iter = configuration.getRepositoryShadows().iterator(); iter.hasNext(); )
            {
                CRepositoryShadow o = (CRepositoryShadow) iter.next();

                writeCRepositoryShadow( o, "repositoryShadow", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryShadows" );
        }

        if ( configuration.getRepositoryGrouping() != null )
        {
            this.writeCRepositoryGrouping( configuration.getRepositoryGrouping(), "repositoryGrouping", serializer );
        }

        if ( configuration.getRemoteNexusInstances() != null && configuration.getRemoteNexusInstances().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "remoteNexusInstances" );
            for ( Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext(); )
            {
                CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();

                writeCRemoteNexusInstance( o, "remoteNexusInstance", serializer );
            }
            serializer.endTag( NAMESPACE, "remoteNexusInstances" );
        }

        if ( configuration.getRepositoryTargets() != null && configuration.getRepositoryTargets().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryTargets" );
            for ( Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext(); )
            {
                CRepositoryTarget o = (CRepositoryTarget) iter.next();

                writeCRepositoryTarget( o, "repositoryTarget", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryTargets" );
        }

        if ( configuration.getTasks() != null && configuration.getTasks().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "tasks" );
            for ( Iterator iter = configuration.getTasks().iterator(); iter.hasNext(); )
            {
                CScheduledTask o = (CScheduledTask) iter.next();

                writeCScheduledTask( o, "task", serializer );
            }
            serializer.endTag( NAMESPACE, "tasks" );
        }

        if ( configuration.getSmtpConfiguration() != null )
        {
            this.writeCSmtpConfiguration( configuration.getSmtpConfiguration(), "smtpConfiguration", serializer );
        }

        // Closes the root element; the caller's endDocument then finishes the output.
        serializer.endTag( NAMESPACE, tagName );
    }

}
