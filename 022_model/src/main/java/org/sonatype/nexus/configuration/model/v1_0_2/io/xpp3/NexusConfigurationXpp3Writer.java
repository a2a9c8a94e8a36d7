/*
 * Turns a Configuration model into an XML document through an XmlPull serializer, writing a
 * "nexusConfiguration" root element. Both public write methods set up the serializer and then hand
 * it to writeConfiguration, which walks the model depth-first and calls one private method per
 * nested type, all sharing the same serializer. Each private method opens an element named by the
 * caller's tag name, writes its children in a fixed order, then closes it. Scalar values that
 * equal a built-in literal, null references and empty lists produce no element at all.
 */
package org.sonatype.nexus.configuration.model.v1_0_2.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_2.CAuthSource;
import org.sonatype.nexus.configuration.model.v1_0_2.CAuthzSource;
import org.sonatype.nexus.configuration.model.v1_0_2.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_2.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_2.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_2.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_2.CProps;
import org.sonatype.nexus.configuration.model.v1_0_2.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_2.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_2.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_2.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_2.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_2.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_2.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_2.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_2.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_2.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_2.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_2.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_2.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_2.Configuration;

//----------------------------------/
//- NexusConfigurationXpp3Writer  -/
//----------------------------------/

/**
 * Class NexusConfigurationXpp3Writer.
 * 
 */
public class NexusConfigurationXpp3Writer {


	/**
	 * Every element is started and ended with this null namespace, which the XmlPull serializer
	 * treats as no namespace, so all tags are written unqualified and the document has no
	 * namespace declarations.
	 */
	private static final String NAMESPACE = null;

	//--------------------------/
	//- Public Method Summary  -/
	//--------------------------/

	/**
	 * Method write.
	 * 
	 * @param writer
	 * @param generatedConfiguration
	 * @throws java.io.IOException
	 */
	public void write(Writer writer, Configuration generatedConfiguration) throws java.io.IOException {
		// A new serializer is built on every call, so no output state is kept between documents
		// and one writer instance can be reused for several writes in sequence.
		XmlSerializer serializer = new MXSerializer();
		// Two-space indentation and a "\n" line separator make the output pretty-printed the same
		// way on every platform, whatever the JVM's own line separator is.
		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
		// With a Writer target the characters go straight to it, so the bytes on disk depend on
		// the Writer's own charset; the model encoding below only appears in the XML declaration.
		serializer.setOutput( writer );
		// The model's encoding becomes the encoding attribute of the XML declaration, and the null
		// standalone flag leaves the standalone attribute out. A null Configuration fails here
		// with a NullPointerException before anything is written.
		serializer.startDocument( generatedConfiguration.getModelEncoding(), null );
		// The root element name is fixed here rather than taken from the model, so both public
		// overloads produce the same root.
		this.writeConfiguration(generatedConfiguration, "nexusConfiguration", serializer);
		// endDocument closes any still-open tags and flushes the serializer's output; without it,
		// buffered text may never reach the Writer.
		serializer.endDocument();
	}

	/**
	 * Method write.
	 * 
	 * @param stream
	 * @param generatedConfiguration
	 * @throws java.io.IOException
	 */
	public void write(OutputStream stream, Configuration generatedConfiguration) throws java.io.IOException {
		XmlSerializer serializer = new MXSerializer();
		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
		// Unlike the Writer overload, the stream overload passes the model encoding to setOutput,
		// so the serializer itself encodes characters to bytes in the same charset it declares.
		serializer.setOutput( stream, generatedConfiguration.getModelEncoding() );
		serializer.startDocument( generatedConfiguration.getModelEncoding(), null );
		this.writeConfiguration(generatedConfiguration, "nexusConfiguration", serializer);
		serializer.endDocument();
	}

