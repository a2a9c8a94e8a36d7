/*
 * Serializes an in-memory Configuration tree into indented XML through an XmlPull MXSerializer.
 * Each public write method builds and configures a serializer, opens the document, hands the root
 * object to writeConfiguration and closes the document. Each private writeX method opens its
 * element under a tag name chosen by its caller, writes child elements, recurses into nested
 * objects and closes the element. Null fields, null or empty lists, and scalars equal to a
 * hard-coded default are left out, so the XML holds only values that differ. The only state the
 * methods share is the serializer passed down through one write call.
 */
package org.sonatype.nexus.configuration.model.v1_0_1.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_1.CAuthSource;
import org.sonatype.nexus.configuration.model.v1_0_1.CAuthzSource;
import org.sonatype.nexus.configuration.model.v1_0_1.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_1.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_1.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_1.CProps;
import org.sonatype.nexus.configuration.model.v1_0_1.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_1.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_1.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_1.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_1.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_1.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_1.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_1.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_1.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_1.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_1.Configuration;

/**
 * Has no mutable fields, and each write call creates its own serializer, so nothing carries over
 * from one document to the next. The order of the checks in each method sets the order of the XML
 * children, so moving a check reorders the output.
 */
public class NexusConfigurationXpp3Writer
{
    /**
     * Passed as null to every startTag and endTag, so elements carry no namespace URI or prefix;
     * each start/end pair gets the same value and therefore matches.
     */
    private static final String NAMESPACE = null;
    
    /**
     * Writes the whole configuration as a nexusConfiguration root element to a character stream.
     * Here the model encoding only labels the XML declaration, and the Writer's own charset
     * decides the bytes, so the two should agree. The caller owns the writer, and it is not closed
     * here.
     */
    public void write( Writer writer, Configuration configuration )
        throws IOException
    {
        XmlSerializer serializer = new MXSerializer();
        // Two-space indentation and a fixed LF separator give the same line breaks on every
        // platform, not the system line separator.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput(writer);
        // The null second argument leaves the standalone attribute out of the XML declaration.
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        // endDocument closes any still-open elements and flushes pending output, so it has to come
        // after writeConfiguration returns.
        serializer.endDocument();
    }

    /**
     * Produces the same XML as the Writer variant, but here the serializer encodes characters to
     * bytes itself. The stream is left open for the caller.
     */
    public void write( OutputStream stream, Configuration configuration )
        throws IOException
    {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // Passing the model encoding to setOutput makes the bytes match the encoding that
        // startDocument then declares in the header.
        serializer.setOutput( stream, configuration.getModelEncoding() );
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        serializer.endDocument();
    }

