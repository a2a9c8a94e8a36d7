package org.sonatype.nexus.configuration.model.v1_0_6.io.xpp3;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_6.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_6.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_6.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_6.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_6.CProps;
import org.sonatype.nexus.configuration.model.v1_0_6.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_6.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_6.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_6.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_6.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_6.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v1_0_6.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_6.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_6.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v1_0_6.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_6.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_6.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_6.Configuration;

/**
 * Writes a Nexus configuration model as XML. Values equal to their defaults are omitted.
 */
public class NexusConfigurationXpp3Writer {

    /**
     * A null namespace writes every element unqualified, so the document carries no namespace
     * declaration.
     */
    private static final String NAMESPACE = null;


      //--------------------------/
     //- Public Method Detail -//
    /**
     * Method write.
     * 
     * @param out
     * @param configuration
     * @throws java.io.IOException
     */
    public void write(java.io.Writer out, Configuration configuration)
        throws java.io.IOException
    {
        XmlSerializer serializer = new MXSerializer();
        // Indentation is two spaces and the separator is a fixed "\n", so the output is the same
        // on every platform.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( out );
        // The declared encoding comes from the model. With a Writer, the bytes are produced by
        // whoever built that Writer, so the declaration is only accurate if the Writer uses the
        // same encoding.
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        // endDocument closes any tags still open and flushes the output. The stream is never
        // closed here, so the caller keeps ownership of it.
        serializer.endDocument();
    }

    /**
     * Method write.
     * 
     * @param out
     * @param configuration
     * @throws java.io.IOException
     */
    public void write(java.io.OutputStream out, Configuration configuration)
        throws java.io.IOException
    {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // Here the serializer encodes the bytes itself with the model encoding, so the bytes and
        // the encoding named in the XML declaration come from the same value.
        serializer.setOutput( out, configuration.getModelEncoding() );
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        serializer.endDocument();
    }