	/**
	 * Method writeCAuthSource.
	 * 
	 * @param cAuthSourceList
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCAuthSource(CAuthSource cAuthSourceList, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		// The element is always opened and closed, even when every child is skipped, so an auth
		// source with all defaults still comes out as an empty element under the caller's tag.
		serializer.startTag( NAMESPACE, _tagName );
		// The type is left out when it is null or exactly "properties", so the output holds only a
		// type that differs from that literal; the check is case-sensitive, so "Properties" is
		// still written.
		if( cAuthSourceList.getType() != null 
				&& !cAuthSourceList.getType ().equals("properties") ) {
			serializer.startTag( NAMESPACE, "type" ).text( cAuthSourceList.getType() ).endTag( NAMESPACE, "type" );
		}
		// The "properties" wrapper is written only for a non-null, non-empty list; an empty list
		// produces no wrapper, the same result as a null list.
		if( cAuthSourceList.getProperties()!=null && cAuthSourceList.getProperties().size() > 0 ) {
			serializer.startTag( NAMESPACE, "properties" );
			{
				for( Iterator iter = cAuthSourceList.getProperties().iterator(); iter.hasNext(); ) {
					// The list is raw, so an element that is not a CProps fails here with a
					// ClassCastException after the wrapper tag has already been opened, leaving
					// partial output.
					CProps o = (CProps) iter.next();
					this.writeCProps(o, "property", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "properties" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCAuthzSource.
	 * 
	 * @param cAuthzSourceList
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCAuthzSource(CAuthzSource cAuthzSourceList, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Authorization sources have no default literals, so id and type are written whenever they
		// are non-null, in contrast to the "properties" default used for authentication sources.
		if( cAuthzSourceList.getId() != null ) {
			serializer.startTag( NAMESPACE, "id" ).text( cAuthzSourceList.getId() ).endTag( NAMESPACE, "id" );
		}
		if( cAuthzSourceList.getType() != null ) {
			serializer.startTag( NAMESPACE, "type" ).text( cAuthzSourceList.getType() ).endTag( NAMESPACE, "type" );
		}
		if( cAuthzSourceList.getProperties()!=null && cAuthzSourceList.getProperties().size() > 0 ) {
			serializer.startTag( NAMESPACE, "properties" );
			{
				// Each entry becomes one "property" element through writeCProps, in list iteration
				// order.
				for( Iterator iter = cAuthzSourceList.getProperties().iterator(); iter.hasNext(); ) {
					CProps o = (CProps) iter.next();
					this.writeCProps(o, "property", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "properties" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCGroupsSetting.
	 * 
	 * @param cGroupsSetting
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCGroupsSetting(CGroupsSetting cGroupsSetting, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Both group flags are written only when false, so a setting with both flags true becomes
		// an empty element; for example, mergeMetadata false yields a single mergeMetadata child
		// with text "false".
		if( ! cGroupsSetting.isStopItemSearchOnFirstFoundFile ()   ) {
			serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" ).text( String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile() ) ).endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
		}
		if( ! cGroupsSetting.isMergeMetadata () ) {
			serializer.startTag( NAMESPACE, "mergeMetadata" ).text( String.valueOf( cGroupsSetting.isMergeMetadata() ) ).endTag( NAMESPACE, "mergeMetadata" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCGroupsSettingPathMappingItem.
	 * 
	 * @param cGroupsSettingPathMappingItem
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCGroupsSettingPathMappingItem(CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// A path mapping writes id, routePattern and routeType whenever non-null, with no default
		// suppression, and then its repository list.
		if( cGroupsSettingPathMappingItem.getId() != null ) {
			serializer.startTag( NAMESPACE, "id" ).text( cGroupsSettingPathMappingItem.getId() ).endTag( NAMESPACE, "id" );
		}
		if( cGroupsSettingPathMappingItem.getRoutePattern() != null ) {
			serializer.startTag( NAMESPACE, "routePattern" ).text( cGroupsSettingPathMappingItem.getRoutePattern() ).endTag( NAMESPACE, "routePattern" );
		}
		if( cGroupsSettingPathMappingItem.getRouteType() != null ) {
			serializer.startTag( NAMESPACE, "routeType" ).text( cGroupsSettingPathMappingItem.getRouteType() ).endTag( NAMESPACE, "routeType" );
		}
		if( cGroupsSettingPathMappingItem.getRepositories()!=null && cGroupsSettingPathMappingItem.getRepositories().size() > 0 ) {
			serializer.startTag( NAMESPACE, "repositories" );
			{
				// Repository references are plain strings, each written as the text of its own
				// "repository" element inside the "repositories" wrapper, keeping list order.
				for( Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext(); ) {
					String o = (String) iter.next();
					serializer.startTag( NAMESPACE, "repository" ).text( o ).endTag( NAMESPACE, "repository" );
				}
			}
			serializer.endTag( NAMESPACE, "repositories" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCHttpProxySettings.
	 * 
	 * @param cHttpProxySettings
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// The enabled flag is written only when true, so a disabled proxy carries no enabled
		// element.
		if( cHttpProxySettings.isEnabled () ) {
			serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cHttpProxySettings.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
		}
		// The port is omitted when it equals 8082; for example, a port of 8083 produces a port
		// element with text "8083", while 8082 produces nothing.
		if( cHttpProxySettings.getPort () != 8082 ) {
			serializer.startTag( NAMESPACE, "port" ).text( String.valueOf( cHttpProxySettings.getPort() ) ).endTag( NAMESPACE, "port" );
		}
		// proxyPolicy is written only when it is non-null and not exactly "strict".
		if( cHttpProxySettings.getProxyPolicy() != null 
				&& !cHttpProxySettings.getProxyPolicy ().equals("strict") ) {
			serializer.startTag( NAMESPACE, "proxyPolicy" ).text( cHttpProxySettings.getProxyPolicy() ).endTag( NAMESPACE, "proxyPolicy" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCLocalStorage.
	 * 
	 * @param cLocalStorage
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCLocalStorage(CLocalStorage cLocalStorage, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// The provider is left out when it is null or equals "file"; the url has no default and is
		// written whenever non-null.
		if( cLocalStorage.getProvider() != null 
				&& !cLocalStorage.getProvider ().equals("file") ) {
			serializer.startTag( NAMESPACE, "provider" ).text( cLocalStorage.getProvider() ).endTag( NAMESPACE, "provider" );
		}
		if( cLocalStorage.getUrl() != null ) {
			serializer.startTag( NAMESPACE, "url" ).text( cLocalStorage.getUrl() ).endTag( NAMESPACE, "url" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCProps.
	 * 
	 * @param cProps
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCProps(CProps cProps, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Key and value are written independently, so a property with a null value still yields an
		// element containing only its key.
		if( cProps.getKey() != null ) {
			serializer.startTag( NAMESPACE, "key" ).text( cProps.getKey() ).endTag( NAMESPACE, "key" );
		}
		if( cProps.getValue() != null ) {
			serializer.startTag( NAMESPACE, "value" ).text( cProps.getValue() ).endTag( NAMESPACE, "value" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRemoteAuthentication.
	 * 
	 * @param cRemoteAuthentication
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// All six credential fields are written as plain element text whenever non-null, in this
		// fixed order, with no default values to suppress.
		if( cRemoteAuthentication.getUsername() != null ) {
			serializer.startTag( NAMESPACE, "username" ).text( cRemoteAuthentication.getUsername() ).endTag( NAMESPACE, "username" );
		}
		if( cRemoteAuthentication.getPassword() != null ) {
			serializer.startTag( NAMESPACE, "password" ).text( cRemoteAuthentication.getPassword() ).endTag( NAMESPACE, "password" );
		}
		if( cRemoteAuthentication.getNtlmHost() != null ) {
			serializer.startTag( NAMESPACE, "ntlmHost" ).text( cRemoteAuthentication.getNtlmHost() ).endTag( NAMESPACE, "ntlmHost" );
		}
		if( cRemoteAuthentication.getNtlmDomain() != null ) {
			serializer.startTag( NAMESPACE, "ntlmDomain" ).text( cRemoteAuthentication.getNtlmDomain() ).endTag( NAMESPACE, "ntlmDomain" );
		}
		if( cRemoteAuthentication.getPrivateKey() != null ) {
			serializer.startTag( NAMESPACE, "privateKey" ).text( cRemoteAuthentication.getPrivateKey() ).endTag( NAMESPACE, "privateKey" );
		}
		if( cRemoteAuthentication.getPassphrase() != null ) {
			serializer.startTag( NAMESPACE, "passphrase" ).text( cRemoteAuthentication.getPassphrase() ).endTag( NAMESPACE, "passphrase" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRemoteConnectionSettings.
	 * 
	 * @param cRemoteConnectionSettings
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Numeric settings are compared with fixed literals: connectionTimeout is omitted at 10000
		// and retrievalRetryCount at 3. For example, a timeout of 30000 with a retry count of 3
		// yields only a connectionTimeout element with text "30000".
		if( cRemoteConnectionSettings.getConnectionTimeout () != 10000 ) {
			serializer.startTag( NAMESPACE, "connectionTimeout" ).text( String.valueOf( cRemoteConnectionSettings.getConnectionTimeout() ) ).endTag( NAMESPACE, "connectionTimeout" );
		}
		if( cRemoteConnectionSettings.getRetrievalRetryCount () != 3 ) {
			serializer.startTag( NAMESPACE, "retrievalRetryCount" ).text( String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount() ) ).endTag( NAMESPACE, "retrievalRetryCount" );
		}
		// The query string is written only when it is non-null and not the empty string, so both
		// null and "" produce no element.
		if( cRemoteConnectionSettings.getQueryString () != null 
				&& !cRemoteConnectionSettings.getQueryString ().equals("") ) {
			serializer.startTag( NAMESPACE, "queryString" ).text( cRemoteConnectionSettings.getQueryString() ).endTag( NAMESPACE, "queryString" );
		}
		// The user agent is omitted when it is null or exactly "Nexus/1.0"; any other text, even
		// with different letter case, is written.
		if( cRemoteConnectionSettings.getUserAgentString() != null 
				&& !cRemoteConnectionSettings.getUserAgentString ().equals("Nexus/1.0") ) {
			serializer.startTag( NAMESPACE, "userAgentString" ).text( cRemoteConnectionSettings.getUserAgentString() ).endTag( NAMESPACE, "userAgentString" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRemoteHttpProxySettings.
	 * 
	 * @param cRemoteHttpProxySettings
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		if( cRemoteHttpProxySettings.getProxyHostname() != null ) {
			serializer.startTag( NAMESPACE, "proxyHostname" ).text( cRemoteHttpProxySettings.getProxyHostname() ).endTag( NAMESPACE, "proxyHostname" );
		}
		// A proxy port of 0 is left out, so only a non-zero port appears in the output.
		if( cRemoteHttpProxySettings.getProxyPort () != 0 ) {
			serializer.startTag( NAMESPACE, "proxyPort" ).text( String.valueOf( cRemoteHttpProxySettings.getProxyPort() ) ).endTag( NAMESPACE, "proxyPort" );
		}
		// Nested authentication is delegated to writeCRemoteAuthentication under the
		// "authentication" tag, the same method and tag that remote storage uses.
		if( cRemoteHttpProxySettings.getAuthentication() != null ) {
			this.writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRemoteNexusInstance.
	 * 
	 * @param cRemoteNexusInstance
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		if( cRemoteNexusInstance.getAlias() != null ) {
			serializer.startTag( NAMESPACE, "alias" ).text( cRemoteNexusInstance.getAlias() ).endTag( NAMESPACE, "alias" );
		}
		if( cRemoteNexusInstance.getInstanceUrl() != null ) {
			serializer.startTag( NAMESPACE, "instanceUrl" ).text( cRemoteNexusInstance.getInstanceUrl() ).endTag( NAMESPACE, "instanceUrl" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRemoteStorage.
	 * 
	 * @param cRemoteStorage
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// The provider is suppressed when null or equal to "apacheHttpClient3x"; the url has no
		// default and is written whenever non-null.
		if( cRemoteStorage.getProvider() != null 
				&& !cRemoteStorage.getProvider ().equals("apacheHttpClient3x") ) {
			serializer.startTag( NAMESPACE, "provider" ).text( cRemoteStorage.getProvider() ).endTag( NAMESPACE, "provider" );
		}
		if( cRemoteStorage.getUrl() != null ) {
			serializer.startTag( NAMESPACE, "url" ).text( cRemoteStorage.getUrl() ).endTag( NAMESPACE, "url" );
		}
		// The three nested sections follow the url in the order authentication,
		// connectionSettings, httpProxySettings, each only when non-null; moving these calls
		// changes the element order in the output.
		if( cRemoteStorage.getAuthentication() != null ) {
			this.writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
		}
		if( cRemoteStorage.getConnectionSettings() != null ) {
			this.writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
		}
		if( cRemoteStorage.getHttpProxySettings() != null ) {
			this.writeCRemoteHttpProxySettings(cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer);
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRepository.
	 * 
	 * @param cRepository
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRepository(CRepository cRepository, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// The repository's id and name have no defaults and are written whenever non-null; the
		// string fields after them are each compared with their own literal.
		if( cRepository.getId() != null ) {
			serializer.startTag( NAMESPACE, "id" ).text( cRepository.getId() ).endTag( NAMESPACE, "id" );
		}
		if( cRepository.getName() != null ) {
			serializer.startTag( NAMESPACE, "name" ).text( cRepository.getName() ).endTag( NAMESPACE, "name" );
		}
		// localStatus is omitted at "inService", proxyMode at "allow" and type at "maven2", each
		// only when the value is non-null.
		if( cRepository.getLocalStatus() != null 
				&& !cRepository.getLocalStatus ().equals("inService") ) {
			serializer.startTag( NAMESPACE, "localStatus" ).text( cRepository.getLocalStatus() ).endTag( NAMESPACE, "localStatus" );
		}
		if( cRepository.getProxyMode() != null 
				&& !cRepository.getProxyMode ().equals("allow") ) {
			serializer.startTag( NAMESPACE, "proxyMode" ).text( cRepository.getProxyMode() ).endTag( NAMESPACE, "proxyMode" );
		}
		if( cRepository.getType() != null 
				&& !cRepository.getType ().equals("maven2") ) {
			serializer.startTag( NAMESPACE, "type" ).text( cRepository.getType() ).endTag( NAMESPACE, "type" );
		}
		// allowWrite, maintainProxiedRepositoryMetadata and downloadRemoteIndexes are written only
		// when true, while browseable and indexable below are written only when false.
		if( cRepository.isAllowWrite () ) {
			serializer.startTag( NAMESPACE, "allowWrite" ).text( String.valueOf( cRepository.isAllowWrite() ) ).endTag( NAMESPACE, "allowWrite" );
		}
		if( ! cRepository.isBrowseable () ) {
			serializer.startTag( NAMESPACE, "browseable" ).text( String.valueOf( cRepository.isBrowseable() ) ).endTag( NAMESPACE, "browseable" );
		}
		if( ! cRepository.isIndexable () ) {
			serializer.startTag( NAMESPACE, "indexable" ).text( String.valueOf( cRepository.isIndexable() ) ).endTag( NAMESPACE, "indexable" );
		}
		// notFoundCacheTTL, artifactMaxAge and metadataMaxAge all use 1440 as their omitted value;
		// for example, an artifactMaxAge of 60 yields an artifactMaxAge element with text "60" and
		// the others stay out while they remain 1440.
		if( cRepository.getNotFoundCacheTTL () != 1440 ) {
			serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text( String.valueOf( cRepository.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
		}
		if( cRepository.getArtifactMaxAge () != 1440 ) {
			serializer.startTag( NAMESPACE, "artifactMaxAge" ).text( String.valueOf( cRepository.getArtifactMaxAge() ) ).endTag( NAMESPACE, "artifactMaxAge" );
		}
		if( cRepository.getMetadataMaxAge () != 1440 ) {
			serializer.startTag( NAMESPACE, "metadataMaxAge" ).text( String.valueOf( cRepository.getMetadataMaxAge() ) ).endTag( NAMESPACE, "metadataMaxAge" );
		}
		if( cRepository.isMaintainProxiedRepositoryMetadata () ) {
			serializer.startTag( NAMESPACE, "maintainProxiedRepositoryMetadata" ).text( String.valueOf( cRepository.isMaintainProxiedRepositoryMetadata() ) ).endTag( NAMESPACE, "maintainProxiedRepositoryMetadata" );
		}
		// repositoryPolicy is omitted at "release" and checksumPolicy at "warn"; realmId has no
		// default and is written whenever non-null.
		if( cRepository.getRepositoryPolicy() != null 
				&& !cRepository.getRepositoryPolicy ().equals("release") ) {
			serializer.startTag( NAMESPACE, "repositoryPolicy" ).text( cRepository.getRepositoryPolicy() ).endTag( NAMESPACE, "repositoryPolicy" );
		}
		if( cRepository.getChecksumPolicy() != null 
				&& !cRepository.getChecksumPolicy ().equals("warn") ) {
			serializer.startTag( NAMESPACE, "checksumPolicy" ).text( cRepository.getChecksumPolicy() ).endTag( NAMESPACE, "checksumPolicy" );
		}
		if( cRepository.isDownloadRemoteIndexes () ) {
			serializer.startTag( NAMESPACE, "downloadRemoteIndexes" ).text( String.valueOf( cRepository.isDownloadRemoteIndexes() ) ).endTag( NAMESPACE, "downloadRemoteIndexes" );
		}
		if( cRepository.getRealmId() != null ) {
			serializer.startTag( NAMESPACE, "realmId" ).text( cRepository.getRealmId() ).endTag( NAMESPACE, "realmId" );
		}
		// Local storage is written before remote storage, each only when present, and both come
		// after all scalar fields.
		if( cRepository.getLocalStorage() != null ) {
			this.writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
		}
		if( cRepository.getRemoteStorage() != null ) {
			this.writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRepositoryGroup.
	 * 
	 * @param cRepositoryGroup
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRepositoryGroup(CRepositoryGroup cRepositoryGroup, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// A group writes groupId and name whenever non-null, then its member repository ids as
		// strings, each in its own "repository" element.
		if( cRepositoryGroup.getGroupId() != null ) {
			serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryGroup.getGroupId() ).endTag( NAMESPACE, "groupId" );
		}
		if( cRepositoryGroup.getName() != null ) {
			serializer.startTag( NAMESPACE, "name" ).text( cRepositoryGroup.getName() ).endTag( NAMESPACE, "name" );
		}
		if( cRepositoryGroup.getRepositories()!=null && cRepositoryGroup.getRepositories().size() > 0 ) {
			serializer.startTag( NAMESPACE, "repositories" );
			{
				for( Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext(); ) {
					String o = (String) iter.next();
					serializer.startTag( NAMESPACE, "repository" ).text( o ).endTag( NAMESPACE, "repository" );
				}
			}
			serializer.endTag( NAMESPACE, "repositories" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRepositoryGrouping.
	 * 
	 * @param cRepositoryGrouping
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Path mappings are written before repository groups; each list gets its own wrapper only
		// when non-empty, so a grouping with both lists empty becomes an empty element.
		if( cRepositoryGrouping.getPathMappings()!=null && cRepositoryGrouping.getPathMappings().size() > 0 ) {
			serializer.startTag( NAMESPACE, "pathMappings" );
			{
				for( Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext(); ) {
					CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
					this.writeCGroupsSettingPathMappingItem(o, "pathMapping", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "pathMappings" );
		}
		if( cRepositoryGrouping.getRepositoryGroups()!=null && cRepositoryGrouping.getRepositoryGroups().size() > 0 ) {
			serializer.startTag( NAMESPACE, "repositoryGroups" );
			{
				for( Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext(); ) {
					CRepositoryGroup o = (CRepositoryGroup) iter.next();
					this.writeCRepositoryGroup(o, "repositoryGroup", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "repositoryGroups" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRepositoryShadow.
	 * 
	 * @param cRepositoryShadow
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRepositoryShadow(CRepositoryShadow cRepositoryShadow, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// A shadow repository writes id, name and shadowOf whenever non-null, and omits
		// localStatus when it is "inService".
		if( cRepositoryShadow.getId() != null ) {
			serializer.startTag( NAMESPACE, "id" ).text( cRepositoryShadow.getId() ).endTag( NAMESPACE, "id" );
		}
		if( cRepositoryShadow.getName() != null ) {
			serializer.startTag( NAMESPACE, "name" ).text( cRepositoryShadow.getName() ).endTag( NAMESPACE, "name" );
		}
		if( cRepositoryShadow.getLocalStatus() != null 
				&& !cRepositoryShadow.getLocalStatus ().equals("inService") ) {
			serializer.startTag( NAMESPACE, "localStatus" ).text( cRepositoryShadow.getLocalStatus() ).endTag( NAMESPACE, "localStatus" );
		}
		if( cRepositoryShadow.getShadowOf() != null ) {
			serializer.startTag( NAMESPACE, "shadowOf" ).text( cRepositoryShadow.getShadowOf() ).endTag( NAMESPACE, "shadowOf" );
		}
		// The shadow's type is compared with "maven1", not the "maven2" literal used for
		// repositories, so a maven2 shadow writes its type element.
		if( cRepositoryShadow.getType() != null 
				&& !cRepositoryShadow.getType ().equals("maven1") ) {
			serializer.startTag( NAMESPACE, "type" ).text( cRepositoryShadow.getType() ).endTag( NAMESPACE, "type" );
		}
		// syncAtStartup is written only when true.
		if( cRepositoryShadow.isSyncAtStartup () ) {
			serializer.startTag( NAMESPACE, "syncAtStartup" ).text( String.valueOf( cRepositoryShadow.isSyncAtStartup() ) ).endTag( NAMESPACE, "syncAtStartup" );
		}
		if( cRepositoryShadow.getRealmId() != null ) {
			serializer.startTag( NAMESPACE, "realmId" ).text( cRepositoryShadow.getRealmId() ).endTag( NAMESPACE, "realmId" );
		}
		if( cRepositoryShadow.getArtifactVersionConstraints()!=null && cRepositoryShadow.getArtifactVersionConstraints().size() > 0 ) {
			serializer.startTag( NAMESPACE, "artifactVersionConstraints" );
			{
				// Each version constraint is written through
				// writeCRepositoryShadowArtifactVersionConstraint under the
				// "artifactVersionConstraint" tag, inside a wrapper present only for a non-empty
				// list.
				for( Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator(); iter.hasNext(); ) {
					CRepositoryShadowArtifactVersionConstraint o = (CRepositoryShadowArtifactVersionConstraint) iter.next();
					this.writeCRepositoryShadowArtifactVersionConstraint(o, "artifactVersionConstraint", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "artifactVersionConstraints" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRepositoryShadowArtifactVersionConstraint.
	 * 
	 * @param cRepositoryShadowArtifactVersionConstraint
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRepositoryShadowArtifactVersionConstraint(CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// groupId, artifactId and version are each written whenever non-null, with no defaults.
		if( cRepositoryShadowArtifactVersionConstraint.getGroupId() != null ) {
			serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryShadowArtifactVersionConstraint.getGroupId() ).endTag( NAMESPACE, "groupId" );
		}
		if( cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null ) {
			serializer.startTag( NAMESPACE, "artifactId" ).text( cRepositoryShadowArtifactVersionConstraint.getArtifactId() ).endTag( NAMESPACE, "artifactId" );
		}
		if( cRepositoryShadowArtifactVersionConstraint.getVersion() != null ) {
			serializer.startTag( NAMESPACE, "version" ).text( cRepositoryShadowArtifactVersionConstraint.getVersion() ).endTag( NAMESPACE, "version" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRestApiSettings.
	 * 
	 * @param cRestApiSettings
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// accessAllowedFrom is omitted when null or exactly "*", and authTokenExpiration is
		// omitted when it equals 10080; for example, 1440 yields an authTokenExpiration element
		// with text "1440".
		if( cRestApiSettings.getAccessAllowedFrom() != null 
				&& !cRestApiSettings.getAccessAllowedFrom ().equals("*") ) {
			serializer.startTag( NAMESPACE, "accessAllowedFrom" ).text( cRestApiSettings.getAccessAllowedFrom() ).endTag( NAMESPACE, "accessAllowedFrom" );
		}
		if( cRestApiSettings.getAuthTokenExpiration () != 10080 ) {
			serializer.startTag( NAMESPACE, "authTokenExpiration" ).text( String.valueOf( cRestApiSettings.getAuthTokenExpiration() ) ).endTag( NAMESPACE, "authTokenExpiration" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCRouting.
	 * 
	 * @param cRouting
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCRouting(CRouting cRouting, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// followLinks is written only when false, and notFoundCacheTTL only when it is not 1440,
		// the same literal used for repositories.
		if( ! cRouting.isFollowLinks () ) {
			serializer.startTag( NAMESPACE, "followLinks" ).text( String.valueOf( cRouting.isFollowLinks() ) ).endTag( NAMESPACE, "followLinks" );
		}
		if( cRouting.getNotFoundCacheTTL () != 1440 ) {
			serializer.startTag( NAMESPACE, "notFoundCacheTTL" ).text( String.valueOf( cRouting.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
		}
		// The nested groups setting is written last inside routing, under the "groups" tag, only
		// when non-null.
		if( cRouting.getGroups() != null ) {
			this.writeCGroupsSetting(cRouting.getGroups(), "groups", serializer);
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeCSecurity.
	 * 
	 * @param cSecurity
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeCSecurity(CSecurity cSecurity, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// Both security flags are written only when true, so a model with both false emits neither
		// element.
		if( cSecurity.isEnabled () ) {
			serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cSecurity.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
		}
		if( cSecurity.isAnonymousAccessEnabled () ) {
			serializer.startTag( NAMESPACE, "anonymousAccessEnabled" ).text( String.valueOf( cSecurity.isAnonymousAccessEnabled() ) ).endTag( NAMESPACE, "anonymousAccessEnabled" );
		}
		// The single authentication source goes under "authenticationSource" before the realm
		// list; each realm is a CAuthzSource written under the "realm" tag.
		if( cSecurity.getAuthenticationSource() != null ) {
			this.writeCAuthSource(cSecurity.getAuthenticationSource(), "authenticationSource", serializer);
		}
		if( cSecurity.getRealms()!=null && cSecurity.getRealms().size() > 0 ) {
			serializer.startTag( NAMESPACE, "realms" );
			{
				for( Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext(); ) {
					CAuthzSource o = (CAuthzSource) iter.next();
					this.writeCAuthzSource(o, "realm", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "realms" );
		}
		serializer.endTag( NAMESPACE, _tagName );
	}

	/**
	 * Method writeConfiguration.
	 * 
	 * @param configObject
	 * @param _tagName
	 * @throws IOException
	 */
	private void writeConfiguration(Configuration configObject, String _tagName  , XmlSerializer serializer) throws java.io.IOException {
		serializer.startTag( NAMESPACE, _tagName );
		// The version has no default and is written first whenever non-null, ahead of every other
		// child of the root.
		if( configObject.getVersion() != null ) {
			serializer.startTag( NAMESPACE, "version" ).text( configObject.getVersion() ).endTag( NAMESPACE, "version" );
		}
		// The working and log directory strings are compared verbatim with literals containing
		// "${basedir}", so nothing is expanded here; a path that only resolves to the same place
		// is still written.
		if( configObject.getWorkingDirectory() != null 
				&& !configObject.getWorkingDirectory ().equals("${basedir}/nexus-work") ) {
			serializer.startTag( NAMESPACE, "workingDirectory" ).text( configObject.getWorkingDirectory() ).endTag( NAMESPACE, "workingDirectory" );
		}
		if( configObject.getApplicationLogDirectory() != null 
				&& !configObject.getApplicationLogDirectory ().equals("${basedir}/logs") ) {
			serializer.startTag( NAMESPACE, "applicationLogDirectory" ).text( configObject.getApplicationLogDirectory() ).endTag( NAMESPACE, "applicationLogDirectory" );
		}
		// The root's sections are written in a fixed order: security, global connection settings,
		// global proxy settings, REST API, HTTP proxy, routing, repositories, shadows, grouping
		// and remote instances. Each object section is skipped when its reference is null.
		if( configObject.getSecurity() != null ) {
			this.writeCSecurity(configObject.getSecurity(), "security", serializer);
		}
		if( configObject.getGlobalConnectionSettings() != null ) {
			this.writeCRemoteConnectionSettings(configObject.getGlobalConnectionSettings(), "globalConnectionSettings", serializer);
		}
		if( configObject.getGlobalHttpProxySettings() != null ) {
			this.writeCRemoteHttpProxySettings(configObject.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer);
		}
		if( configObject.getRestApi() != null ) {
			this.writeCRestApiSettings(configObject.getRestApi(), "restApi", serializer);
		}
		if( configObject.getHttpProxy() != null ) {
			this.writeCHttpProxySettings(configObject.getHttpProxy(), "httpProxy", serializer);
		}
		if( configObject.getRouting() != null ) {
			this.writeCRouting(configObject.getRouting(), "routing", serializer);
		}
		// Repositories and shadows are each wrapped only when their list is non-empty, with every
		// entry written in list order by its own method.
		if( configObject.getRepositories()!=null && configObject.getRepositories().size() > 0 ) {
			serializer.startTag( NAMESPACE, "repositories" );
			{
				for( Iterator iter = configObject.getRepositories().iterator(); iter.hasNext(); ) {
					CRepository o = (CRepository) iter.next();
					this.writeCRepository(o, "repository", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "repositories" );
		}
		if( configObject.getRepositoryShadows()!=null && configObject.getRepositoryShadows().size() > 0 ) {
			serializer.startTag( NAMESPACE, "repositoryShadows" );
			{
				for( Iterator iter = configObject.getRepositoryShadows().iterator(); iter.hasNext(); ) {
					CRepositoryShadow o = (CRepositoryShadow) iter.next();
					this.writeCRepositoryShadow(o, "repositoryShadow", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "repositoryShadows" );
		}
		// The grouping section comes after both repository lists and before the remote instance
		// list.
		if( configObject.getRepositoryGrouping() != null ) {
			this.writeCRepositoryGrouping(configObject.getRepositoryGrouping(), "repositoryGrouping", serializer);
		}
		// Each remote instance writes only its alias and instanceUrl, whenever non-null, under a
		// "remoteNexusInstance" tag.
		if( configObject.getRemoteNexusInstances()!=null && configObject.getRemoteNexusInstances().size() > 0 ) {
			serializer.startTag( NAMESPACE, "remoteNexusInstances" );
			{
				for( Iterator iter = configObject.getRemoteNexusInstances().iterator(); iter.hasNext(); ) {
					CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
					this.writeCRemoteNexusInstance(o, "remoteNexusInstance", serializer);
				}
			}
			serializer.endTag( NAMESPACE, "remoteNexusInstances" );
		}
		// Closing the root here balances the startTag at the top of this method; endDocument in
		// the public method then flushes the output.
		serializer.endTag( NAMESPACE, _tagName );
	}


}
