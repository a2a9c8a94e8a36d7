/*
 * Turns an in-memory Configuration object tree into an indented XML document through the XmlPull
 * XmlSerializer API. Each public write method sets up a new MXSerializer on a character writer or
 * a byte stream and opens the document. It then hands off to writeConfiguration, which walks the
 * tree from the top down and calls one private writer per model type. Each writer takes the
 * object, the element name to use and the shared serializer. It opens its element, writes a child
 * only for a non-null value or a value that differs from a built-in default, recurses into nested
 * objects, wraps lists in a plural container element and closes its element. The serializer is the
 * only state passed between calls, so the order of calls fixes the order of elements in the
 * output.
 */
package org.sonatype.nexus.configuration.model.v1_0_4.io.xpp3;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_4.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_4.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_4.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_4.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_4.CProps;
import org.sonatype.nexus.configuration.model.v1_0_4.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_4.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_4.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_4.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_4.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_4.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v1_0_4.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_4.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_4.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v1_0_4.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_4.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_4.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_4.Configuration;

/**
 * Holds no state beyond the constant below, and each public write builds its own serializer, so
 * one instance can be used for any number of writes.
 */
public class NexusConfigurationXpp3Writer
{
  /**
   * Passed as the namespace argument of every startTag and endTag, so each element is identified
   * by its local name alone.
   */
  private static final String NAMESPACE = null;

  /**
   * Method write 
   * 
   * @param  writer a writer
   * @param  configuration a configuration
   */
  public void write( Writer writer, Configuration configuration )
      throws java.io.IOException
  {
    // A new serializer is made for each call because it tracks the stack of open elements for one
    // document only.
    XmlSerializer serializer = new MXSerializer();
    // These two XmlPull properties make the serializer start each element on its own line and
    // indent nested elements by two spaces per level.
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
    // A Writer already holds characters, so the encoding passed to startDocument below only labels
    // the XML declaration, and the Writer's own encoding decides the bytes.
    serializer.setOutput( writer );
    // Writes the XML declaration with the model's encoding; the null second argument leaves the
    // standalone attribute out of the declaration.
    serializer.startDocument( configuration.getModelEncoding(), null );
    // The root element is always named nexusConfiguration, and all other content is nested inside
    // it by writeConfiguration.
    writeConfiguration( configuration, "nexusConfiguration", serializer );
    // Closes any elements still open and flushes the serializer's buffered output to the writer.
    serializer.endDocument();
  }

  /**
   * Method write 
   * 
   * @param  out a out
   * @param  configuration a configuration
   */
  public void write( OutputStream out, Configuration configuration )
      throws java.io.IOException
  {
    // Uses the same setup as the Writer variant, except that here the serializer itself turns
    // characters into bytes.
    XmlSerializer serializer = new MXSerializer();
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
    serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
    // Unlike the Writer variant, the encoding is also given to setOutput, so the bytes written to
    // the stream use the same encoding that startDocument declares.
    serializer.setOutput( out, configuration.getModelEncoding() );
    serializer.startDocument( configuration.getModelEncoding(), null );
    writeConfiguration( configuration, "nexusConfiguration", serializer );
    serializer.endDocument();
  }