    /**
     * Writes an authentication source. The type element appears only when type is set and is not
     * the literal "properties", so a type of "properties" produces no type element. Then comes a
     * properties wrapper with one property element per CProps entry.
     */
    private void writeCAuthSource( CAuthSource cAuthSource, String tagName, XmlSerializer serializer )
        throws IOException
    {
        // The outer tag is opened before any check, so this element is always written, even when
        // every child is skipped.
        serializer.startTag( NAMESPACE, tagName );
        if ( ( cAuthSource.getType() != null )
            && ( ! cAuthSource.getType().equals( "properties" ) ) )
        {
            serializer.startTag( NAMESPACE, "type" ).text( cAuthSource.getType() ).endTag(
                    NAMESPACE, "type" );
        }
        // A null list and an empty list both produce no properties wrapper at all, not an empty
        // one.
        if ( ( cAuthSource.getProperties() != null )
            && ( cAuthSource.getProperties().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "properties" );        
            // Each list element is cast to CProps. An element of another type ends the write with
            // a ClassCastException, and the output already sent to the target is left incomplete.
            for ( Iterator iter = cAuthSource.getProperties().iterator(); iter.hasNext(); )
            {
                CProps o = (CProps) iter.next();
                writeCProps( o, "property", serializer );  
            }
            serializer.endTag( NAMESPACE, "properties" );        
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one realm entry for the security realms list. id and type are each written only when
     * non-null. Unlike the authentication source, type here has no default that hides it. The same
     * properties/property layout follows through writeCProps.
     */
    private void writeCAuthzSource( CAuthzSource cAuthzSource, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cAuthzSource.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text( cAuthzSource.getId() ).endTag(
                    NAMESPACE, "id" );
        }
        if ( cAuthzSource.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text( cAuthzSource.getType() ).endTag(
                    NAMESPACE, "type" );
        }
        if ( ( cAuthzSource.getProperties() != null )
            && ( cAuthzSource.getProperties().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "properties" );        
            for ( Iterator iter = cAuthzSource.getProperties().iterator(); iter.hasNext(); )
            {
                CProps o = (CProps) iter.next();
                writeCProps( o, "property", serializer );  
            }
            serializer.endTag( NAMESPACE, "properties" );        
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Both flags are written only when false. A settings object with both flags true therefore
     * yields an empty groups element. One with only mergeMetadata false yields a single
     * mergeMetadata child with text "false".
     */
    private void writeCGroupsSetting( CGroupsSetting cGroupsSetting, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( ! cGroupsSetting.isStopItemSearchOnFirstFoundFile() )
        {
            serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" ).text( String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile() ) ).endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
        }
        if ( ! cGroupsSetting.isMergeMetadata() )
        {
            serializer.startTag( NAMESPACE, "mergeMetadata" ).text( String.valueOf( cGroupsSetting.isMergeMetadata() ) ).endTag( NAMESPACE, "mergeMetadata" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one pathMapping: id, routePattern and routeType when non-null, then the repository
     * ids as plain-text repository elements inside a repositories wrapper. Here each repository
     * holds a String, unlike the top-level repositories list, whose repository elements carry a
     * full CRepository.
     */
    private void writeCGroupsSettingPathMappingItem( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cGroupsSettingPathMappingItem.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text( cGroupsSettingPathMappingItem.getId() ).endTag(
                    NAMESPACE, "id" );
        }
        if ( cGroupsSettingPathMappingItem.getRoutePattern() != null )
        {
            serializer.startTag( NAMESPACE, "routePattern" ).text( cGroupsSettingPathMappingItem.getRoutePattern() ).endTag(
                    NAMESPACE, "routePattern" );
        }
        if ( cGroupsSettingPathMappingItem.getRouteType() != null )
        {
            serializer.startTag( NAMESPACE, "routeType" ).text( cGroupsSettingPathMappingItem.getRouteType() ).endTag(
                    NAMESPACE, "routeType" );
        }
        // A null list and an empty list give the same output: no repositories wrapper.
        if ( ( cGroupsSettingPathMappingItem.getRepositories() != null )
            && ( cGroupsSettingPathMappingItem.getRepositories().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "repositories" );        
            for ( Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext(); )
            {
                // Entries must be Strings. They are written verbatim as element text, and the
                // serializer escapes XML markup characters.
                String repository = (String) iter.next();
                serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag(
                         NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );        
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * provider is written only when it is non-null and not the literal "file"; url is written
     * whenever it is non-null. Example: provider "file" with a url set gives a localStorage
     * element holding only url.
     */
    private void writeCLocalStorage( CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( ( cLocalStorage.getProvider() != null )
            && ( ! cLocalStorage.getProvider().equals( "file" ) ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text( cLocalStorage.getProvider() ).endTag(
                    NAMESPACE, "provider" );
        }
        if ( cLocalStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text( cLocalStorage.getUrl() ).endTag(
                    NAMESPACE, "url" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one key/value pair. A null key or value just drops that child, so a property with
     * both null becomes an empty element. Used for both authentication-source and realm property
     * lists under the tag name property.
     */
    private void writeCProps( CProps cProps, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cProps.getKey() != null )
        {
            serializer.startTag( NAMESPACE, "key" ).text( cProps.getKey() ).endTag(
                    NAMESPACE, "key" );
        }
        if ( cProps.getValue() != null )
        {
            serializer.startTag( NAMESPACE, "value" ).text( cProps.getValue() ).endTag(
                    NAMESPACE, "value" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Shared by remote storage and HTTP proxy settings under the tag authentication. Each of the
     * six credential fields is written only when non-null. The text goes out exactly as the model
     * holds it; password, private key and passphrase are not transformed.
     */
    private void writeCRemoteAuthentication( CRemoteAuthentication cRemoteAuthentication, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteAuthentication.getUsername() != null )
        {
            serializer.startTag( NAMESPACE, "username" ).text( cRemoteAuthentication.getUsername() ).endTag(
                    NAMESPACE, "username" );
        }
        if ( cRemoteAuthentication.getPassword() != null )
        {
            serializer.startTag( NAMESPACE, "password" ).text( cRemoteAuthentication.getPassword() ).endTag(
                    NAMESPACE, "password" );
        }
        if ( cRemoteAuthentication.getNtlmHost() != null )
        {
            serializer.startTag( NAMESPACE, "ntlmHost" ).text( cRemoteAuthentication.getNtlmHost() ).endTag(
                    NAMESPACE, "ntlmHost" );
        }
        if ( cRemoteAuthentication.getNtlmDomain() != null )
        {
            serializer.startTag( NAMESPACE, "ntlmDomain" ).text( cRemoteAuthentication.getNtlmDomain() ).endTag(
                    NAMESPACE, "ntlmDomain" );
        }
        if ( cRemoteAuthentication.getPrivateKey() != null )
        {
            serializer.startTag( NAMESPACE, "privateKey" ).text( cRemoteAuthentication.getPrivateKey() ).endTag(
                    NAMESPACE, "privateKey" );
        }
        if ( cRemoteAuthentication.getPassphrase() != null )
        {
            serializer.startTag( NAMESPACE, "passphrase" ).text( cRemoteAuthentication.getPassphrase() ).endTag(
                    NAMESPACE, "passphrase" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Serves both per-repository connectionSettings and the top-level globalConnectionSettings.
     * Numbers equal to their defaults are omitted. A connectionTimeout of 10000 writes nothing,
     * while 5000 writes a connectionTimeout element with text "5000". retrievalRetryCount is
     * omitted at 3.
     */
    private void writeCRemoteConnectionSettings( CRemoteConnectionSettings cRemoteConnectionSettings, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteConnectionSettings.getConnectionTimeout() != 10000 )
        {
            serializer.startTag( NAMESPACE, "connectionTimeout" ).text( String.valueOf( cRemoteConnectionSettings.getConnectionTimeout() ) ).endTag( NAMESPACE, "connectionTimeout" );
        }
        if ( cRemoteConnectionSettings.getRetrievalRetryCount() != 3 )
        {
            serializer.startTag( NAMESPACE, "retrievalRetryCount" ).text( String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount() ) ).endTag( NAMESPACE, "retrievalRetryCount" );
        }
        // The query string is written only when it is non-null and not empty.
        if ( ( cRemoteConnectionSettings.getQueryString() != null )
            && ( ! cRemoteConnectionSettings.getQueryString().equals( "" ) ) )
        {
            serializer.startTag( NAMESPACE, "queryString" ).text( cRemoteConnectionSettings.getQueryString() ).endTag(
                    NAMESPACE, "queryString" );
        }
        // The user-agent comparison is exact and case-sensitive, so any other spelling of the
        // default string is written out.
        if ( ( cRemoteConnectionSettings.getUserAgentString() != null )
            && ( ! cRemoteConnectionSettings.getUserAgentString().equals( "Nexus/1.0" ) ) )
        {
            serializer.startTag( NAMESPACE, "userAgentString" ).text( cRemoteConnectionSettings.getUserAgentString() ).endTag(
                    NAMESPACE, "userAgentString" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Serves per-repository httpProxySettings and the top-level globalHttpProxySettings. proxyPort
     * is written only when non-zero, so a port of 0 leaves no proxyPort element. A nested
     * authentication element follows when credentials are present.
     */
    private void writeCRemoteHttpProxySettings( CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteHttpProxySettings.getProxyHostname() != null )
        {
            serializer.startTag( NAMESPACE, "proxyHostname" ).text( cRemoteHttpProxySettings.getProxyHostname() ).endTag(
                    NAMESPACE, "proxyHostname" );
        }
        if ( cRemoteHttpProxySettings.getProxyPort() != 0 )
        {
            serializer.startTag( NAMESPACE, "proxyPort" ).text( String.valueOf( cRemoteHttpProxySettings.getProxyPort() ) ).endTag( NAMESPACE, "proxyPort" );
        }
        if ( cRemoteHttpProxySettings.getAuthentication() != null )
        {
            writeCRemoteAuthentication ( cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes provider, omitted when null or "apacheHttpClient3x", then url. Then come up to three
     * nested elements in a fixed order: authentication, connectionSettings, httpProxySettings.
     * Each is handed to its own writer and skipped when null.
     */
    private void writeCRemoteStorage( CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( ( cRemoteStorage.getProvider() != null )
            && ( ! cRemoteStorage.getProvider().equals( "apacheHttpClient3x" ) ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text( cRemoteStorage.getProvider() ).endTag(
                    NAMESPACE, "provider" );
        }
        if ( cRemoteStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text( cRemoteStorage.getUrl() ).endTag(
                    NAMESPACE, "url" );
        }
        if ( cRemoteStorage.getAuthentication() != null )
        {
            writeCRemoteAuthentication ( cRemoteStorage.getAuthentication(), "authentication", serializer );
        }
        if ( cRemoteStorage.getConnectionSettings() != null )
        {
            writeCRemoteConnectionSettings ( cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer );
        }
        if ( cRemoteStorage.getHttpProxySettings() != null )
        {
            writeCRemoteHttpProxySettings ( cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one repository for the top-level repositories list. Each boolean is written only when
     * it differs from its default. available, browseable and indexable appear only when false;
     * readOnly, offline and maintainProxiedRepositoryMetadata appear only when true.
     * repositoryPolicy is omitted when it is "release". Local and remote storage come last.
     */
    private void writeCRepository( CRepository cRepository, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepository.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text( cRepository.getId() ).endTag(
                    NAMESPACE, "id" );
        }
        if ( cRepository.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text( cRepository.getName() ).endTag(
                    NAMESPACE, "name" );
        }
        // Example: a repository that is available, writable and browseable writes none of these
        // three elements. Setting readOnly to true adds a readOnly element with text "true".
        if ( ! cRepository.isAvailable() )
        {
            serializer.startTag( NAMESPACE, "available" ).text( String.valueOf( cRepository.isAvailable() ) ).endTag( NAMESPACE, "available" );
        }
        if ( cRepository.isReadOnly() )
        {
            serializer.startTag( NAMESPACE, "readOnly" ).text( String.valueOf( cRepository.isReadOnly() ) ).endTag( NAMESPACE, "readOnly" );
        }
        if ( ! cRepository.isBrowseable() )
        {
            serializer.startTag( NAMESPACE, "browseable" ).text( String.valueOf( cRepository.isBrowseable() ) ).endTag( NAMESPACE, "browseable" );
        }
        if ( cRepository.isOffline() )
        {
            serializer.startTag( NAMESPACE, "offline" ).text( String.valueOf( cRepository.isOffline() ) ).endTag( NAMESPACE, "offline" );
        }
        if ( ! cRepository.isIndexable() )
        {
            serializer.startTag( NAMESPACE, "indexable" ).text( String.valueOf( cRepository.isIndexable() ) ).endTag( NAMESPACE, "indexable" );
        }
        // notFoundCacheTTL, artifactMaxAge and metadataMaxAge share the default 1440. A value of
        // 60 is written as "60", while 1440 leaves the element out.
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
        if ( ( cRepository.getRepositoryPolicy() != null )
            && ( ! cRepository.getRepositoryPolicy().equals( "release" ) ) )
        {
            serializer.startTag( NAMESPACE, "repositoryPolicy" ).text( cRepository.getRepositoryPolicy() ).endTag(
                    NAMESPACE, "repositoryPolicy" );
        }
        if ( cRepository.getRealmId() != null )
        {
            serializer.startTag( NAMESPACE, "realmId" ).text( cRepository.getRealmId() ).endTag(
                    NAMESPACE, "realmId" );
        }
        if ( cRepository.getLocalStorage() != null )
        {
            writeCLocalStorage ( cRepository.getLocalStorage(), "localStorage", serializer );
        }
        if ( cRepository.getRemoteStorage() != null )
        {
            writeCRemoteStorage ( cRepository.getRemoteStorage(), "remoteStorage", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes one repositoryGroup: groupId and name when non-null, then the member repository ids
     * as String repository elements in the list's iteration order. An empty member list leaves out
     * the repositories wrapper.
     */
    private void writeCRepositoryGroup( CRepositoryGroup cRepositoryGroup, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryGroup.getGroupId() != null )
        {
            serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryGroup.getGroupId() ).endTag(
                    NAMESPACE, "groupId" );
        }
        if ( cRepositoryGroup.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text( cRepositoryGroup.getName() ).endTag(
                    NAMESPACE, "name" );
        }
        if ( ( cRepositoryGroup.getRepositories() != null )
            && ( cRepositoryGroup.getRepositories().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "repositories" );        
            for ( Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext(); )
            {
                String repository = (String) iter.next();
                serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag(
                         NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );        
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Writes path mappings before repository groups, each list under its own wrapper and skipped
     * when null or empty. With both lists empty, the result is an empty repositoryGrouping
     * element.
     */
    private void writeCRepositoryGrouping( CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( ( cRepositoryGrouping.getPathMappings() != null )
            && ( cRepositoryGrouping.getPathMappings().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "pathMappings" );        
            for ( Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext(); )
            {
                CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
                writeCGroupsSettingPathMappingItem( o, "pathMapping", serializer );  
            }
            serializer.endTag( NAMESPACE, "pathMappings" );        
        }
        if ( ( cRepositoryGrouping.getRepositoryGroups() != null )
            && ( cRepositoryGrouping.getRepositoryGroups().size() > 0 ) )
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
     * Writes one repositoryShadow. available appears only when false, and syncAtStartup only when
     * true. type is omitted when null or "maven1". id, name, shadowOf and realmId are written
     * whenever non-null.
     */
    private void writeCRepositoryShadow( CRepositoryShadow cRepositoryShadow, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepositoryShadow.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text( cRepositoryShadow.getId() ).endTag(
                    NAMESPACE, "id" );
        }
        if ( cRepositoryShadow.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text( cRepositoryShadow.getName() ).endTag(
                    NAMESPACE, "name" );
        }
        if ( ! cRepositoryShadow.isAvailable() )
        {
            serializer.startTag( NAMESPACE, "available" ).text( String.valueOf( cRepositoryShadow.isAvailable() ) ).endTag( NAMESPACE, "available" );
        }
        if ( cRepositoryShadow.getShadowOf() != null )
        {
            serializer.startTag( NAMESPACE, "shadowOf" ).text( cRepositoryShadow.getShadowOf() ).endTag(
                    NAMESPACE, "shadowOf" );
        }
        if ( ( cRepositoryShadow.getType() != null )
            && ( ! cRepositoryShadow.getType().equals( "maven1" ) ) )
        {
            serializer.startTag( NAMESPACE, "type" ).text( cRepositoryShadow.getType() ).endTag(
                    NAMESPACE, "type" );
        }
        if ( cRepositoryShadow.isSyncAtStartup() )
        {
            serializer.startTag( NAMESPACE, "syncAtStartup" ).text( String.valueOf( cRepositoryShadow.isSyncAtStartup() ) ).endTag( NAMESPACE, "syncAtStartup" );
        }
        if ( cRepositoryShadow.getRealmId() != null )
        {
            serializer.startTag( NAMESPACE, "realmId" ).text( cRepositoryShadow.getRealmId() ).endTag(
                    NAMESPACE, "realmId" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * followLinks is written only when false, and this routing-level notFoundCacheTTL only when it
     * is not 1440. The nested groups settings come last, through writeCGroupsSetting.
     */
    private void writeCRouting( CRouting cRouting, String tagName, XmlSerializer serializer )
        throws IOException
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
            writeCGroupsSetting ( cRouting.getGroups(), "groups", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Unlike most flags here, enabled and anonymousAccessEnabled are written only when true, so a
     * section with both false writes neither. The authentication source comes before the realms
     * list, whose CAuthzSource entries are written as realm elements.
     */
    private void writeCSecurity( CSecurity cSecurity, String tagName, XmlSerializer serializer )
        throws IOException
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
        if ( cSecurity.getAuthenticationSource() != null )
        {
            writeCAuthSource ( cSecurity.getAuthenticationSource(), "authenticationSource", serializer );
        }
        if ( ( cSecurity.getRealms() != null )
            && ( cSecurity.getRealms().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "realms" );        
            for ( Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext(); )
            {
                CAuthzSource o = (CAuthzSource) iter.next();
                writeCAuthzSource( o, "realm", serializer );  
            }
            serializer.endTag( NAMESPACE, "realms" );        
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Root writer, called by both public write methods with the tag nexusConfiguration. It writes
     * the top-level children in a fixed order: version, the two directories, security, global
     * connection and proxy settings, routing, repositories, repository shadows and repository
     * grouping. Each child is skipped when null, and each list wrapper when its list is null or
     * empty.
     */
    private void writeConfiguration( Configuration configuration, String tagName, XmlSerializer serializer )
        throws IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( configuration.getVersion() != null )
        {
            serializer.startTag( NAMESPACE, "version" ).text( configuration.getVersion() ).endTag(
                    NAMESPACE, "version" );
        }
        // The directory defaults are compared as literal strings. A path already expanded to the
        // same location as ${basedir}/nexus-work is therefore still written out.
        if ( ( configuration.getWorkingDirectory() != null )
            && ( ! configuration.getWorkingDirectory().equals( "${basedir}/nexus-work" ) ) )
        {
            serializer.startTag( NAMESPACE, "workingDirectory" ).text( configuration.getWorkingDirectory() ).endTag(
                    NAMESPACE, "workingDirectory" );
        }
        if ( ( configuration.getApplicationLogDirectory() != null )
            && ( ! configuration.getApplicationLogDirectory().equals( "${basedir}/logs" ) ) )
        {
            serializer.startTag( NAMESPACE, "applicationLogDirectory" ).text( configuration.getApplicationLogDirectory() ).endTag(
                    NAMESPACE, "applicationLogDirectory" );
        }
        if ( configuration.getSecurity() != null )
        {
            writeCSecurity ( configuration.getSecurity(), "security", serializer );
        }
        if ( configuration.getGlobalConnectionSettings() != null )
        {
            writeCRemoteConnectionSettings ( configuration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer );
        }
        if ( configuration.getGlobalHttpProxySettings() != null )
        {
            writeCRemoteHttpProxySettings ( configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer );
        }
        if ( configuration.getRouting() != null )
        {
            writeCRouting ( configuration.getRouting(), "routing", serializer );
        }
        // Repositories are written before shadows. Each element of the first list must be a
        // CRepository and each element of the second a CRepositoryShadow, or the cast fails
        // partway through the document.
        if ( ( configuration.getRepositories() != null )
            && ( configuration.getRepositories().size() > 0 ) )
        {
            serializer.startTag( NAMESPACE, "repositories" );        
            for ( Iterator iter = configuration.getRepositories().iterator(); iter.hasNext(); )
            {
                CRepository o = (CRepository) iter.next();
                writeCRepository( o, "repository", serializer );  
            }
            serializer.endTag( NAMESPACE, "repositories" );        
        }
        if ( ( configuration.getRepositoryShadows() != null )
            && ( configuration.getRepositoryShadows().size() > 0 ) )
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
            writeCRepositoryGrouping ( configuration.getRepositoryGrouping(), "repositoryGrouping", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }
}