      //-----------------------------------/
     //- Methods for writing xml elements -//
    /**
     * Method writeCGroupsSetting.
     * 
     * @param cGroupsSetting
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCGroupsSetting(CGroupsSetting cGroupsSetting,
                                     String tagName,
                                     XmlSerializer serializer)
        throws java.io.IOException
    {
        // Every writer opens and closes exactly the tag name it is given, so a call leaves the
        // serializer at the nesting depth it started at. The caller picks the element name, which
        // lets one model type appear under different names.
        serializer.startTag( NAMESPACE, tagName );
        // Booleans are written only when they differ from their default. This one is written only
        // when false, so its text is always "false", and an absent element stands for true.
        // Changing which value is skipped here changes how every stored file is read back.
        if ( !cGroupsSetting.isStopItemSearchOnFirstFoundFile() )
        {
            // String.valueOf on a boolean gives "true" or "false", which is the text stored for
            // every flag.
            serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" ).text(String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile())).endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
        }
        if ( !cGroupsSetting.isMergeMetadata() )
        {
            serializer.startTag( NAMESPACE, "mergeMetadata" ).text(String.valueOf( cGroupsSetting.isMergeMetadata())).endTag( NAMESPACE, "mergeMetadata" );
        }
        // The outer tag is opened unconditionally, so settings with both flags at their defaults
        // still produce an empty groups element.
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCGroupsSettingPathMappingItem.
     * 
     * @param cGroupsSettingPathMappingItem
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCGroupsSettingPathMappingItem(CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem,
                                                    String tagName,
                                                    XmlSerializer serializer)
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
        // A null list and an empty list both produce no wrapper element, so the output cannot tell
        // them apart. Each entry is cast to String, so any other element type fails with
        // ClassCastException.
        if ( cGroupsSettingPathMappingItem.getRepositories() != null && cGroupsSettingPathMappingItem.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            java.util.Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator();
            while ( iter.hasNext() )
            {
                String repository = (String) iter.next();
                // text() escapes XML special characters, so a name containing & or < still yields
                // well-formed output.
                serializer.startTag( NAMESPACE, "repository" ).text(repository).endTag( NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCHttpProxySettings.
     * 
     * @param cHttpProxySettings
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings,
                                         String tagName,
                                         XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // This is written only when true, so a present element always reads "true" and an absent
        // one means false.
        if ( cHttpProxySettings.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text(String.valueOf( cHttpProxySettings.isEnabled())).endTag( NAMESPACE, "enabled" );
        }
        // Port 8082 counts as the default and is left out. A port of 8081 is written as
        // <port>8081</port>.
        if ( cHttpProxySettings.getPort() != 8082 )
        {
            serializer.startTag( NAMESPACE, "port" ).text(String.valueOf( cHttpProxySettings.getPort())).endTag( NAMESPACE, "port" );
        }
        // Null and "strict" both produce no element, so the output cannot tell an unset policy
        // from the default one.
        if ( cHttpProxySettings.getProxyPolicy() != null && !cHttpProxySettings.getProxyPolicy().equals( "strict" ) )
        {
            serializer.startTag( NAMESPACE, "proxyPolicy" ).text(cHttpProxySettings.getProxyPolicy()).endTag( NAMESPACE, "proxyPolicy" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCLocalStorage.
     * 
     * @param cLocalStorage
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCLocalStorage(CLocalStorage cLocalStorage,
                                    String tagName,
                                    XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // "file" is the default provider and is omitted. The url has no default and is written
        // whenever it is set.
        if ( cLocalStorage.getProvider() != null && !cLocalStorage.getProvider().equals( "file" ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text(cLocalStorage.getProvider()).endTag( NAMESPACE, "provider" );
        }
        if ( cLocalStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text(cLocalStorage.getUrl()).endTag( NAMESPACE, "url" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCProps.
     * 
     * @param cProps
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCProps(CProps cProps,
                             String tagName,
                             XmlSerializer serializer)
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
     * Method writeCRemoteAuthentication.
     * 
     * @param cRemoteAuthentication
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication,
                                            String tagName,
                                            XmlSerializer serializer)
        throws java.io.IOException
    {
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
     * Method writeCRemoteConnectionSettings.
     * 
     * @param cRemoteConnectionSettings
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings,
                                                String tagName,
                                                XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // 10000 is the default and is omitted, while 5000 is written as 5000. The retry count
        // below follows the same rule with a default of 3.
        if ( cRemoteConnectionSettings.getConnectionTimeout() != 10000 )
        {
            serializer.startTag( NAMESPACE, "connectionTimeout" ).text(String.valueOf( cRemoteConnectionSettings.getConnectionTimeout())).endTag( NAMESPACE, "connectionTimeout" );
        }
        if ( cRemoteConnectionSettings.getRetrievalRetryCount() != 3 )
        {
            serializer.startTag( NAMESPACE, "retrievalRetryCount" ).text(String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount())).endTag( NAMESPACE, "retrievalRetryCount" );
        }
        // Both null and the empty string are left out, so an empty query string cannot be told
        // apart from a missing one in the output.
        if ( cRemoteConnectionSettings.getQueryString() != null && !cRemoteConnectionSettings.getQueryString().equals( "" ) )
        {
            serializer.startTag( NAMESPACE, "queryString" ).text(cRemoteConnectionSettings.getQueryString()).endTag( NAMESPACE, "queryString" );
        }
        if ( cRemoteConnectionSettings.getUserAgentString() != null && !cRemoteConnectionSettings.getUserAgentString().equals( "Nexus/1.0" ) )
        {
            serializer.startTag( NAMESPACE, "userAgentString" ).text(cRemoteConnectionSettings.getUserAgentString()).endTag( NAMESPACE, "userAgentString" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRemoteHttpProxySettings.
     * 
     * @param cRemoteHttpProxySettings
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings,
                                               String tagName,
                                               XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRemoteHttpProxySettings.getProxyHostname() != null )
        {
            serializer.startTag( NAMESPACE, "proxyHostname" ).text(cRemoteHttpProxySettings.getProxyHostname()).endTag( NAMESPACE, "proxyHostname" );
        }
        // Zero counts as no port set and is omitted, so a port of 0 cannot be stored explicitly.
        if ( cRemoteHttpProxySettings.getProxyPort() != 0 )
        {
            serializer.startTag( NAMESPACE, "proxyPort" ).text(String.valueOf( cRemoteHttpProxySettings.getProxyPort())).endTag( NAMESPACE, "proxyPort" );
        }
        if ( cRemoteHttpProxySettings.getAuthentication() != null )
        {
            // Remote storage uses the same authentication writer under the same element name, so
            // both places share one format.
            writeCRemoteAuthentication( cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRemoteNexusInstance.
     * 
     * @param cRemoteNexusInstance
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance,
                                           String tagName,
                                           XmlSerializer serializer)
        throws java.io.IOException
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
     * Method writeCRemoteStorage.
     * 
     * @param cRemoteStorage
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRemoteStorage(CRemoteStorage cRemoteStorage,
                                     String tagName,
                                     XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // "apacheHttpClient3x" is the default provider and is not written.
        if ( cRemoteStorage.getProvider() != null && !cRemoteStorage.getProvider().equals( "apacheHttpClient3x" ) )
        {
            serializer.startTag( NAMESPACE, "provider" ).text(cRemoteStorage.getProvider()).endTag( NAMESPACE, "provider" );
        }
        if ( cRemoteStorage.getUrl() != null )
        {
            serializer.startTag( NAMESPACE, "url" ).text(cRemoteStorage.getUrl()).endTag( NAMESPACE, "url" );
        }
        if ( cRemoteStorage.getAuthentication() != null )
        {
            writeCRemoteAuthentication( cRemoteStorage.getAuthentication(), "authentication", serializer );
        }
        if ( cRemoteStorage.getConnectionSettings() != null )
        {
            writeCRemoteConnectionSettings( cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer );
        }
        if ( cRemoteStorage.getHttpProxySettings() != null )
        {
            writeCRemoteHttpProxySettings( cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRepository.
     * 
     * @param cRepository
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepository(CRepository cRepository,
                                  String tagName,
                                  XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRepository.getId() != null )
        {
            serializer.startTag( NAMESPACE, "id" ).text(cRepository.getId()).endTag( NAMESPACE, "id" );
        }
        if ( cRepository.getName() != null )
        {
            serializer.startTag( NAMESPACE, "name" ).text(cRepository.getName()).endTag( NAMESPACE, "name" );
        }
        // "inService" is the default status here and in the shadow writer.
        if ( cRepository.getLocalStatus() != null && !cRepository.getLocalStatus().equals( "inService" ) )
        {
            serializer.startTag( NAMESPACE, "localStatus" ).text(cRepository.getLocalStatus()).endTag( NAMESPACE, "localStatus" );
        }
        if ( cRepository.getProxyMode() != null && !cRepository.getProxyMode().equals( "allow" ) )
        {
            serializer.startTag( NAMESPACE, "proxyMode" ).text(cRepository.getProxyMode()).endTag( NAMESPACE, "proxyMode" );
        }
        // "maven2" is the default here and is left out along with null.
        if ( cRepository.getType() != null && !cRepository.getType().equals( "maven2" ) )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cRepository.getType()).endTag( NAMESPACE, "type" );
        }
        // This is written only when true. Browseable and indexable below are the opposite case and
        // are written only when false.
        if ( cRepository.isAllowWrite() )
        {
            serializer.startTag( NAMESPACE, "allowWrite" ).text(String.valueOf( cRepository.isAllowWrite())).endTag( NAMESPACE, "allowWrite" );
        }
        if ( !cRepository.isBrowseable() )
        {
            serializer.startTag( NAMESPACE, "browseable" ).text(String.valueOf( cRepository.isBrowseable())).endTag( NAMESPACE, "browseable" );
        }
        if ( !cRepository.isIndexable() )
        {
            serializer.startTag( NAMESPACE, "indexable" ).text(String.valueOf( cRepository.isIndexable())).endTag( NAMESPACE, "indexable" );
        }
        // 1440 is the default for this field and for both max-age fields below. A value of 1440
        // writes nothing, while 60 writes <notFoundCacheTTL>60</notFoundCacheTTL>.
        if ( cRepository.getNotFoundCacheTTL() != 1440 )
        {
            serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text(String.valueOf( cRepository.getNotFoundCacheTTL())).endTag( NAMESPACE, "notFoundCacheTTL" );
        }
        if ( cRepository.getArtifactMaxAge() != 1440 )
        {
            serializer.startTag( NAMESPACE, "artifactMaxAge" ).text(String.valueOf( cRepository.getArtifactMaxAge())).endTag( NAMESPACE, "artifactMaxAge" );
        }
        if ( cRepository.getMetadataMaxAge() != 1440 )
        {
            serializer.startTag( NAMESPACE, "metadataMaxAge" ).text(String.valueOf( cRepository.getMetadataMaxAge())).endTag( NAMESPACE, "metadataMaxAge" );
        }
        if ( cRepository.isMaintainProxiedRepositoryMetadata() )
        {
            serializer.startTag( NAMESPACE, "maintainProxiedRepositoryMetadata" ).text(String.valueOf( cRepository.isMaintainProxiedRepositoryMetadata())).endTag( NAMESPACE, "maintainProxiedRepositoryMetadata" );
        }
        if ( cRepository.getRepositoryPolicy() != null && !cRepository.getRepositoryPolicy().equals( "release" ) )
        {
            serializer.startTag( NAMESPACE, "repositoryPolicy" ).text(cRepository.getRepositoryPolicy()).endTag( NAMESPACE, "repositoryPolicy" );
        }
        if ( cRepository.getChecksumPolicy() != null && !cRepository.getChecksumPolicy().equals( "warn" ) )
        {
            serializer.startTag( NAMESPACE, "checksumPolicy" ).text(cRepository.getChecksumPolicy()).endTag( NAMESPACE, "checksumPolicy" );
        }
        if ( cRepository.isDownloadRemoteIndexes() )
        {
            serializer.startTag( NAMESPACE, "downloadRemoteIndexes" ).text(String.valueOf( cRepository.isDownloadRemoteIndexes())).endTag( NAMESPACE, "downloadRemoteIndexes" );
        }
        if ( cRepository.getLocalStorage() != null )
        {
            writeCLocalStorage( cRepository.getLocalStorage(), "localStorage", serializer );
        }
        if ( cRepository.getRemoteStorage() != null )
        {
            writeCRemoteStorage( cRepository.getRemoteStorage(), "remoteStorage", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRepositoryGroup.
     * 
     * @param cRepositoryGroup
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepositoryGroup(CRepositoryGroup cRepositoryGroup,
                                       String tagName,
                                       XmlSerializer serializer)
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
        if ( cRepositoryGroup.getRepositories() != null && cRepositoryGroup.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            java.util.Iterator iter = cRepositoryGroup.getRepositories().iterator();
            while ( iter.hasNext() )
            {
                String repository = (String) iter.next();
                serializer.startTag( NAMESPACE, "repository" ).text(repository).endTag( NAMESPACE, "repository" );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRepositoryGrouping.
     * 
     * @param cRepositoryGrouping
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping,
                                          String tagName,
                                          XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // Path mappings are written before repository groups, and this order is the document order
        // a reader sees.
        if ( cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "pathMappings" );
            java.util.Iterator iter = cRepositoryGrouping.getPathMappings().iterator();
            while ( iter.hasNext() )
            {
                CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
                writeCGroupsSettingPathMappingItem( o, "pathMapping", serializer );
            }
            serializer.endTag( NAMESPACE, "pathMappings" );
        }
        if ( cRepositoryGrouping.getRepositoryGroups() != null && cRepositoryGrouping.getRepositoryGroups().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryGroups" );
            java.util.Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator();
            while ( iter.hasNext() )
            {
                CRepositoryGroup o = (CRepositoryGroup) iter.next();
                writeCRepositoryGroup( o, "repositoryGroup", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryGroups" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRepositoryShadow.
     * 
     * @param cRepositoryShadow
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepositoryShadow(CRepositoryShadow cRepositoryShadow,
                                        String tagName,
                                        XmlSerializer serializer)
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
        if ( cRepositoryShadow.getLocalStatus() != null && !cRepositoryShadow.getLocalStatus().equals( "inService" ) )
        {
            serializer.startTag( NAMESPACE, "localStatus" ).text(cRepositoryShadow.getLocalStatus()).endTag( NAMESPACE, "localStatus" );
        }
        if ( cRepositoryShadow.getShadowOf() != null )
        {
            serializer.startTag( NAMESPACE, "shadowOf" ).text(cRepositoryShadow.getShadowOf()).endTag( NAMESPACE, "shadowOf" );
        }
        // The default type for a shadow is "maven1", unlike "maven2" for a plain repository. So a
        // shadow of type maven2 is written, while a repository of type maven2 is not.
        if ( cRepositoryShadow.getType() != null && !cRepositoryShadow.getType().equals( "maven1" ) )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cRepositoryShadow.getType()).endTag( NAMESPACE, "type" );
        }
        if ( cRepositoryShadow.isSyncAtStartup() )
        {
            serializer.startTag( NAMESPACE, "syncAtStartup" ).text(String.valueOf( cRepositoryShadow.isSyncAtStartup())).endTag( NAMESPACE, "syncAtStartup" );
        }
        if ( cRepositoryShadow.getArtifactVersionConstraints() != null && cRepositoryShadow.getArtifactVersionConstraints().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "artifactVersionConstraints" );
            java.util.Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator();
            while ( iter.hasNext() )
            {
                CRepositoryShadowArtifactVersionConstraint o = (CRepositoryShadowArtifactVersionConstraint) iter.next();
                // Each constraint may lack any of groupId, artifactId and version, since null
                // fields are skipped one by one.
                writeCRepositoryShadowArtifactVersionConstraint( o, "artifactVersionConstraint", serializer );
            }
            serializer.endTag( NAMESPACE, "artifactVersionConstraints" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRepositoryShadowArtifactVersionConstraint.
     * 
     * @param cRepositoryShadowArtifactVersionConstraint
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepositoryShadowArtifactVersionConstraint(CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint,
                                                                 String tagName,
                                                                 XmlSerializer serializer)
        throws java.io.IOException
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
     * Method writeCRepositoryTarget.
     * 
     * @param cRepositoryTarget
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRepositoryTarget(CRepositoryTarget cRepositoryTarget,
                                        String tagName,
                                        XmlSerializer serializer)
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
        if ( cRepositoryTarget.getPatterns() != null && cRepositoryTarget.getPatterns().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "patterns" );
            java.util.Iterator iter = cRepositoryTarget.getPatterns().iterator();
            while ( iter.hasNext() )
            {
                String pattern = (String) iter.next();
                serializer.startTag( NAMESPACE, "pattern" ).text(pattern).endTag( NAMESPACE, "pattern" );
            }
            serializer.endTag( NAMESPACE, "patterns" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRestApiSettings.
     * 
     * @param cRestApiSettings
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRestApiSettings(CRestApiSettings cRestApiSettings,
                                       String tagName,
                                       XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cRestApiSettings.getBaseUrl() != null )
        {
            serializer.startTag( NAMESPACE, "baseUrl" ).text(cRestApiSettings.getBaseUrl()).endTag( NAMESPACE, "baseUrl" );
        }
        // "*" is the default and is omitted along with null.
        if ( cRestApiSettings.getAccessAllowedFrom() != null && !cRestApiSettings.getAccessAllowedFrom().equals( "*" ) )
        {
            serializer.startTag( NAMESPACE, "accessAllowedFrom" ).text(cRestApiSettings.getAccessAllowedFrom()).endTag( NAMESPACE, "accessAllowedFrom" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCRouting.
     * 
     * @param cRouting
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCRouting(CRouting cRouting,
                               String tagName,
                               XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // This is written only when false, so its default is true. The TTL below uses the same
        // 1440 default as a repository.
        if ( !cRouting.isFollowLinks() )
        {
            serializer.startTag( NAMESPACE, "followLinks" ).text(String.valueOf( cRouting.isFollowLinks())).endTag( NAMESPACE, "followLinks" );
        }
        if ( cRouting.getNotFoundCacheTTL() != 1440 )
        {
            serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text(String.valueOf( cRouting.getNotFoundCacheTTL())).endTag( NAMESPACE, "notFoundCacheTTL" );
        }
        if ( cRouting.getGroups() != null )
        {
            writeCGroupsSetting( cRouting.getGroups(), "groups", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCScheduleConfig.
     * 
     * @param cScheduleConfig
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCScheduleConfig(CScheduleConfig cScheduleConfig,
                                      String tagName,
                                      XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cScheduleConfig.getType() != null )
        {
            serializer.startTag( NAMESPACE, "type" ).text(cScheduleConfig.getType()).endTag( NAMESPACE, "type" );
        }
        if ( cScheduleConfig.getStartDate() != null )
        {
            // Dates are written as milliseconds since the epoch from getTime(), not as formatted
            // text. A start one second after the epoch is written as 1000, so a reader must parse
            // these values as a long.
            serializer.startTag( NAMESPACE, "startDate" ).text(String.valueOf(cScheduleConfig.getStartDate().getTime())).endTag( NAMESPACE, "startDate" );
        }
        if ( cScheduleConfig.getEndDate() != null )
        {
            serializer.startTag( NAMESPACE, "endDate" ).text(String.valueOf(cScheduleConfig.getEndDate().getTime())).endTag( NAMESPACE, "endDate" );
        }
        if ( cScheduleConfig.getDaysOfWeek() != null && cScheduleConfig.getDaysOfWeek().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "daysOfWeek" );
            java.util.Iterator iter = cScheduleConfig.getDaysOfWeek().iterator();
            while ( iter.hasNext() )
            {
                String daysOfWeek = (String) iter.next();
                // Each entry reuses the wrapper's own element name, so the output nests daysOfWeek
                // elements inside a daysOfWeek element. A reader has to tell the list from its
                // entries by depth, not by name.
                serializer.startTag( NAMESPACE, "daysOfWeek" ).text(daysOfWeek).endTag( NAMESPACE, "daysOfWeek" );
            }
            serializer.endTag( NAMESPACE, "daysOfWeek" );
        }
        if ( cScheduleConfig.getDaysOfMonth() != null && cScheduleConfig.getDaysOfMonth().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "daysOfMonth" );
            java.util.Iterator iter = cScheduleConfig.getDaysOfMonth().iterator();
            while ( iter.hasNext() )
            {
                String daysOfMonth = (String) iter.next();
                // This is the same nesting as daysOfWeek: the entries are daysOfMonth elements
                // inside a daysOfMonth element.
                serializer.startTag( NAMESPACE, "daysOfMonth" ).text(daysOfMonth).endTag( NAMESPACE, "daysOfMonth" );
            }
            serializer.endTag( NAMESPACE, "daysOfMonth" );
        }
        if ( cScheduleConfig.getCronCommand() != null )
        {
            serializer.startTag( NAMESPACE, "cronCommand" ).text(cScheduleConfig.getCronCommand()).endTag( NAMESPACE, "cronCommand" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCScheduledTask.
     * 
     * @param cScheduledTask
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCScheduledTask(CScheduledTask cScheduledTask,
                                     String tagName,
                                     XmlSerializer serializer)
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
        // This is written only when true, so a disabled task has no enabled element.
        if ( cScheduledTask.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text(String.valueOf( cScheduledTask.isEnabled())).endTag( NAMESPACE, "enabled" );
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
            // This uses the same millisecond form as the schedule dates, and nextRun below does
            // too.
            serializer.startTag( NAMESPACE, "lastRun" ).text(String.valueOf(cScheduledTask.getLastRun().getTime())).endTag( NAMESPACE, "lastRun" );
        }
        if ( cScheduledTask.getNextRun() != null )
        {
            serializer.startTag( NAMESPACE, "nextRun" ).text(String.valueOf(cScheduledTask.getNextRun().getTime())).endTag( NAMESPACE, "nextRun" );
        }
        if ( cScheduledTask.getSchedule() != null )
        {
            writeCScheduleConfig( cScheduledTask.getSchedule(), "schedule", serializer );
        }
        if ( cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "properties" );
            java.util.Iterator iter = cScheduledTask.getProperties().iterator();
            while ( iter.hasNext() )
            {
                CProps o = (CProps) iter.next();
                // Each property becomes a property element with an optional key and value. A null
                // key or value is simply skipped, so a property can be written with neither.
                writeCProps( o, "property", serializer );
            }
            serializer.endTag( NAMESPACE, "properties" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCSecurity.
     * 
     * @param cSecurity
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCSecurity(CSecurity cSecurity,
                                String tagName,
                                XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        // Both flags here are written only when true, so absence means false.
        if ( cSecurity.isEnabled() )
        {
            serializer.startTag( NAMESPACE, "enabled" ).text(String.valueOf( cSecurity.isEnabled())).endTag( NAMESPACE, "enabled" );
        }
        if ( cSecurity.isAnonymousAccessEnabled() )
        {
            serializer.startTag( NAMESPACE, "anonymousAccessEnabled" ).text(String.valueOf( cSecurity.isAnonymousAccessEnabled())).endTag( NAMESPACE, "anonymousAccessEnabled" );
        }
        // Null and "anonymous" both produce no element, and the password below follows the same
        // rule.
        if ( cSecurity.getAnonymousUsername() != null && !cSecurity.getAnonymousUsername().equals( "anonymous" ) )
        {
            serializer.startTag( NAMESPACE, "anonymousUsername" ).text(cSecurity.getAnonymousUsername()).endTag( NAMESPACE, "anonymousUsername" );
        }
        if ( cSecurity.getAnonymousPassword() != null && !cSecurity.getAnonymousPassword().equals( "anonymous" ) )
        {
            serializer.startTag( NAMESPACE, "anonymousPassword" ).text(cSecurity.getAnonymousPassword()).endTag( NAMESPACE, "anonymousPassword" );
        }
        if ( cSecurity.getRealms() != null && cSecurity.getRealms().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "realms" );
            java.util.Iterator iter = cSecurity.getRealms().iterator();
            while ( iter.hasNext() )
            {
                String realm = (String) iter.next();
                serializer.startTag( NAMESPACE, "realm" ).text(realm).endTag( NAMESPACE, "realm" );
            }
            serializer.endTag( NAMESPACE, "realms" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeCSmtpConfiguration.
     * 
     * @param cSmtpConfiguration
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration,
                                         String tagName,
                                         XmlSerializer serializer)
        throws java.io.IOException
    {
        serializer.startTag( NAMESPACE, tagName );
        if ( cSmtpConfiguration.getHost() != null )
        {
            serializer.startTag( NAMESPACE, "host" ).text(cSmtpConfiguration.getHost()).endTag( NAMESPACE, "host" );
        }
        // -1 marks an unset port and produces no element. Any other value, including 0, is
        // written.
        if ( cSmtpConfiguration.getPort() != -1 )
        {
            serializer.startTag( NAMESPACE, "port" ).text(String.valueOf( cSmtpConfiguration.getPort())).endTag( NAMESPACE, "port" );
        }
        // SSL, TLS and debug mode are each written only when true.
        if ( cSmtpConfiguration.isSslEnabled() )
        {
            serializer.startTag( NAMESPACE, "sslEnabled" ).text(String.valueOf( cSmtpConfiguration.isSslEnabled())).endTag( NAMESPACE, "sslEnabled" );
        }
        if ( cSmtpConfiguration.isTlsEnabled() )
        {
            serializer.startTag( NAMESPACE, "tlsEnabled" ).text(String.valueOf( cSmtpConfiguration.isTlsEnabled())).endTag( NAMESPACE, "tlsEnabled" );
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
            serializer.startTag( NAMESPACE, "debugMode" ).text(String.valueOf( cSmtpConfiguration.isDebugMode())).endTag( NAMESPACE, "debugMode" );
        }
        // This is left out when null or equal to the built-in default address.
        if ( cSmtpConfiguration.getSystemEmailAddress() != null && !cSmtpConfiguration.getSystemEmailAddress().equals( "system@mail.example" ) )
        {
            serializer.startTag( NAMESPACE, "systemEmailAddress" ).text(cSmtpConfiguration.getSystemEmailAddress()).endTag( NAMESPACE, "systemEmailAddress" );
        }
        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeConfiguration.
     * 
     * @param configuration
     * @param tagName
     * @param serializer
     * @throws java.io.IOException
     */
    private void writeConfiguration(Configuration configuration,
                                    String tagName,
                                    XmlSerializer serializer)
        throws java.io.IOException
    {
        // Sections are written in this fixed order. A single-valued section is left out when null,
        // and a list section when null or empty.
        serializer.startTag( NAMESPACE, tagName );
        if ( configuration.getVersion() != null )
        {
            serializer.startTag( NAMESPACE, "version" ).text(configuration.getVersion()).endTag( NAMESPACE, "version" );
        }
        if ( configuration.getSecurity() != null )
        {
            writeCSecurity( configuration.getSecurity(), "security", serializer );
        }
        if ( configuration.getGlobalConnectionSettings() != null )
        {
            // The global settings use the same writer as the per-repository connectionSettings,
            // only under another element name. Both therefore share defaults such as the 10000
            // timeout.
            writeCRemoteConnectionSettings( configuration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer );
        }
        if ( configuration.getGlobalHttpProxySettings() != null )
        {
            writeCRemoteHttpProxySettings( configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer );
        }
        if ( configuration.getRestApi() != null )
        {
            writeCRestApiSettings( configuration.getRestApi(), "restApi", serializer );
        }
        if ( configuration.getHttpProxy() != null )
        {
            writeCHttpProxySettings( configuration.getHttpProxy(), "httpProxy", serializer );
        }
        if ( configuration.getRouting() != null )
        {
            writeCRouting( configuration.getRouting(), "routing", serializer );
        }
        if ( configuration.getRepositories() != null && configuration.getRepositories().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositories" );
            java.util.Iterator iter = configuration.getRepositories().iterator();
            while ( iter.hasNext() )
            {
                CRepository o = (CRepository) iter.next();
                writeCRepository( o, "repository", serializer );
            }
            serializer.endTag( NAMESPACE, "repositories" );
        }
        if ( configuration.getRepositoryShadows() != null && configuration.getRepositoryShadows().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryShadows" );
            java.util.Iterator iter = configuration.getRepositoryShadows().iterator();
            while ( iter.hasNext() )
            {
                CRepositoryShadow o = (CRepositoryShadow) iter.next();
                writeCRepositoryShadow( o, "repositoryShadow", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryShadows" );
        }
        // The grouping element is written whenever the object exists, even when both of its lists
        // are empty.
        if ( configuration.getRepositoryGrouping() != null )
        {
            writeCRepositoryGrouping( configuration.getRepositoryGrouping(), "repositoryGrouping", serializer );
        }
        if ( configuration.getRemoteNexusInstances() != null && configuration.getRemoteNexusInstances().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "remoteNexusInstances" );
            java.util.Iterator iter = configuration.getRemoteNexusInstances().iterator();
            while ( iter.hasNext() )
            {
                CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
                writeCRemoteNexusInstance( o, "remoteNexusInstance", serializer );
            }
            serializer.endTag( NAMESPACE, "remoteNexusInstances" );
        }
        if ( configuration.getRepositoryTargets() != null && configuration.getRepositoryTargets().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "repositoryTargets" );
            java.util.Iterator iter = configuration.getRepositoryTargets().iterator();
            while ( iter.hasNext() )
            {
                CRepositoryTarget o = (CRepositoryTarget) iter.next();
                writeCRepositoryTarget( o, "repositoryTarget", serializer );
            }
            serializer.endTag( NAMESPACE, "repositoryTargets" );
        }
        if ( configuration.getTasks() != null && configuration.getTasks().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "tasks" );
            java.util.Iterator iter = configuration.getTasks().iterator();
            while ( iter.hasNext() )
            {
                CScheduledTask o = (CScheduledTask) iter.next();
                writeCScheduledTask( o, "task", serializer );
            }
            serializer.endTag( NAMESPACE, "tasks" );
        }
        if ( configuration.getSmtpConfiguration() != null )
        {
            writeCSmtpConfiguration( configuration.getSmtpConfiguration(), "smtpConfiguration", serializer );
        }
        serializer.endTag( NAMESPACE, tagName );
    }


}