  /**
   * Method writeCGroupsSetting 
   * 
   * @param  cGroupsSetting a cGroupsSetting
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCGroupsSetting( CGroupsSetting cGroupsSetting, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // Both flags default to true, so each one is written only when it is false; settings with both
    // flags true produce an empty element named by tagName.
    if ( cGroupsSetting.isStopItemSearchOnFirstFoundFile() != true )
    {
      // String.valueOf turns the boolean into the text true or false; given the check above, the
      // text written here is always false.
      serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" ).text( String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile() ) ).endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
    }
    if ( cGroupsSetting.isMergeMetadata() != true )
    {
      serializer.startTag( NAMESPACE, "mergeMetadata" ).text( String.valueOf( cGroupsSetting.isMergeMetadata() ) ).endTag( NAMESPACE, "mergeMetadata" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCGroupsSettingPathMappingItem 
   * 
   * @param  cGroupsSettingPathMappingItem a cGroupsSettingPathMappingItem
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCGroupsSettingPathMappingItem( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    // Each scalar is written only when it is non-null; an item with all fields null and no
    // repositories becomes just an empty element.
    serializer.startTag( NAMESPACE, tagName );
    if ( cGroupsSettingPathMappingItem.getId() != null )
    {
      serializer.startTag( NAMESPACE, "id" ).text( cGroupsSettingPathMappingItem.getId() ).endTag( NAMESPACE, "id" );
    }

    if ( cGroupsSettingPathMappingItem.getGroupId() != null )
    {
      serializer.startTag( NAMESPACE, "groupId" ).text( cGroupsSettingPathMappingItem.getGroupId() ).endTag( NAMESPACE, "groupId" );
    }

    if ( cGroupsSettingPathMappingItem.getRoutePattern() != null )
    {
      serializer.startTag( NAMESPACE, "routePattern" ).text( cGroupsSettingPathMappingItem.getRoutePattern() ).endTag( NAMESPACE, "routePattern" );
    }

    if ( cGroupsSettingPathMappingItem.getRouteType() != null )
    {
      serializer.startTag( NAMESPACE, "routeType" ).text( cGroupsSettingPathMappingItem.getRouteType() ).endTag( NAMESPACE, "routeType" );
    }

    // The repositories wrapper is left out when the list is null or empty, so a missing list and
    // an empty list give the same XML.
    if ( ( cGroupsSettingPathMappingItem.getRepositories() != null ) && ( cGroupsSettingPathMappingItem.getRepositories().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositories" );
      for ( Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext(); )
      {
        // Entries are cast to String, so the list must hold only strings; any other element type
        // throws ClassCastException here, partway through the document.
        String repository = (String) iter.next();

        // Each entry becomes one repository element, in the list's iteration order.
        serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag( NAMESPACE, "repository" );
      }
      serializer.endTag( NAMESPACE, "repositories" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCHttpProxySettings 
   * 
   * @param  cHttpProxySettings a cHttpProxySettings
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCHttpProxySettings( CHttpProxySettings cHttpProxySettings, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // enabled defaults to false, so it is written only when it is true.
    if ( cHttpProxySettings.isEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cHttpProxySettings.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
    }
    // port is written only when it differs from 8082: a port of 8081 gives a port element holding
    // 8081, and 8082 gives no element.
    if ( cHttpProxySettings.getPort() != 8082 )
    {
      serializer.startTag( NAMESPACE, "port" ).text( String.valueOf( cHttpProxySettings.getPort() ) ).endTag( NAMESPACE, "port" );
    }
    // A defaulted string needs two checks. A null value skips the element, and so does the default
    // strict, so only a non-null policy other than strict is written.
    if ( ( cHttpProxySettings.getProxyPolicy() != null ) && ! ( cHttpProxySettings.getProxyPolicy().equals( "strict" ) ) )
    {
      serializer.startTag( NAMESPACE, "proxyPolicy" ).text( cHttpProxySettings.getProxyPolicy() ).endTag( NAMESPACE, "proxyPolicy" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCLocalStorage 
   * 
   * @param  cLocalStorage a cLocalStorage
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCLocalStorage( CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // provider is written only when it is non-null and not file; url has no default and is written
    // whenever it is non-null.
    if ( ( cLocalStorage.getProvider() != null ) && ! ( cLocalStorage.getProvider().equals( "file" ) ) )
    {
      serializer.startTag( NAMESPACE, "provider" ).text( cLocalStorage.getProvider() ).endTag( NAMESPACE, "provider" );
    }
    if ( cLocalStorage.getUrl() != null )
    {
      serializer.startTag( NAMESPACE, "url" ).text( cLocalStorage.getUrl() ).endTag( NAMESPACE, "url" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCProps 
   * 
   * @param  cProps a cProps
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCProps( CProps cProps, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    // Writes one key/value pair; writeCScheduledTask calls it for each entry in a task's
    // properties list, with the element name property.
    serializer.startTag( NAMESPACE, tagName );
    if ( cProps.getKey() != null )
    {
      serializer.startTag( NAMESPACE, "key" ).text( cProps.getKey() ).endTag( NAMESPACE, "key" );
    }
    if ( cProps.getValue() != null )
    {
      serializer.startTag( NAMESPACE, "value" ).text( cProps.getValue() ).endTag( NAMESPACE, "value" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRemoteAuthentication 
   * 
   * @param  cRemoteAuthentication a cRemoteAuthentication
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRemoteAuthentication( CRemoteAuthentication cRemoteAuthentication, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // Each of the six credential fields is written on its own when it is non-null, in this fixed
    // order; both remote storage and HTTP proxy settings call this writer with the element name
    // authentication.
    if ( cRemoteAuthentication.getUsername() != null )
    {
      serializer.startTag( NAMESPACE, "username" ).text( cRemoteAuthentication.getUsername() ).endTag( NAMESPACE, "username" );
    }
    if ( cRemoteAuthentication.getPassword() != null )
    {
      serializer.startTag( NAMESPACE, "password" ).text( cRemoteAuthentication.getPassword() ).endTag( NAMESPACE, "password" );
    }
    if ( cRemoteAuthentication.getNtlmHost() != null )
    {
      serializer.startTag( NAMESPACE, "ntlmHost" ).text( cRemoteAuthentication.getNtlmHost() ).endTag( NAMESPACE, "ntlmHost" );
    }
    if ( cRemoteAuthentication.getNtlmDomain() != null )
    {
      serializer.startTag( NAMESPACE, "ntlmDomain" ).text( cRemoteAuthentication.getNtlmDomain() ).endTag( NAMESPACE, "ntlmDomain" );
    }
    if ( cRemoteAuthentication.getPrivateKey() != null )
    {
      serializer.startTag( NAMESPACE, "privateKey" ).text( cRemoteAuthentication.getPrivateKey() ).endTag( NAMESPACE, "privateKey" );
    }
    if ( cRemoteAuthentication.getPassphrase() != null )
    {
      serializer.startTag( NAMESPACE, "passphrase" ).text( cRemoteAuthentication.getPassphrase() ).endTag( NAMESPACE, "passphrase" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRemoteConnectionSettings 
   * 
   * @param  cRemoteConnectionSettings a cRemoteConnectionSettings
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRemoteConnectionSettings( CRemoteConnectionSettings cRemoteConnectionSettings, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // connectionTimeout is left out at 10000 and retrievalRetryCount at 3; any other int,
    // including 0 or a negative value, is written in decimal.
    if ( cRemoteConnectionSettings.getConnectionTimeout() != 10000 )
    {
      serializer.startTag( NAMESPACE, "connectionTimeout" ).text( String.valueOf( cRemoteConnectionSettings.getConnectionTimeout() ) ).endTag( NAMESPACE, "connectionTimeout" );
    }
    if ( cRemoteConnectionSettings.getRetrievalRetryCount() != 3 )
    {
      serializer.startTag( NAMESPACE, "retrievalRetryCount" ).text( String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount() ) ).endTag( NAMESPACE, "retrievalRetryCount" );
    }
    // An empty query string counts as the default and is left out, as null is; userAgentString is
    // likewise left out when it equals its built-in default text.
    if ( ( cRemoteConnectionSettings.getQueryString() != null ) && ! ( cRemoteConnectionSettings.getQueryString().equals( "" ) ) )
    {
      serializer.startTag( NAMESPACE, "queryString" ).text( cRemoteConnectionSettings.getQueryString() ).endTag( NAMESPACE, "queryString" );
    }
    if ( ( cRemoteConnectionSettings.getUserAgentString() != null ) && ! ( cRemoteConnectionSettings.getUserAgentString().equals( "Nexus/1.0" ) ) )
    {
      serializer.startTag( NAMESPACE, "userAgentString" ).text( cRemoteConnectionSettings.getUserAgentString() ).endTag( NAMESPACE, "userAgentString" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRemoteHttpProxySettings 
   * 
   * @param  cRemoteHttpProxySettings a cRemoteHttpProxySettings
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRemoteHttpProxySettings( CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cRemoteHttpProxySettings.getProxyHostname() != null )
    {
      serializer.startTag( NAMESPACE, "proxyHostname" ).text( cRemoteHttpProxySettings.getProxyHostname() ).endTag( NAMESPACE, "proxyHostname" );
    }
    // proxyPort is written unless it is 0, so in the output a port of 0 looks the same as no port.
    if ( cRemoteHttpProxySettings.getProxyPort() != 0 )
    {
      serializer.startTag( NAMESPACE, "proxyPort" ).text( String.valueOf( cRemoteHttpProxySettings.getProxyPort() ) ).endTag( NAMESPACE, "proxyPort" );
    }
    // Nesting authentication here puts an authentication element inside the proxy-settings
    // element, using the same writer as remote storage.
    if ( cRemoteHttpProxySettings.getAuthentication() != null )
    {
      writeCRemoteAuthentication( cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRemoteNexusInstance 
   * 
   * @param  cRemoteNexusInstance a cRemoteNexusInstance
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cRemoteNexusInstance.getAlias() != null )
    {
      serializer.startTag( NAMESPACE, "alias" ).text( cRemoteNexusInstance.getAlias() ).endTag( NAMESPACE, "alias" );
    }
    if ( cRemoteNexusInstance.getInstanceUrl() != null )
    {
      serializer.startTag( NAMESPACE, "instanceUrl" ).text( cRemoteNexusInstance.getInstanceUrl() ).endTag( NAMESPACE, "instanceUrl" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRemoteStorage 
   * 
   * @param  cRemoteStorage a cRemoteStorage
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRemoteStorage( CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // provider is left out when it equals the default provider name; url, which has no default, is
    // written whenever it is non-null.
    if ( ( cRemoteStorage.getProvider() != null ) && ! ( cRemoteStorage.getProvider().equals( "apacheHttpClient3x" ) ) )
    {
      serializer.startTag( NAMESPACE, "provider" ).text( cRemoteStorage.getProvider() ).endTag( NAMESPACE, "provider" );
    }
    if ( cRemoteStorage.getUrl() != null )
    {
      serializer.startTag( NAMESPACE, "url" ).text( cRemoteStorage.getUrl() ).endTag( NAMESPACE, "url" );
    }
    // The three nested sections follow in a fixed order: authentication, then connectionSettings,
    // then httpProxySettings. Each is written only when it is non-null.
    if ( cRemoteStorage.getAuthentication() != null )
    {
      writeCRemoteAuthentication( cRemoteStorage.getAuthentication(), "authentication", serializer );
    }
    if ( cRemoteStorage.getConnectionSettings() != null )
    {
      // Per-repository connection settings use the same writer and the same defaults as the global
      // connection settings, under the element name connectionSettings.
      writeCRemoteConnectionSettings( cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer );
    }
    if ( cRemoteStorage.getHttpProxySettings() != null )
    {
      writeCRemoteHttpProxySettings( cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRepository 
   * 
   * @param  cRepository a cRepository
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepository( CRepository cRepository, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    // Repositories have the most defaulted fields: each string is compared with its default, each
    // boolean is written only on its non-default side, and each int only when it differs from
    // 1440.
    serializer.startTag( NAMESPACE, tagName );
    if ( cRepository.getId() != null )
    {
      serializer.startTag( NAMESPACE, "id" ).text( cRepository.getId() ).endTag( NAMESPACE, "id" );
    }
    if ( cRepository.getName() != null )
    {
      serializer.startTag( NAMESPACE, "name" ).text( cRepository.getName() ).endTag( NAMESPACE, "name" );
    }
    // A localStatus of inService, a proxyMode of allow or a type of maven2 leaves no element,
    // while any other non-null value is written as it is.
    if ( ( cRepository.getLocalStatus() != null ) && ! ( cRepository.getLocalStatus().equals( "inService" ) ) )
    {
      serializer.startTag( NAMESPACE, "localStatus" ).text( cRepository.getLocalStatus() ).endTag( NAMESPACE, "localStatus" );
    }
    if ( ( cRepository.getProxyMode() != null ) && ! ( cRepository.getProxyMode().equals( "allow" ) ) )
    {
      serializer.startTag( NAMESPACE, "proxyMode" ).text( cRepository.getProxyMode() ).endTag( NAMESPACE, "proxyMode" );
    }
    if ( ( cRepository.getType() != null ) && ! ( cRepository.getType().equals( "maven2" ) ) )
    {
      serializer.startTag( NAMESPACE, "type" ).text( cRepository.getType() ).endTag( NAMESPACE, "type" );
    }
    // allowWrite, maintainProxiedRepositoryMetadata and downloadRemoteIndexes default to false and
    // are written only as true; browseable and indexable default to true and are written only as
    // false.
    if ( cRepository.isAllowWrite() != false )
    {
      serializer.startTag( NAMESPACE, "allowWrite" ).text( String.valueOf( cRepository.isAllowWrite() ) ).endTag( NAMESPACE, "allowWrite" );
    }
    if ( cRepository.isBrowseable() != true )
    {
      serializer.startTag( NAMESPACE, "browseable" ).text( String.valueOf( cRepository.isBrowseable() ) ).endTag( NAMESPACE, "browseable" );
    }
    if ( cRepository.isIndexable() != true )
    {
      serializer.startTag( NAMESPACE, "indexable" ).text( String.valueOf( cRepository.isIndexable() ) ).endTag( NAMESPACE, "indexable" );
    }
    // The three 1440 checks are independent: a repository with notFoundCacheTTL 60 and the other
    // two at 1440 gives a single notFoundCacheTTL element holding 60.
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
    if ( cRepository.isMaintainProxiedRepositoryMetadata() != false )
    {
      serializer.startTag( NAMESPACE, "maintainProxiedRepositoryMetadata" ).text( String.valueOf( cRepository.isMaintainProxiedRepositoryMetadata() ) ).endTag( NAMESPACE, "maintainProxiedRepositoryMetadata" );
    }
    // repositoryPolicy is left out at release and checksumPolicy at warn; any other non-null value
    // is written.
    if ( ( cRepository.getRepositoryPolicy() != null ) && ! ( cRepository.getRepositoryPolicy().equals( "release" ) ) )
    {
      serializer.startTag( NAMESPACE, "repositoryPolicy" ).text( cRepository.getRepositoryPolicy() ).endTag( NAMESPACE, "repositoryPolicy" );
    }
    if ( ( cRepository.getChecksumPolicy() != null ) && ! ( cRepository.getChecksumPolicy().equals( "warn" ) ) )
    {
      serializer.startTag( NAMESPACE, "checksumPolicy" ).text( cRepository.getChecksumPolicy() ).endTag( NAMESPACE, "checksumPolicy" );
    }
    if ( cRepository.isDownloadRemoteIndexes() != false )
    {
      serializer.startTag( NAMESPACE, "downloadRemoteIndexes" ).text( String.valueOf( cRepository.isDownloadRemoteIndexes() ) ).endTag( NAMESPACE, "downloadRemoteIndexes" );
    }
    // The storage sections come last and are written by their own writers as nested elements; a
    // repository without local or remote storage simply has no such child.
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
   * Method writeCRepositoryGroup 
   * 
   * @param  cRepositoryGroup a cRepositoryGroup
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepositoryGroup( CRepositoryGroup cRepositoryGroup, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // A group has no defaulted fields: groupId and name are written when they are non-null, and
    // the member repository ids are written in list order.
    if ( cRepositoryGroup.getGroupId() != null )
    {
      serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryGroup.getGroupId() ).endTag( NAMESPACE, "groupId" );
    }
    if ( cRepositoryGroup.getName() != null )
    {
      serializer.startTag( NAMESPACE, "name" ).text( cRepositoryGroup.getName() ).endTag( NAMESPACE, "name" );
    }
    if ( ( cRepositoryGroup.getRepositories() != null ) && ( cRepositoryGroup.getRepositories().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositories" );
      for ( Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext(); )
      {
        String repository = (String) iter.next();

        serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag( NAMESPACE, "repository" );
      }
      serializer.endTag( NAMESPACE, "repositories" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRepositoryGrouping 
   * 
   * @param  cRepositoryGrouping a cRepositoryGrouping
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepositoryGrouping( CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // Path mappings are written before repository groups. Each list gets its own wrapper and is
    // left out entirely when it is null or empty.
    if ( ( cRepositoryGrouping.getPathMappings() != null ) && ( cRepositoryGrouping.getPathMappings().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "pathMappings" );
      for ( Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext(); )
      {
        CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
        // Each item is written as a pathMapping element; the cast means the list must hold only
        // CGroupsSettingPathMappingItem objects.
        writeCGroupsSettingPathMappingItem( o, "pathMapping", serializer );
      }
      serializer.endTag( NAMESPACE, "pathMappings" );
    }
    if ( ( cRepositoryGrouping.getRepositoryGroups() != null ) && ( cRepositoryGrouping.getRepositoryGroups().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositoryGroups" );
      for ( Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext(); )
      {
        CRepositoryGroup o = (CRepositoryGroup) iter.next();
        // Each group is written as a repositoryGroup element inside the repositoryGroups wrapper.
        writeCRepositoryGroup( o, "repositoryGroup", serializer );
      }
      serializer.endTag( NAMESPACE, "repositoryGroups" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRepositoryShadow 
   * 
   * @param  cRepositoryShadow a cRepositoryShadow
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepositoryShadow( CRepositoryShadow cRepositoryShadow, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cRepositoryShadow.getId() != null )
    {
      serializer.startTag( NAMESPACE, "id" ).text( cRepositoryShadow.getId() ).endTag( NAMESPACE, "id" );
    }
    if ( cRepositoryShadow.getName() != null )
    {
      serializer.startTag( NAMESPACE, "name" ).text( cRepositoryShadow.getName() ).endTag( NAMESPACE, "name" );
    }
    // Shadows share the inService default with repositories, but here the type default is maven1
    // instead of maven2, so a shadow of type maven2 is written out.
    if ( ( cRepositoryShadow.getLocalStatus() != null ) && ! ( cRepositoryShadow.getLocalStatus().equals( "inService" ) ) )
    {
      serializer.startTag( NAMESPACE, "localStatus" ).text( cRepositoryShadow.getLocalStatus() ).endTag( NAMESPACE, "localStatus" );
    }
    if ( cRepositoryShadow.getShadowOf() != null )
    {
      serializer.startTag( NAMESPACE, "shadowOf" ).text( cRepositoryShadow.getShadowOf() ).endTag( NAMESPACE, "shadowOf" );
    }
    if ( ( cRepositoryShadow.getType() != null ) && ! ( cRepositoryShadow.getType().equals( "maven1" ) ) )
    {
      serializer.startTag( NAMESPACE, "type" ).text( cRepositoryShadow.getType() ).endTag( NAMESPACE, "type" );
    }
    // syncAtStartup defaults to false and is written only when it is true.
    if ( cRepositoryShadow.isSyncAtStartup() != false )
    {
      serializer.startTag( NAMESPACE, "syncAtStartup" ).text( String.valueOf( cRepositoryShadow.isSyncAtStartup() ) ).endTag( NAMESPACE, "syncAtStartup" );
    }
    // Each version constraint becomes an artifactVersionConstraint element inside the
    // artifactVersionConstraints wrapper, in iteration order; a null or empty list writes no
    // wrapper.
    if ( ( cRepositoryShadow.getArtifactVersionConstraints() != null ) && ( cRepositoryShadow.getArtifactVersionConstraints().size() > 0 ) )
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
   * Method writeCRepositoryShadowArtifactVersionConstraint 
   * 
   * @param  cRepositoryShadowArtifactVersionConstraint a cRepositoryShadowArtifactVersionConstraint
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepositoryShadowArtifactVersionConstraint( CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    // groupId, artifactId and version are each optional; a null one is left out rather than
    // written as an empty element.
    serializer.startTag( NAMESPACE, tagName );
    if ( cRepositoryShadowArtifactVersionConstraint.getGroupId() != null )
    {
      serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryShadowArtifactVersionConstraint.getGroupId() ).endTag( NAMESPACE, "groupId" );
    }
    if ( cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null )
    {
      serializer.startTag( NAMESPACE, "artifactId" ).text( cRepositoryShadowArtifactVersionConstraint.getArtifactId() ).endTag( NAMESPACE, "artifactId" );
    }
    if ( cRepositoryShadowArtifactVersionConstraint.getVersion() != null )
    {
      serializer.startTag( NAMESPACE, "version" ).text( cRepositoryShadowArtifactVersionConstraint.getVersion() ).endTag( NAMESPACE, "version" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRepositoryTarget 
   * 
   * @param  cRepositoryTarget a cRepositoryTarget
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRepositoryTarget( CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // id, name and contentClass have no defaults and are written whenever they are non-null.
    if ( cRepositoryTarget.getId() != null )
    {
      serializer.startTag( NAMESPACE, "id" ).text( cRepositoryTarget.getId() ).endTag( NAMESPACE, "id" );
    }
    if ( cRepositoryTarget.getName() != null )
    {
      serializer.startTag( NAMESPACE, "name" ).text( cRepositoryTarget.getName() ).endTag( NAMESPACE, "name" );
    }
    if ( cRepositoryTarget.getContentClass() != null )
    {
      serializer.startTag( NAMESPACE, "contentClass" ).text( cRepositoryTarget.getContentClass() ).endTag( NAMESPACE, "contentClass" );
    }
    // Each pattern becomes one pattern element, in list order; a null or empty list writes no
    // patterns wrapper.
    if ( ( cRepositoryTarget.getPatterns() != null ) && ( cRepositoryTarget.getPatterns().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "patterns" );
      for ( Iterator iter = cRepositoryTarget.getPatterns().iterator(); iter.hasNext(); )
      {
        String pattern = (String) iter.next();

        serializer.startTag( NAMESPACE, "pattern" ).text( pattern ).endTag( NAMESPACE, "pattern" );
      }
      serializer.endTag( NAMESPACE, "patterns" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRestApiSettings 
   * 
   * @param  cRestApiSettings a cRestApiSettings
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRestApiSettings( CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // baseUrl is written whenever it is non-null; accessAllowedFrom is written only when it is
    // non-null and is not the single-asterisk default.
    if ( cRestApiSettings.getBaseUrl() != null )
    {
      serializer.startTag( NAMESPACE, "baseUrl" ).text( cRestApiSettings.getBaseUrl() ).endTag( NAMESPACE, "baseUrl" );
    }
    if ( ( cRestApiSettings.getAccessAllowedFrom() != null ) && ! ( cRestApiSettings.getAccessAllowedFrom().equals( "*" ) ) )
    {
      serializer.startTag( NAMESPACE, "accessAllowedFrom" ).text( cRestApiSettings.getAccessAllowedFrom() ).endTag( NAMESPACE, "accessAllowedFrom" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCRouting 
   * 
   * @param  cRouting a cRouting
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCRouting( CRouting cRouting, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // followLinks defaults to true, so it is written only as false; notFoundCacheTTL is left out
    // at 1440, the same default that repositories use.
    if ( cRouting.isFollowLinks() != true )
    {
      serializer.startTag( NAMESPACE, "followLinks" ).text( String.valueOf( cRouting.isFollowLinks() ) ).endTag( NAMESPACE, "followLinks" );
    }
    if ( cRouting.getNotFoundCacheTTL() != 1440 )
    {
      serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text( String.valueOf( cRouting.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
    }
    // The nested group settings come after the scalar fields, as a groups element written by
    // writeCGroupsSetting.
    if ( cRouting.getGroups() != null )
    {
      writeCGroupsSetting( cRouting.getGroups(), "groups", serializer );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCScheduleConfig 
   * 
   * @param  cScheduleConfig a cScheduleConfig
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCScheduleConfig( CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cScheduleConfig.getType() != null )
    {
      serializer.startTag( NAMESPACE, "type" ).text( cScheduleConfig.getType() ).endTag( NAMESPACE, "type" );
    }
    if ( cScheduleConfig.getStartDate() != null )
    {
      // Dates are written as epoch milliseconds from Date.getTime, not as formatted text: a date
      // 1500 ms after the epoch is written as 1500.
      serializer.startTag( NAMESPACE, "startDate" ).text( String.valueOf( cScheduleConfig.getStartDate().getTime() ) ).endTag( NAMESPACE, "startDate" );
    }
    if ( cScheduleConfig.getEndDate() != null )
    {
      serializer.startTag( NAMESPACE, "endDate" ).text( String.valueOf( cScheduleConfig.getEndDate().getTime() ) ).endTag( NAMESPACE, "endDate" );
    }
    if ( ( cScheduleConfig.getDaysOfWeek() != null ) && ( cScheduleConfig.getDaysOfWeek().size() > 0 ) )
    {
      // Each day value is wrapped in an element with the same name as the list wrapper, so
      // daysOfWeek elements are nested inside a daysOfWeek element; daysOfMonth below has the same
      // shape.
      serializer.startTag( NAMESPACE, "daysOfWeek" );
      for ( Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext(); )
      {
        String daysOfWeek = (String) iter.next();

        serializer.startTag( NAMESPACE, "daysOfWeek" ).text( daysOfWeek ).endTag( NAMESPACE, "daysOfWeek" );
      }
      serializer.endTag( NAMESPACE, "daysOfWeek" );
    }
    if ( ( cScheduleConfig.getDaysOfMonth() != null ) && ( cScheduleConfig.getDaysOfMonth().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "daysOfMonth" );
      for ( Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext(); )
      {
        String daysOfMonth = (String) iter.next();

        serializer.startTag( NAMESPACE, "daysOfMonth" ).text( daysOfMonth ).endTag( NAMESPACE, "daysOfMonth" );
      }
      serializer.endTag( NAMESPACE, "daysOfMonth" );
    }
    // cronCommand has no default and is written last whenever it is non-null.
    if ( cScheduleConfig.getCronCommand() != null )
    {
      serializer.startTag( NAMESPACE, "cronCommand" ).text( cScheduleConfig.getCronCommand() ).endTag( NAMESPACE, "cronCommand" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCScheduledTask 
   * 
   * @param  cScheduledTask a cScheduledTask
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCScheduledTask( CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cScheduledTask.getId() != null )
    {
      serializer.startTag( NAMESPACE, "id" ).text( cScheduledTask.getId() ).endTag( NAMESPACE, "id" );
    }
    if ( cScheduledTask.getName() != null )
    {
      serializer.startTag( NAMESPACE, "name" ).text( cScheduledTask.getName() ).endTag( NAMESPACE, "name" );
    }
    // enabled is written only as true; id, name, type and status are optional strings with no
    // defaults.
    if ( cScheduledTask.isEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cScheduledTask.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
    }
    if ( cScheduledTask.getType() != null )
    {
      serializer.startTag( NAMESPACE, "type" ).text( cScheduledTask.getType() ).endTag( NAMESPACE, "type" );
    }
    if ( cScheduledTask.getStatus() != null )
    {
      serializer.startTag( NAMESPACE, "status" ).text( cScheduledTask.getStatus() ).endTag( NAMESPACE, "status" );
    }
    if ( cScheduledTask.getLastRun() != null )
    {
      // lastRun and nextRun use the same epoch-millisecond form as the schedule dates, so a null
      // date is left out instead of written as 0.
      serializer.startTag( NAMESPACE, "lastRun" ).text( String.valueOf( cScheduledTask.getLastRun().getTime() ) ).endTag( NAMESPACE, "lastRun" );
    }
    if ( cScheduledTask.getNextRun() != null )
    {
      serializer.startTag( NAMESPACE, "nextRun" ).text( String.valueOf( cScheduledTask.getNextRun().getTime() ) ).endTag( NAMESPACE, "nextRun" );
    }
    // The schedule is nested as a schedule element before the properties list, written by
    // writeCScheduleConfig.
    if ( cScheduledTask.getSchedule() != null )
    {
      writeCScheduleConfig( cScheduledTask.getSchedule(), "schedule", serializer );
    }
    // Each task property is written as a property element inside a properties wrapper, through
    // writeCProps.
    if ( ( cScheduledTask.getProperties() != null ) && ( cScheduledTask.getProperties().size() > 0 ) )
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
   * Method writeCSecurity 
   * 
   * @param  cSecurity a cSecurity
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCSecurity( CSecurity cSecurity, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    // Both flags default to false and are written only when they are true.
    if ( cSecurity.isEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cSecurity.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
    }
    if ( cSecurity.isAnonymousAccessEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "anonymousAccessEnabled" ).text( String.valueOf( cSecurity.isAnonymousAccessEnabled() ) ).endTag( NAMESPACE, "anonymousAccessEnabled" );
    }
    // The anonymous username and password are each left out when they are null or equal to their
    // default text, so changing either default also changes which values reach the XML.
    if ( ( cSecurity.getAnonymousUsername() != null ) && ! ( cSecurity.getAnonymousUsername().equals( "anonymous" ) ) )
    {
      serializer.startTag( NAMESPACE, "anonymousUsername" ).text( cSecurity.getAnonymousUsername() ).endTag( NAMESPACE, "anonymousUsername" );
    }
    if ( ( cSecurity.getAnonymousPassword() != null ) && ! ( cSecurity.getAnonymousPassword().equals( "anonymous" ) ) )
    {
      serializer.startTag( NAMESPACE, "anonymousPassword" ).text( cSecurity.getAnonymousPassword() ).endTag( NAMESPACE, "anonymousPassword" );
    }
    // Each realm name becomes one realm element, in list order; a null or empty list writes no
    // realms element.
    if ( ( cSecurity.getRealms() != null ) && ( cSecurity.getRealms().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "realms" );
      for ( Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext(); )
      {
        String realm = (String) iter.next();

        serializer.startTag( NAMESPACE, "realm" ).text( realm ).endTag( NAMESPACE, "realm" );
      }
      serializer.endTag( NAMESPACE, "realms" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeCSmtpConfiguration 
   * 
   * @param  cSmtpConfiguration a cSmtpConfiguration
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeCSmtpConfiguration( CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    serializer.startTag( NAMESPACE, tagName );
    if ( cSmtpConfiguration.getHost() != null )
    {
      serializer.startTag( NAMESPACE, "host" ).text( cSmtpConfiguration.getHost() ).endTag( NAMESPACE, "host" );
    }
    // port uses -1 as its unset value: 25 is written and -1 is not. sslEnabled, tlsEnabled and
    // debugMode below are written only when they are true.
    if ( cSmtpConfiguration.getPort() != -1 )
    {
      serializer.startTag( NAMESPACE, "port" ).text( String.valueOf( cSmtpConfiguration.getPort() ) ).endTag( NAMESPACE, "port" );
    }
    if ( cSmtpConfiguration.isSslEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "sslEnabled" ).text( String.valueOf( cSmtpConfiguration.isSslEnabled() ) ).endTag( NAMESPACE, "sslEnabled" );
    }
    if ( cSmtpConfiguration.isTlsEnabled() != false )
    {
      serializer.startTag( NAMESPACE, "tlsEnabled" ).text( String.valueOf( cSmtpConfiguration.isTlsEnabled() ) ).endTag( NAMESPACE, "tlsEnabled" );
    }
    if ( cSmtpConfiguration.getUsername() != null )
    {
      serializer.startTag( NAMESPACE, "username" ).text( cSmtpConfiguration.getUsername() ).endTag( NAMESPACE, "username" );
    }
    if ( cSmtpConfiguration.getPassword() != null )
    {
      serializer.startTag( NAMESPACE, "password" ).text( cSmtpConfiguration.getPassword() ).endTag( NAMESPACE, "password" );
    }
    if ( cSmtpConfiguration.isDebugMode() != false )
    {
      serializer.startTag( NAMESPACE, "debugMode" ).text( String.valueOf( cSmtpConfiguration.isDebugMode() ) ).endTag( NAMESPACE, "debugMode" );
    }
    // The system email address is left out when it is null or equal to its built-in default.
    if ( ( cSmtpConfiguration.getSystemEmailAddress() != null ) && ! ( cSmtpConfiguration.getSystemEmailAddress().equals( "system-mailer@mail.example" ) ) )
    {
      serializer.startTag( NAMESPACE, "systemEmailAddress" ).text( cSmtpConfiguration.getSystemEmailAddress() ).endTag( NAMESPACE, "systemEmailAddress" );
    }

    serializer.endTag( NAMESPACE, tagName );
  }

  /**
   * Method writeConfiguration 
   * 
   * @param  configuration a configuration
   * @param  tagName a tagName
   * @param  serializer a serializer
   */
  private void writeConfiguration( Configuration configuration, String tagName, XmlSerializer serializer )
      throws java.io.IOException
  {
    // The order of this sequence fixes the order of children: version, the two directories, the
    // single-object settings sections, the repository lists and grouping, remote instances,
    // targets, tasks and finally SMTP.
    serializer.startTag( NAMESPACE, tagName );
    if ( configuration.getVersion() != null )
    {
      serializer.startTag( NAMESPACE, "version" ).text( configuration.getVersion() ).endTag( NAMESPACE, "version" );
    }
    // Each directory path is left out when it equals its default path string, so only a changed
    // location is written.
    if ( ( configuration.getWorkingDirectory() != null ) && ! ( configuration.getWorkingDirectory().equals( "${basedir}/nexus-work" ) ) )
    {
      serializer.startTag( NAMESPACE, "workingDirectory" ).text( configuration.getWorkingDirectory() ).endTag( NAMESPACE, "workingDirectory" );
    }
    if ( ( configuration.getApplicationLogDirectory() != null ) && ! ( configuration.getApplicationLogDirectory().equals( "${basedir}/logs" ) ) )
    {
      serializer.startTag( NAMESPACE, "applicationLogDirectory" ).text( configuration.getApplicationLogDirectory() ).endTag( NAMESPACE, "applicationLogDirectory" );
    }
    // Each single-object section is written only when it is non-null, through the writer for its
    // type and under its own element name.
    if ( configuration.getSecurity() != null )
    {
      writeCSecurity( configuration.getSecurity(), "security", serializer );
    }
    if ( configuration.getGlobalConnectionSettings() != null )
    {
      // Global connection and proxy settings use the same writers as the per-repository remote
      // storage sections, so the same defaults apply to both places.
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
    // Each list below has the same shape: it is skipped when null or empty; otherwise a plural
    // wrapper is opened, each item is written under the singular name through its type's writer,
    // and the wrapper is closed.
    if ( ( configuration.getRepositories() != null ) && ( configuration.getRepositories().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositories" );
      for ( Iterator iter = configuration.getRepositories().iterator(); iter.hasNext(); )
      {
        CRepository o = (CRepository) iter.next();
        writeCRepository( o, "repository", serializer );
      }
      serializer.endTag( NAMESPACE, "repositories" );
    }
    if ( ( configuration.getRepositoryShadows() != null ) && ( configuration.getRepositoryShadows().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositoryShadows" );
      for ( Iterator iter = configuration.getRepositoryShadows().iterator(); iter.hasNext(); )
      {
        CRepositoryShadow o = (CRepositoryShadow) iter.next();
        writeCRepositoryShadow( o, "repositoryShadow", serializer );
      }
      serializer.endTag( NAMESPACE, "repositoryShadows" );
    }
    // repositoryGrouping is a single nested object, not a list, so it has no wrapper of its own;
    // its two lists are wrapped inside it.
    if ( configuration.getRepositoryGrouping() != null )
    {
      writeCRepositoryGrouping( configuration.getRepositoryGrouping(), "repositoryGrouping", serializer );
    }
    if ( ( configuration.getRemoteNexusInstances() != null ) && ( configuration.getRemoteNexusInstances().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "remoteNexusInstances" );
      for ( Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext(); )
      {
        CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
        writeCRemoteNexusInstance( o, "remoteNexusInstance", serializer );
      }
      serializer.endTag( NAMESPACE, "remoteNexusInstances" );
    }
    if ( ( configuration.getRepositoryTargets() != null ) && ( configuration.getRepositoryTargets().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "repositoryTargets" );
      for ( Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext(); )
      {
        CRepositoryTarget o = (CRepositoryTarget) iter.next();
        writeCRepositoryTarget( o, "repositoryTarget", serializer );
      }
      serializer.endTag( NAMESPACE, "repositoryTargets" );
    }
    if ( ( configuration.getTasks() != null ) && ( configuration.getTasks().size() > 0 ) )
    {
      serializer.startTag( NAMESPACE, "tasks" );
      for ( Iterator iter = configuration.getTasks().iterator(); iter.hasNext(); )
      {
        CScheduledTask o = (CScheduledTask) iter.next();
        // Each task is written as a task element, with its schedule and properties nested inside
        // it.
        writeCScheduledTask( o, "task", serializer );
      }
      serializer.endTag( NAMESPACE, "tasks" );
    }
    if ( configuration.getSmtpConfiguration() != null )
    {
      // SMTP settings are the last child of the root element.
      writeCSmtpConfiguration( configuration.getSmtpConfiguration(), "smtpConfiguration", serializer );
    }

    // Closes the root element opened at the top of this method; the calling write method then ends
    // the document.
    serializer.endTag( NAMESPACE, tagName );
  }
  
}
