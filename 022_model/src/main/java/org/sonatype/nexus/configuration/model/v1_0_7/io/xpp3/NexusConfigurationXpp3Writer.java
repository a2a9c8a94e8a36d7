/*
 * Turns an in-memory configuration object graph into an indented XML document, using the XmlPull
 * serializer from plexus-utils. Each public write method sets up an MXSerializer for either a
 * Writer or an OutputStream, opens the document and passes control to writeConfiguration.
 * writeConfiguration emits the root element and hands each nested object to the private write
 * method for its type; those methods recurse down to leaf values and all share one serializer,
 * which holds the open-tag and indentation state. Scalar fields become child elements with text
 * content and are written only when non-null or, for many fields, only when they differ from a
 * fixed literal; each list becomes a wrapper element with one child per entry. Element order in
 * the output follows the statement order inside each method.
 */
package org.sonatype.nexus.configuration.model.v1_0_7.io.xpp3;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_7.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_7.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_7.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_7.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_7.CProps;
import org.sonatype.nexus.configuration.model.v1_0_7.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_7.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_7.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_7.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_7.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_7.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v1_0_7.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_7.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_7.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v1_0_7.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_7.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_7.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_7.Configuration;

/**
 * Each write call builds its own serializer and passes it down as a parameter, so the instance
 * keeps no output state between calls. The only field is the constant namespace, and every private
 * method takes the tag name from its caller, so the same object type can be written under
 * different element names.
 */
public class NexusConfigurationXpp3Writer
{
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * No XML namespace is used for the written tags.
     * 
     */
    private static final String NAMESPACE = null;

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method write.
     * 
     * @param writer
     * @param configuration
     */
    public void write( Writer writer, Configuration configuration )
        throws IOException
    {
        // A new MXSerializer per call keeps this document's nesting depth and pending-tag state
        // separate from any earlier or later write.
        XmlSerializer serializer = new MXSerializer();
        // Two spaces per nesting level. For example, the root sits at depth 0, a repositories
        // wrapper at depth 1 gets 2 spaces, each repository gets 4, and the id inside a repository
        // gets 6.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        // A fixed single newline character ends every line, so the output's line endings do not
        // depend on the platform's line separator.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // With a Writer the serializer emits characters only, and the Writer decides the byte
        // encoding. The encoding named in the declaration below is only a label here, and this
        // method does not compare it with the Writer's real encoding.
        serializer.setOutput( writer );
        // startDocument must come before any tag. It writes the XML declaration using the model's
        // encoding; passing null as the second argument leaves the standalone attribute out of the
        // declaration.
        serializer.startDocument( configuration.getModelEncoding(), null );
        // All content, from the root tag down, comes from this one call. The root tag name is
        // passed in the same way as for every nested writer, so writeConfiguration itself does not
        // fix the element name.
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        // endDocument closes any tags still open and flushes the serializer's buffered output. The
        // Writer is not closed, so closing it stays the caller's job.
        serializer.endDocument();
    }

    /**
     * Method write.
     * 
     * @param stream
     * @param configuration
     */
    public void write( OutputStream stream, Configuration configuration )
        throws IOException
    {
        // The same per-call serializer setup as the Writer variant, so both entry points produce
        // the same indentation and line endings for the same configuration.
        XmlSerializer serializer = new MXSerializer();
        // Indentation of two spaces per level, matching the Writer path.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        // The newline-only line separator is set again because this serializer instance is
        // separate from the one used by the other write method.
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // Here the serializer itself turns characters into bytes using the model encoding. The
        // declaration written next and the actual byte encoding therefore come from the same
        // getModelEncoding value.
        serializer.setOutput( stream, configuration.getModelEncoding() );
        // The declaration names the same encoding that was just given to setOutput; null again
        // leaves standalone out.
        serializer.startDocument( configuration.getModelEncoding(), null );
        // Delegates the whole tree to writeConfiguration under the same root tag name as the
        // Writer path, so the two paths differ only in how bytes are produced.
        writeConfiguration( configuration, "nexusConfiguration", serializer );
        // Closes any tags still open and flushes buffered bytes to the stream. The stream itself
        // stays open for the caller.
        serializer.endDocument();
    }

    /**
     * Method writeCGroupsSetting.
     * 
     * @param cGroupsSetting
     * @param _serializer
     * @param _tagName
     */
    private void writeCGroupsSetting( CGroupsSetting cGroupsSetting, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes the group routing flags as children of the caller's element, which is "groups"
        // when called from writeCRouting. Each flag is emitted only when it is false, so the text
        // of either child can only ever be "false". With both flags true, the result is an empty
        // element with no children.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------------------/
        // - Marshalling stopItemSearchOnFirstFoundFile Attribute -/
        // ----------------------------------/

        if ( !cGroupsSetting.isStopItemSearchOnFirstFoundFile() )
        {
            // Worked case: with stopItemSearchOnFirstFoundFile false, the output is a
            // stopItemSearchOnFirstFoundFile element whose text is String.valueOf(false), that is
            // "false". With the flag true, nothing is written, which looks the same as a missing
            // element.
            _serializer.startTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" )
                .text( String.valueOf( cGroupsSetting.isStopItemSearchOnFirstFoundFile() ) )
                .endTag( NAMESPACE, "stopItemSearchOnFirstFoundFile" );
        }

        // ----------------------------/
        // - Marshalling mergeMetadata Attribute -/
        // ----------------------------/

        if ( !cGroupsSetting.isMergeMetadata() )
        {
            // Same rule as the previous flag: mergeMetadata is written only when false, and it
            // follows stopItemSearchOnFirstFoundFile in the output.
            _serializer.startTag( NAMESPACE, "mergeMetadata" )
                .text( String.valueOf( cGroupsSetting.isMergeMetadata() ) ).endTag( NAMESPACE, "mergeMetadata" );
        }

        // Every write method closes the element it opened, using the same tag-name parameter.
        // These start and end pairs keep the serializer's depth count, and therefore its
        // indentation, correct for the caller that continues afterwards.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCGroupsSetting( CGroupsSetting cGroupsSetting, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCGroupsSettingPathMappingItem.
     * 
     * @param cGroupsSettingPathMappingItem
     * @param _serializer
     * @param _tagName
     */
    private void writeCGroupsSettingPathMappingItem( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem,
                                                     String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes one path mapping entry; writeCRepositoryGrouping calls it with the tag
        // "pathMapping". The four strings are each written when non-null, in the order id,
        // groupId, routePattern, routeType, and then the repository list. None of them is compared
        // against a literal, so an empty string is still written, as an empty element.
        _serializer.startTag( NAMESPACE, _tagName );

        // ------------------------------/
        // - Marshalling id Attribute -/
        // ------------------------------/

        if ( cGroupsSettingPathMappingItem.getId() != null )
        {
            // The id is the first child of each pathMapping element. A null id simply leaves it
            // out, and this method does not check that ids are unique.
            _serializer.startTag( NAMESPACE, "id" ).text( cGroupsSettingPathMappingItem.getId() ).endTag( NAMESPACE,
                                                                                                         "id" );
        }

        // -------------------------------/
        // - Marshalling groupId Attribute -/
        // -------------------------------/

        if ( cGroupsSettingPathMappingItem.getGroupId() != null )
        {
            // groupId is written as plain text after the id. No lookup ties it to any repository
            // group written elsewhere in the document.
            _serializer.startTag( NAMESPACE, "groupId" ).text( cGroupsSettingPathMappingItem.getGroupId() ).endTag( NAMESPACE,
                                                                                                                    "groupId" );
        }

        // -----------------------------------/
        // - Marshalling routePattern Attribute -/
        // -----------------------------------/

        if ( cGroupsSettingPathMappingItem.getRoutePattern() != null )
        {
            // The pattern goes through text(), which escapes XML special characters such as & and
            // <. A pattern containing them therefore still produces well-formed XML, and a parser
            // recovers the original characters.
            _serializer.startTag( NAMESPACE, "routePattern" ).text( cGroupsSettingPathMappingItem.getRoutePattern() )
                .endTag( NAMESPACE, "routePattern" );
        }

        // ---------------------------------/
        // - Marshalling routeType Attribute -/
        // ---------------------------------/

        if ( cGroupsSettingPathMappingItem.getRouteType() != null )
        {
            // routeType is written whenever it is non-null. No value is filtered out here, unlike
            // the literal comparisons used in other methods.
            _serializer.startTag( NAMESPACE, "routeType" ).text( cGroupsSettingPathMappingItem.getRouteType() ).endTag( NAMESPACE,
                                                                                                                       "routeType" );
        }

        // ------------------------------------/
        // - Marshalling repositories Attribute -/
        // ------------------------------------/

        if ( cGroupsSettingPathMappingItem.getRepositories() != null &&
            cGroupsSettingPathMappingItem.getRepositories().size() > 0 )
        {
            // The wrapper is written only for a non-empty list. A null list and an empty list both
            // produce no repositories element at all, so the output cannot tell the two apart.
            _serializer.startTag( NAMESPACE, "repositories" );
            // This is a raw Iterator, so every entry is cast to String as it is read. An entry of
            // another type throws ClassCastException partway through, after earlier elements have
            // already been emitted.
            for ( Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext(); )
            {
                // The cast is the only type check on list entries; the loop does not test entries
                // for null.
                String repository = (String) iter.next();
                // Each entry becomes one repository element, in list order. Duplicates are kept: a
                // list holding the same id twice yields two identical repository children.
                _serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag( NAMESPACE, "repository" );
            }
            // Closes the wrapper only after the last entry, so every repository child is nested
            // inside repositories.
            _serializer.endTag( NAMESPACE, "repositories" );
        }

        // Ends the pathMapping, or whatever tag the caller supplied, so the caller's loop can open
        // the next entry at the same depth.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCGroupsSettingPathMappingItem( CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCHttpProxySettings.
     * 
     * @param cHttpProxySettings
     * @param _serializer
     * @param _tagName
     */
    private void writeCHttpProxySettings( CHttpProxySettings cHttpProxySettings, String _tagName,
                                          XmlSerializer _serializer )
        throws IOException
    {
        // Writes the HTTP proxy settings; writeConfiguration calls it with the tag "httpProxy".
        // The three fields use three different omission rules: a boolean written only when true,
        // an int compared with 8082, and a string compared with "strict".
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------/
        // - Marshalling enabled Attribute -/
        // ---------------------------/

        if ( cHttpProxySettings.isEnabled() )
        {
            // Only a true value is written, so the enabled element's text is always "true" when
            // present. A disabled proxy leaves no enabled element.
            _serializer.startTag( NAMESPACE, "enabled" )
                .text( String.valueOf( cHttpProxySettings.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
        }

        // -------------------------/
        // - Marshalling port Attribute -/
        // -------------------------/

        if ( cHttpProxySettings.getPort() != 8082 )
        {
            // The port is omitted exactly when it equals 8082. For example, 8081 is written as
            // "8081", while 8082 leaves no element. Zero and negative values pass the test and are
            // written as they are.
            _serializer.startTag( NAMESPACE, "port" )
                .text( String.valueOf( cHttpProxySettings.getPort() ) ).endTag( NAMESPACE, "port" );
        }

        // ----------------------------------/
        // - Marshalling proxyPolicy Attribute -/
        // ----------------------------------/

        if ( cHttpProxySettings.getProxyPolicy() != null && !cHttpProxySettings.getProxyPolicy().equals( "strict" ) )
        {
            // The null check runs first, so equals is never called on null. The comparison is
            // exact and case-sensitive: "strict" is dropped, but "Strict" or an empty string is
            // written.
            _serializer.startTag( NAMESPACE, "proxyPolicy" ).text( cHttpProxySettings.getProxyPolicy() ).endTag( NAMESPACE,
                                                                                                                 "proxyPolicy" );
        }

        // Closes the proxy settings element after its last field.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCHttpProxySettings( CHttpProxySettings cHttpProxySettings, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCLocalStorage.
     * 
     * @param cLocalStorage
     * @param _serializer
     * @param _tagName
     */
    private void writeCLocalStorage( CLocalStorage cLocalStorage, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes a repository's local storage; writeCRepository calls it with the tag
        // "localStorage". The provider is dropped when it is null or exactly "file", and the url
        // is written whenever it is non-null.
        _serializer.startTag( NAMESPACE, _tagName );

        // -----------------------------/
        // - Marshalling provider Attribute -/
        // -----------------------------/

        if ( cLocalStorage.getProvider() != null && !cLocalStorage.getProvider().equals( "file" ) )
        {
            // Example: provider "file" produces no provider element. Any other non-null value,
            // including an empty string, is written as text.
            _serializer.startTag( NAMESPACE, "provider" ).text( cLocalStorage.getProvider() ).endTag( NAMESPACE,
                                                                                                      "provider" );
        }

        // ----------------------/
        // - Marshalling url Attribute -/
        // ----------------------/

        if ( cLocalStorage.getUrl() != null )
        {
            // The url is written as given; no validation or normalisation happens here, and text()
            // only escapes XML characters.
            _serializer.startTag( NAMESPACE, "url" ).text( cLocalStorage.getUrl() ).endTag( NAMESPACE, "url" );
        }

        // Closes the storage element so that writeCRepository can continue with remoteStorage at
        // the same depth.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCLocalStorage( CLocalStorage cLocalStorage, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCProps.
     * 
     * @param cProps
     * @param _serializer
     * @param _tagName
     */
    private void writeCProps( CProps cProps, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes a single key/value pair; writeCScheduledTask calls it with the tag "property".
        // Key and value are optional independently, so a pair with a null value yields a property
        // element that contains only key.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------/
        // - Marshalling key Attribute -/
        // ---------------------/

        if ( cProps.getKey() != null )
        {
            // The key comes before the value. A null key leaves the element out, and this method
            // does not reject such a pair.
            _serializer.startTag( NAMESPACE, "key" ).text( cProps.getKey() ).endTag( NAMESPACE, "key" );
        }

        // -----------------------/
        // - Marshalling value Attribute -/
        // -----------------------/

        if ( cProps.getValue() != null )
        {
            // The value is written as text whenever it is non-null, including an empty string.
            _serializer.startTag( NAMESPACE, "value" ).text( cProps.getValue() ).endTag( NAMESPACE, "value" );
        }

        // Closes the property element so the caller's loop can write the next entry.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCProps( CProps cProps, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRemoteAuthentication.
     * 
     * @param cRemoteAuthentication
     * @param _serializer
     * @param _tagName
     */
    private void writeCRemoteAuthentication( CRemoteAuthentication cRemoteAuthentication, String _tagName,
                                             XmlSerializer _serializer )
        throws IOException
    {
        // Writes the credentials block that writeCRemoteStorage and writeCRemoteHttpProxySettings
        // both call with the tag "authentication". Six strings are each written when non-null, in
        // a fixed order. If all six are null, the result is an empty authentication element.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------/
        // - Marshalling username Attribute -/
        // ---------------------------/

        if ( cRemoteAuthentication.getUsername() != null )
        {
            // The username is written whenever it is non-null, with no default comparison.
            _serializer.startTag( NAMESPACE, "username" ).text( cRemoteAuthentication.getUsername() ).endTag( NAMESPACE,
                                                                                                              "username" );
        }

        // ---------------------------/
        // - Marshalling password Attribute -/
        // ---------------------------/

        if ( cRemoteAuthentication.getPassword() != null )
        {
            // The password text is passed to the serializer as it is; this method applies no
            // transformation other than XML escaping.
            _serializer.startTag( NAMESPACE, "password" ).text( cRemoteAuthentication.getPassword() ).endTag( NAMESPACE,
                                                                                                              "password" );
        }

        // --------------------------/
        // - Marshalling ntlmHost Attribute -/
        // --------------------------/

        if ( cRemoteAuthentication.getNtlmHost() != null )
        {
            // ntlmHost follows the password and is written only when non-null.
            _serializer.startTag( NAMESPACE, "ntlmHost" ).text( cRemoteAuthentication.getNtlmHost() ).endTag( NAMESPACE,
                                                                                                              "ntlmHost" );
        }

        // ----------------------------/
        // - Marshalling ntlmDomain Attribute -/
        // ----------------------------/

        if ( cRemoteAuthentication.getNtlmDomain() != null )
        {
            // ntlmDomain follows ntlmHost under the same non-null rule.
            _serializer.startTag( NAMESPACE, "ntlmDomain" ).text( cRemoteAuthentication.getNtlmDomain() ).endTag( NAMESPACE,
                                                                                                                  "ntlmDomain" );
        }

        // ----------------------------/
        // - Marshalling privateKey Attribute -/
        // ----------------------------/

        if ( cRemoteAuthentication.getPrivateKey() != null )
        {
            // privateKey is written as text content; any multi-line value keeps its line breaks
            // inside the element.
            _serializer.startTag( NAMESPACE, "privateKey" ).text( cRemoteAuthentication.getPrivateKey() ).endTag( NAMESPACE,
                                                                                                                  "privateKey" );
        }

        // ----------------------------/
        // - Marshalling passphrase Attribute -/
        // ----------------------------/

        if ( cRemoteAuthentication.getPassphrase() != null )
        {
            // passphrase is the last child of the authentication element.
            _serializer.startTag( NAMESPACE, "passphrase" ).text( cRemoteAuthentication.getPassphrase() ).endTag( NAMESPACE,
                                                                                                                  "passphrase" );
        }

        // Closes authentication inside whichever parent called it, so the parent can go on writing
        // its own remaining fields.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRemoteAuthentication( CRemoteAuthentication cRemoteAuthentication, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRemoteConnectionSettings.
     * 
     * @param cRemoteConnectionSettings
     * @param _serializer
     * @param _tagName
     */
    private void writeCRemoteConnectionSettings( CRemoteConnectionSettings cRemoteConnectionSettings,
                                                 String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes connection settings. It is reached both for each repository's
        // "connectionSettings" through writeCRemoteStorage and for the top-level
        // "globalConnectionSettings", so the same omission rules apply in both places.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------------------/
        // - Marshalling connectionTimeout Attribute -/
        // ----------------------------------/

        if ( cRemoteConnectionSettings.getConnectionTimeout() != 10000 )
        {
            // The timeout is omitted exactly when it is 10000. For example, 30000 is written as
            // "30000", and 0 is written as "0".
            _serializer.startTag( NAMESPACE, "connectionTimeout" )
                .text( String.valueOf( cRemoteConnectionSettings.getConnectionTimeout() ) )
                .endTag( NAMESPACE, "connectionTimeout" );
        }

        // -----------------------------------/
        // - Marshalling retrievalRetryCount Attribute -/
        // -----------------------------------/

        if ( cRemoteConnectionSettings.getRetrievalRetryCount() != 3 )
        {
            // The retry count is omitted when it is 3. Any other int, including 0 or a negative
            // number, is written in decimal.
            _serializer.startTag( NAMESPACE, "retrievalRetryCount" )
                .text( String.valueOf( cRemoteConnectionSettings.getRetrievalRetryCount() ) )
                .endTag( NAMESPACE, "retrievalRetryCount" );
        }

        // ------------------------------/
        // - Marshalling queryString Attribute -/
        // ------------------------------/

        if ( cRemoteConnectionSettings.getQueryString() != null &&
            !cRemoteConnectionSettings.getQueryString().equals( "" ) )
        {
            // This is the only string in this method where both null and "" are omitted. A string
            // holding a single space passes the test and is written.
            _serializer.startTag( NAMESPACE, "queryString" ).text( cRemoteConnectionSettings.getQueryString() ).endTag( NAMESPACE,
                                                                                                                        "queryString" );
        }

        // ------------------------------------------------/
        // - Marshalling userAgentCustomizationString Attribute -/
        // ------------------------------------------------/

        if ( cRemoteConnectionSettings.getUserAgentCustomizationString() != null )
        {
            // The user-agent string is written whenever it is non-null, so an empty value still
            // produces an empty element, unlike queryString above.
            _serializer.startTag( NAMESPACE, "userAgentCustomizationString" ).text( cRemoteConnectionSettings.getUserAgentCustomizationString() ).endTag( NAMESPACE,
                                                                                                                                                        "userAgentCustomizationString" );
        }

        // Closes the connection settings element after its four possible children.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRemoteConnectionSettings( CRemoteConnectionSettings cRemoteConnectionSettings, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRemoteHttpProxySettings.
     * 
     * @param cRemoteHttpProxySettings
     * @param _serializer
     * @param _tagName
     */
    private void writeCRemoteHttpProxySettings( CRemoteHttpProxySettings cRemoteHttpProxySettings, String _tagName,
                                                XmlSerializer _serializer )
        throws IOException
    {
        // Writes the remote HTTP proxy settings. It is called for each repository's
        // "httpProxySettings" and for the top-level "globalHttpProxySettings". The hostname and
        // port are written first, followed by an optional nested authentication block.
        _serializer.startTag( NAMESPACE, _tagName );

        // ------------------------------------/
        // - Marshalling proxyHostname Attribute -/
        // ------------------------------------/

        if ( cRemoteHttpProxySettings.getProxyHostname() != null )
        {
            // The hostname is written when non-null. No check here ties it to the port below, so
            // either one can appear without the other.
            _serializer.startTag( NAMESPACE, "proxyHostname" ).text( cRemoteHttpProxySettings.getProxyHostname() ).endTag( NAMESPACE,
                                                                                                                            "proxyHostname" );
        }

        // --------------------------------/
        // - Marshalling proxyPort Attribute -/
        // --------------------------------/

        if ( cRemoteHttpProxySettings.getProxyPort() != 0 )
        {
            // A port of 0 is omitted; any other int, including negative values, is written. For
            // example, 3128 is written as "3128".
            _serializer.startTag( NAMESPACE, "proxyPort" )
                .text( String.valueOf( cRemoteHttpProxySettings.getProxyPort() ) ).endTag( NAMESPACE, "proxyPort" );
        }

        // ------------------------------------/
        // - Marshalling authentication Attribute -/
        // ------------------------------------/

        if ( cRemoteHttpProxySettings.getAuthentication() != null )
        {
            // The nested authentication block is written before this element closes, so it appears
            // as a child of the proxy settings element and after proxyPort.
            writeCRemoteAuthentication( cRemoteHttpProxySettings.getAuthentication(), "authentication", _serializer );
        }

        // Closes the proxy settings element once authentication, if any, has been written.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRemoteHttpProxySettings( CRemoteHttpProxySettings cRemoteHttpProxySettings, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRemoteNexusInstance.
     * 
     * @param cRemoteNexusInstance
     * @param _serializer
     * @param _tagName
     */
    private void writeCRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance, String _tagName,
                                            XmlSerializer _serializer )
        throws IOException
    {
        // Writes one remote instance entry; writeConfiguration calls it with the tag
        // "remoteNexusInstance". Both fields are optional and are written only when non-null.
        _serializer.startTag( NAMESPACE, _tagName );

        // ------------------------/
        // - Marshalling alias Attribute -/
        // ------------------------/

        if ( cRemoteNexusInstance.getAlias() != null )
        {
            // The alias is written first; this method does not check it for uniqueness across
            // entries.
            _serializer.startTag( NAMESPACE, "alias" ).text( cRemoteNexusInstance.getAlias() ).endTag( NAMESPACE,
                                                                                                       "alias" );
        }

        // -------------------------------/
        // - Marshalling instanceUrl Attribute -/
        // -------------------------------/

        if ( cRemoteNexusInstance.getInstanceUrl() != null )
        {
            // instanceUrl is written as given, with only XML escaping applied.
            _serializer.startTag( NAMESPACE, "instanceUrl" ).text( cRemoteNexusInstance.getInstanceUrl() ).endTag( NAMESPACE,
                                                                                                                   "instanceUrl" );
        }

        // Closes the entry so the caller's loop can write the next one.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRemoteNexusInstance( CRemoteNexusInstance cRemoteNexusInstance, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRemoteStorage.
     * 
     * @param cRemoteStorage
     * @param _serializer
     * @param _tagName
     */
    private void writeCRemoteStorage( CRemoteStorage cRemoteStorage, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes a repository's remote storage; writeCRepository calls it with the tag
        // "remoteStorage". The provider string is compared with "apacheHttpClient3x", the url is
        // written when non-null, and then up to three nested objects are written, each by its own
        // writer method.
        _serializer.startTag( NAMESPACE, _tagName );

        // -----------------------------/
        // - Marshalling provider Attribute -/
        // -----------------------------/

        if ( cRemoteStorage.getProvider() != null && !cRemoteStorage.getProvider().equals( "apacheHttpClient3x" ) )
        {
            // Exact, case-sensitive comparison: only the literal "apacheHttpClient3x" is dropped,
            // and any other non-null provider is written.
            _serializer.startTag( NAMESPACE, "provider" ).text( cRemoteStorage.getProvider() ).endTag( NAMESPACE,
                                                                                                       "provider" );
        }

        // ----------------------/
        // - Marshalling url Attribute -/
        // ----------------------/

        if ( cRemoteStorage.getUrl() != null )
        {
            // The url is written whenever it is non-null, before any nested blocks.
            _serializer.startTag( NAMESPACE, "url" ).text( cRemoteStorage.getUrl() ).endTag( NAMESPACE, "url" );
        }

        // ------------------------------------/
        // - Marshalling authentication Attribute -/
        // ------------------------------------/

        if ( cRemoteStorage.getAuthentication() != null )
        {
            // Authentication comes first among the nested blocks and goes through the shared
            // credentials writer.
            writeCRemoteAuthentication( cRemoteStorage.getAuthentication(), "authentication", _serializer );
        }

        // -------------------------------------/
        // - Marshalling connectionSettings Attribute -/
        // -------------------------------------/

        if ( cRemoteStorage.getConnectionSettings() != null )
        {
            // Connection settings follow authentication; a null object leaves no
            // connectionSettings element at all.
            writeCRemoteConnectionSettings( cRemoteStorage.getConnectionSettings(), "connectionSettings", _serializer );
        }

        // ----------------------------------------/
        // - Marshalling httpProxySettings Attribute -/
        // ----------------------------------------/

        if ( cRemoteStorage.getHttpProxySettings() != null )
        {
            // Proxy settings come last, so inside a remote storage element the order is provider,
            // url, authentication, connectionSettings, httpProxySettings.
            writeCRemoteHttpProxySettings( cRemoteStorage.getHttpProxySettings(), "httpProxySettings", _serializer );
        }

        // Closes remoteStorage, which writeCRepository writes as its final child.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRemoteStorage( CRemoteStorage cRemoteStorage, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepository.
     * 
     * @param cRepository
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepository( CRepository cRepository, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes one repository entry; writeConfiguration calls it with the tag "repository". It
        // writes the identity strings, then strings compared with fixed literals, then booleans
        // and int ages, then policies, and finally the nested local and remote storage. Each kind
        // of field has its own omission rule, shown below.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------/
        // - Marshalling id Attribute -/
        // ----------------------/

        if ( cRepository.getId() != null )
        {
            // The id is the first child of every repository element that has one. A null id leaves
            // it out, and this method does not check ids.
            _serializer.startTag( NAMESPACE, "id" ).text( cRepository.getId() ).endTag( NAMESPACE, "id" );
        }

        // ------------------------/
        // - Marshalling name Attribute -/
        // ------------------------/

        if ( cRepository.getName() != null )
        {
            // The name is written when it is non-null, including an empty name.
            _serializer.startTag( NAMESPACE, "name" ).text( cRepository.getName() ).endTag( NAMESPACE, "name" );
        }

        // ---------------------------------/
        // - Marshalling localStatus Attribute -/
        // ---------------------------------/

        if ( cRepository.getLocalStatus() != null && !cRepository.getLocalStatus().equals( "inService" ) )
        {
            // localStatus is dropped when it is null or exactly "inService"; any other status, for
            // example "outOfService", is written.
            _serializer.startTag( NAMESPACE, "localStatus" ).text( cRepository.getLocalStatus() ).endTag( NAMESPACE,
                                                                                                          "localStatus" );
        }

        // -------------------------------/
        // - Marshalling proxyMode Attribute -/
        // -------------------------------/

        if ( cRepository.getProxyMode() != null && !cRepository.getProxyMode().equals( "allow" ) )
        {
            // proxyMode is dropped when it is null or exactly "allow"; any other value is written.
            _serializer.startTag( NAMESPACE, "proxyMode" ).text( cRepository.getProxyMode() ).endTag( NAMESPACE,
                                                                                                      "proxyMode" );
        }

        // ------------------------/
        // - Marshalling type Attribute -/
        // ------------------------/

        if ( cRepository.getType() != null && !cRepository.getType().equals( "maven2" ) )
        {
            // type is dropped when it is null or exactly "maven2", so a repository of that type
            // leaves no type element.
            _serializer.startTag( NAMESPACE, "type" ).text( cRepository.getType() ).endTag( NAMESPACE, "type" );
        }

        // --------------------------/
        // - Marshalling allowWrite Attribute -/
        // --------------------------/

        if ( cRepository.isAllowWrite() )
        {
            // allowWrite is one of the flags written only when true; allowWrite false leaves no
            // element.
            _serializer.startTag( NAMESPACE, "allowWrite" )
                .text( String.valueOf( cRepository.isAllowWrite() ) ).endTag( NAMESPACE, "allowWrite" );
        }

        // -----------------------------/
        // - Marshalling userManaged Attribute -/
        // -----------------------------/

        if ( !cRepository.isUserManaged() )
        {
            // The flags split into two groups. allowWrite, maintainProxiedRepositoryMetadata and
            // downloadRemoteIndexes are written only when true. userManaged, exposed,
            // notFoundCacheActive, browseable and indexable are written only when false, so their
            // text is always "false".
            _serializer.startTag( NAMESPACE, "userManaged" )
                .text( String.valueOf( cRepository.isUserManaged() ) ).endTag( NAMESPACE, "userManaged" );
        }

        // --------------------------/
        // - Marshalling exposed Attribute -/
        // --------------------------/

        if ( !cRepository.isExposed() )
        {
            // exposed is written only when false, so its element text is always "false".
            _serializer.startTag( NAMESPACE, "exposed" )
                .text( String.valueOf( cRepository.isExposed() ) ).endTag( NAMESPACE, "exposed" );
        }

        // ------------------------------------/
        // - Marshalling notFoundCacheActive Attribute -/
        // ------------------------------------/

        if ( !cRepository.isNotFoundCacheActive() )
        {
            // notFoundCacheActive is written only when false, so its element text is always
            // "false".
            _serializer.startTag( NAMESPACE, "notFoundCacheActive" )
                .text( String.valueOf( cRepository.isNotFoundCacheActive() ) )
                .endTag( NAMESPACE, "notFoundCacheActive" );
        }

        // ------------------------------/
        // - Marshalling browseable Attribute -/
        // ------------------------------/

        if ( !cRepository.isBrowseable() )
        {
            // browseable is written only when false; a browseable repository leaves no element.
            _serializer.startTag( NAMESPACE, "browseable" )
                .text( String.valueOf( cRepository.isBrowseable() ) ).endTag( NAMESPACE, "browseable" );
        }

        // ------------------------------/
        // - Marshalling indexable Attribute -/
        // ------------------------------/

        if ( !cRepository.isIndexable() )
        {
            // indexable is written only when false, and it is the last flag before the int fields.
            _serializer.startTag( NAMESPACE, "indexable" )
                .text( String.valueOf( cRepository.isIndexable() ) ).endTag( NAMESPACE, "indexable" );
        }

        // --------------------------------/
        // - Marshalling notFoundCacheTTL Attribute -/
        // --------------------------------/

        if ( cRepository.getNotFoundCacheTTL() != 1440 )
        {
            // The TTL is omitted when it equals 1440. For example, 60 is written as "60", while
            // 1440 leaves no element.
            _serializer.startTag( NAMESPACE, "notFoundCacheTTL" )
                .text( String.valueOf( cRepository.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
        }

        // ------------------------------/
        // - Marshalling artifactMaxAge Attribute -/
        // ------------------------------/

        if ( cRepository.getArtifactMaxAge() != 1440 )
        {
            // artifactMaxAge uses the same 1440 comparison; for example, -1 is written as "-1".
            _serializer.startTag( NAMESPACE, "artifactMaxAge" )
                .text( String.valueOf( cRepository.getArtifactMaxAge() ) ).endTag( NAMESPACE, "artifactMaxAge" );
        }

        // ------------------------------/
        // - Marshalling metadataMaxAge Attribute -/
        // ------------------------------/

        if ( cRepository.getMetadataMaxAge() != 1440 )
        {
            // metadataMaxAge is also compared with 1440, independently of the two ints above.
            _serializer.startTag( NAMESPACE, "metadataMaxAge" )
                .text( String.valueOf( cRepository.getMetadataMaxAge() ) ).endTag( NAMESPACE, "metadataMaxAge" );
        }

        // ---------------------------------------------/
        // - Marshalling maintainProxiedRepositoryMetadata Attribute -/
        // ---------------------------------------------/

        if ( cRepository.isMaintainProxiedRepositoryMetadata() )
        {
            // This flag is written only when true, so when present its text is "true".
            _serializer.startTag( NAMESPACE, "maintainProxiedRepositoryMetadata" )
                .text( String.valueOf( cRepository.isMaintainProxiedRepositoryMetadata() ) )
                .endTag( NAMESPACE, "maintainProxiedRepositoryMetadata" );
        }

        // -----------------------------------/
        // - Marshalling repositoryPolicy Attribute -/
        // -----------------------------------/

        if ( cRepository.getRepositoryPolicy() != null && !cRepository.getRepositoryPolicy().equals( "release" ) )
        {
            // repositoryPolicy is dropped when it is null or exactly "release"; for example,
            // "snapshot" is written.
            _serializer.startTag( NAMESPACE, "repositoryPolicy" )
                .text( cRepository.getRepositoryPolicy() ).endTag( NAMESPACE, "repositoryPolicy" );
        }

        // ----------------------------------/
        // - Marshalling checksumPolicy Attribute -/
        // ----------------------------------/

        if ( cRepository.getChecksumPolicy() != null && !cRepository.getChecksumPolicy().equals( "warn" ) )
        {
            // checksumPolicy is dropped when it is null or exactly "warn"; any other value is
            // written.
            _serializer.startTag( NAMESPACE, "checksumPolicy" )
                .text( cRepository.getChecksumPolicy() ).endTag( NAMESPACE, "checksumPolicy" );
        }

        // -------------------------------------/
        // - Marshalling downloadRemoteIndexes Attribute -/
        // -------------------------------------/

        if ( cRepository.isDownloadRemoteIndexes() )
        {
            // downloadRemoteIndexes is written only when true.
            _serializer.startTag( NAMESPACE, "downloadRemoteIndexes" )
                .text( String.valueOf( cRepository.isDownloadRemoteIndexes() ) )
                .endTag( NAMESPACE, "downloadRemoteIndexes" );
        }

        // -------------------------------------/
        // - Marshalling localStorage Attribute -/
        // -------------------------------------/

        if ( cRepository.getLocalStorage() != null )
        {
            // Local storage is written inside the repository element, after all the scalar fields.
            writeCLocalStorage( cRepository.getLocalStorage(), "localStorage", _serializer );
        }

        // --------------------------------------/
        // - Marshalling remoteStorage Attribute -/
        // --------------------------------------/

        if ( cRepository.getRemoteStorage() != null )
        {
            // Remote storage is written last and can itself contain authentication, connection and
            // proxy children, so this is the deepest branch in the document.
            writeCRemoteStorage( cRepository.getRemoteStorage(), "remoteStorage", _serializer );
        }

        // Closes the repository so the loop in writeConfiguration can write the next one at the
        // same depth.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepository( CRepository cRepository, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepositoryGroup.
     * 
     * @param cRepositoryGroup
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepositoryGroup( CRepositoryGroup cRepositoryGroup, String _tagName,
                                        XmlSerializer _serializer )
        throws IOException
    {
        // Writes one repository group; writeCRepositoryGrouping calls it with the tag
        // "repositoryGroup". It writes groupId and name when non-null, followed by the member
        // repository ids.
        _serializer.startTag( NAMESPACE, _tagName );

        // -------------------------/
        // - Marshalling groupId Attribute -/
        // -------------------------/

        if ( cRepositoryGroup.getGroupId() != null )
        {
            // The groupId is written first within each group.
            _serializer.startTag( NAMESPACE, "groupId" ).text( cRepositoryGroup.getGroupId() ).endTag( NAMESPACE,
                                                                                                       "groupId" );
        }

        // ----------------------/
        // - Marshalling name Attribute -/
        // ----------------------/

        if ( cRepositoryGroup.getName() != null )
        {
            // The name follows the groupId; it is written whenever it is non-null.
            _serializer.startTag( NAMESPACE, "name" ).text( cRepositoryGroup.getName() ).endTag( NAMESPACE, "name" );
        }

        // --------------------------------/
        // - Marshalling repositories Attribute -/
        // --------------------------------/

        if ( cRepositoryGroup.getRepositories() != null && cRepositoryGroup.getRepositories().size() > 0 )
        {
            // This wrapper is opened only for a non-empty member list, so a group with no members
            // is written without any repositories element.
            _serializer.startTag( NAMESPACE, "repositories" );
            // Raw iteration with a cast; each member is expected to be a String id.
            for ( Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext(); )
            {
                // A non-String entry fails here with ClassCastException, after earlier output has
                // already been sent to the serializer.
                String repository = (String) iter.next();
                // Members are written in list order, one repository element each; order and
                // duplicates are kept as they are.
                _serializer.startTag( NAMESPACE, "repository" ).text( repository ).endTag( NAMESPACE, "repository" );
            }
            // Closes the member wrapper after the last id.
            _serializer.endTag( NAMESPACE, "repositories" );
        }

        // Closes the group element opened at the start of this method.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepositoryGroup( CRepositoryGroup cRepositoryGroup, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepositoryGrouping.
     * 
     * @param cRepositoryGrouping
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepositoryGrouping( CRepositoryGrouping cRepositoryGrouping, String _tagName,
                                           XmlSerializer _serializer )
        throws IOException
    {
        // Writes the grouping section; writeConfiguration calls it with the tag
        // "repositoryGrouping". It holds two optional lists, path mappings and then repository
        // groups. If both lists are null or empty, the result is an empty element.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------------/
        // - Marshalling pathMappings Attribute -/
        // ---------------------------------/

        if ( cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0 )
        {
            // The pathMappings wrapper is written only when at least one mapping exists.
            _serializer.startTag( NAMESPACE, "pathMappings" );
            // Mappings are written in list order.
            for ( Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CGroupsSettingPathMappingItem; any other type fails with
                // ClassCastException.
                CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
                // Every mapping is written under the fixed tag "pathMapping" inside the wrapper.
                writeCGroupsSettingPathMappingItem( o, "pathMapping", _serializer );
            }
            // Closes the mapping wrapper before the group list starts, so the two lists are
            // siblings.
            _serializer.endTag( NAMESPACE, "pathMappings" );
        }

        // --------------------------------------/
        // - Marshalling repositoryGroups Attribute -/
        // --------------------------------------/

        if ( cRepositoryGrouping.getRepositoryGroups() != null &&
            cRepositoryGrouping.getRepositoryGroups().size() > 0 )
        {
            // The repositoryGroups wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "repositoryGroups" );
            // Groups are written in list order.
            for ( Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CRepositoryGroup.
                CRepositoryGroup o = (CRepositoryGroup) iter.next();
                // Each group is written under the tag "repositoryGroup".
                writeCRepositoryGroup( o, "repositoryGroup", _serializer );
            }
            // Closes the group wrapper after the last group.
            _serializer.endTag( NAMESPACE, "repositoryGroups" );
        }

        // Closes the grouping element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepositoryGrouping( CRepositoryGrouping cRepositoryGrouping, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepositoryShadow.
     * 
     * @param cRepositoryShadow
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepositoryShadow( CRepositoryShadow cRepositoryShadow, String _tagName,
                                         XmlSerializer _serializer )
        throws IOException
    {
        // Writes one shadow repository; writeConfiguration calls it with the tag
        // "repositoryShadow". It follows the same pattern as a repository entry but with fewer
        // fields: localStatus is still compared with "inService", type is written whenever it is
        // non-null, and the version constraints list comes last.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------/
        // - Marshalling id Attribute -/
        // ----------------------/

        if ( cRepositoryShadow.getId() != null )
        {
            // The id is written first when it is non-null.
            _serializer.startTag( NAMESPACE, "id" ).text( cRepositoryShadow.getId() ).endTag( NAMESPACE, "id" );
        }

        // ------------------------/
        // - Marshalling name Attribute -/
        // ------------------------/

        if ( cRepositoryShadow.getName() != null )
        {
            // The name is written when it is non-null.
            _serializer.startTag( NAMESPACE, "name" ).text( cRepositoryShadow.getName() ).endTag( NAMESPACE, "name" );
        }

        // ---------------------------------/
        // - Marshalling localStatus Attribute -/
        // ---------------------------------/

        if ( cRepositoryShadow.getLocalStatus() != null && !cRepositoryShadow.getLocalStatus().equals( "inService" ) )
        {
            // localStatus is omitted when it is null or exactly "inService", the same rule as for
            // repositories.
            _serializer.startTag( NAMESPACE, "localStatus" ).text( cRepositoryShadow.getLocalStatus() ).endTag( NAMESPACE,
                                                                                                                 "localStatus" );
        }

        // ------------------------------/
        // - Marshalling shadowOf Attribute -/
        // ------------------------------/

        if ( cRepositoryShadow.getShadowOf() != null )
        {
            // shadowOf is written as plain text; nothing here checks it against the repository ids
            // written elsewhere.
            _serializer.startTag( NAMESPACE, "shadowOf" ).text( cRepositoryShadow.getShadowOf() ).endTag( NAMESPACE,
                                                                                                          "shadowOf" );
        }

        // ------------------------/
        // - Marshalling type Attribute -/
        // ------------------------/

        if ( cRepositoryShadow.getType() != null )
        {
            // Unlike the repository writer, type has no literal comparison here, so every non-null
            // type is written.
            _serializer.startTag( NAMESPACE, "type" ).text( cRepositoryShadow.getType() ).endTag( NAMESPACE, "type" );
        }

        // ------------------------------/
        // - Marshalling syncAtStartup Attribute -/
        // ------------------------------/

        if ( cRepositoryShadow.isSyncAtStartup() )
        {
            // syncAtStartup is written only when true.
            _serializer.startTag( NAMESPACE, "syncAtStartup" )
                .text( String.valueOf( cRepositoryShadow.isSyncAtStartup() ) ).endTag( NAMESPACE, "syncAtStartup" );
        }

        // -----------------------------/
        // - Marshalling userManaged Attribute -/
        // -----------------------------/

        if ( !cRepositoryShadow.isUserManaged() )
        {
            // userManaged is written only when false, so its text is always "false".
            _serializer.startTag( NAMESPACE, "userManaged" )
                .text( String.valueOf( cRepositoryShadow.isUserManaged() ) ).endTag( NAMESPACE, "userManaged" );
        }

        // --------------------------/
        // - Marshalling exposed Attribute -/
        // --------------------------/

        if ( !cRepositoryShadow.isExposed() )
        {
            // exposed is written only when false, so its text is always "false".
            _serializer.startTag( NAMESPACE, "exposed" )
                .text( String.valueOf( cRepositoryShadow.isExposed() ) ).endTag( NAMESPACE, "exposed" );
        }

        // ----------------------------------------------/
        // - Marshalling artifactVersionConstraints Attribute -/
        // ----------------------------------------------/

        if ( cRepositoryShadow.getArtifactVersionConstraints() != null &&
            cRepositoryShadow.getArtifactVersionConstraints().size() > 0 )
        {
            // The constraints wrapper is written only when the list is non-empty.
            _serializer.startTag( NAMESPACE, "artifactVersionConstraints" );
            // Constraints are written in list order.
            for ( Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to the constraint type; an entry of another type fails with
                // ClassCastException.
                CRepositoryShadowArtifactVersionConstraint o =
                    (CRepositoryShadowArtifactVersionConstraint) iter.next();
                // Each constraint is written under the tag "artifactVersionConstraint".
                writeCRepositoryShadowArtifactVersionConstraint( o, "artifactVersionConstraint", _serializer );
            }
            // Closes the constraints wrapper.
            _serializer.endTag( NAMESPACE, "artifactVersionConstraints" );
        }

        // Closes the shadow element so the caller's loop can continue.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepositoryShadow( CRepositoryShadow cRepositoryShadow, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepositoryShadowArtifactVersionConstraint.
     * 
     * @param cRepositoryShadowArtifactVersionConstraint
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepositoryShadowArtifactVersionConstraint( CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint,
                                                                  String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes one artifact version constraint with groupId, artifactId and version, each
        // written only when non-null. If all three are null, the result is an empty
        // artifactVersionConstraint element.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------/
        // - Marshalling groupId Attribute -/
        // ---------------------------/

        if ( cRepositoryShadowArtifactVersionConstraint.getGroupId() != null )
        {
            // groupId is the first child of the constraint.
            _serializer.startTag( NAMESPACE, "groupId" )
                .text( cRepositoryShadowArtifactVersionConstraint.getGroupId() ).endTag( NAMESPACE, "groupId" );
        }

        // ------------------------------/
        // - Marshalling artifactId Attribute -/
        // ------------------------------/

        if ( cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null )
        {
            // artifactId follows groupId.
            _serializer.startTag( NAMESPACE, "artifactId" )
                .text( cRepositoryShadowArtifactVersionConstraint.getArtifactId() ).endTag( NAMESPACE, "artifactId" );
        }

        // ---------------------------/
        // - Marshalling version Attribute -/
        // ---------------------------/

        if ( cRepositoryShadowArtifactVersionConstraint.getVersion() != null )
        {
            // version is written as plain text, with no parsing or checking.
            _serializer.startTag( NAMESPACE, "version" )
                .text( cRepositoryShadowArtifactVersionConstraint.getVersion() ).endTag( NAMESPACE, "version" );
        }

        // Closes the constraint element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepositoryShadowArtifactVersionConstraint( CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRepositoryTarget.
     * 
     * @param cRepositoryTarget
     * @param _serializer
     * @param _tagName
     */
    private void writeCRepositoryTarget( CRepositoryTarget cRepositoryTarget, String _tagName,
                                         XmlSerializer _serializer )
        throws IOException
    {
        // Writes one repository target; writeConfiguration calls it with the tag
        // "repositoryTarget". It writes id, name and contentClass when non-null, then the pattern
        // list.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------/
        // - Marshalling id Attribute -/
        // ----------------------/

        if ( cRepositoryTarget.getId() != null )
        {
            // The id is written first when present.
            _serializer.startTag( NAMESPACE, "id" ).text( cRepositoryTarget.getId() ).endTag( NAMESPACE, "id" );
        }

        // ------------------------/
        // - Marshalling name Attribute -/
        // ------------------------/

        if ( cRepositoryTarget.getName() != null )
        {
            // The name follows the id.
            _serializer.startTag( NAMESPACE, "name" ).text( cRepositoryTarget.getName() ).endTag( NAMESPACE, "name" );
        }

        // ---------------------------------/
        // - Marshalling contentClass Attribute -/
        // ---------------------------------/

        if ( cRepositoryTarget.getContentClass() != null )
        {
            // contentClass is written as text whenever it is non-null.
            _serializer.startTag( NAMESPACE, "contentClass" ).text( cRepositoryTarget.getContentClass() ).endTag( NAMESPACE,
                                                                                                                  "contentClass" );
        }

        // ---------------------------------/
        // - Marshalling patterns Attribute -/
        // ---------------------------------/

        if ( cRepositoryTarget.getPatterns() != null && cRepositoryTarget.getPatterns().size() > 0 )
        {
            // The patterns wrapper is written only for a non-empty list; a null list and an empty
            // list look the same in the output.
            _serializer.startTag( NAMESPACE, "patterns" );
            // Patterns are written in list order.
            for ( Iterator iter = cRepositoryTarget.getPatterns().iterator(); iter.hasNext(); )
            {
                // Each pattern is cast to String.
                String pattern = (String) iter.next();
                // Each pattern becomes one pattern element. Characters such as < and & are escaped
                // by text(), so the XML stays well-formed.
                _serializer.startTag( NAMESPACE, "pattern" ).text( pattern ).endTag( NAMESPACE, "pattern" );
            }
            // Closes the patterns wrapper.
            _serializer.endTag( NAMESPACE, "patterns" );
        }

        // Closes the target element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRepositoryTarget( CRepositoryTarget cRepositoryTarget, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRestApiSettings.
     * 
     * @param cRestApiSettings
     * @param _serializer
     * @param _tagName
     */
    private void writeCRestApiSettings( CRestApiSettings cRestApiSettings, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes the REST API settings; writeConfiguration calls it with the tag "restApi".
        // baseUrl is written when non-null, and accessAllowedFrom is dropped when it is null or
        // exactly "*".
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------/
        // - Marshalling baseUrl Attribute -/
        // ---------------------------/

        if ( cRestApiSettings.getBaseUrl() != null )
        {
            // baseUrl is written whenever it is non-null, including an empty string.
            _serializer.startTag( NAMESPACE, "baseUrl" ).text( cRestApiSettings.getBaseUrl() ).endTag( NAMESPACE,
                                                                                                       "baseUrl" );
        }

        // ----------------------------------------/
        // - Marshalling accessAllowedFrom Attribute -/
        // ----------------------------------------/

        if ( cRestApiSettings.getAccessAllowedFrom() != null &&
            !cRestApiSettings.getAccessAllowedFrom().equals( "*" ) )
        {
            // Only the exact literal "*" is filtered out; any other non-null value is written,
            // including "" or "* " with a trailing space.
            _serializer.startTag( NAMESPACE, "accessAllowedFrom" )
                .text( cRestApiSettings.getAccessAllowedFrom() ).endTag( NAMESPACE, "accessAllowedFrom" );
        }

        // Closes the REST API element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRestApiSettings( CRestApiSettings cRestApiSettings, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCRouting.
     * 
     * @param cRouting
     * @param _serializer
     * @param _tagName
     */
    private void writeCRouting( CRouting cRouting, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes the routing section; writeConfiguration calls it with the tag "routing". It
        // writes a boolean written only when false, an int compared with 1440, and the nested
        // group settings.
        _serializer.startTag( NAMESPACE, _tagName );

        // -----------------------------/
        // - Marshalling followLinks Attribute -/
        // -----------------------------/

        if ( !cRouting.isFollowLinks() )
        {
            // followLinks is written only when false, so when present its text is "false".
            _serializer.startTag( NAMESPACE, "followLinks" )
                .text( String.valueOf( cRouting.isFollowLinks() ) ).endTag( NAMESPACE, "followLinks" );
        }

        // --------------------------------/
        // - Marshalling notFoundCacheTTL Attribute -/
        // --------------------------------/

        if ( cRouting.getNotFoundCacheTTL() != 1440 )
        {
            // The TTL is omitted when it is 1440, the same literal used for a repository's
            // notFoundCacheTTL. For example, 0 is written as "0".
            _serializer.startTag( NAMESPACE, "notFoundCacheTTL" )
                .text( String.valueOf( cRouting.getNotFoundCacheTTL() ) ).endTag( NAMESPACE, "notFoundCacheTTL" );
        }

        // -----------------------------/
        // - Marshalling groups Attribute -/
        // -----------------------------/

        if ( cRouting.getGroups() != null )
        {
            // The nested groups element is written last. If its flags are both true, it appears as
            // an empty element.
            writeCGroupsSetting( cRouting.getGroups(), "groups", _serializer );
        }

        // Closes the routing element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCRouting( CRouting cRouting, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCScheduleConfig.
     * 
     * @param cScheduleConfig
     * @param _serializer
     * @param _tagName
     */
    private void writeCScheduleConfig( CScheduleConfig cScheduleConfig, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes a task's schedule; writeCScheduledTask calls it with the tag "schedule". It
        // writes the type, two optional timestamps, two optional string lists and an optional cron
        // expression.
        _serializer.startTag( NAMESPACE, _tagName );

        // ------------------------/
        // - Marshalling type Attribute -/
        // ------------------------/

        if ( cScheduleConfig.getType() != null )
        {
            // type is written first when it is non-null.
            _serializer.startTag( NAMESPACE, "type" ).text( cScheduleConfig.getType() ).endTag( NAMESPACE, "type" );
        }

        // --------------------------------/
        // - Marshalling startDate Attribute -/
        // --------------------------------/

        if ( cScheduleConfig.getStartDate() != null )
        {
            // Dates are written as the decimal value of getTime(), which is milliseconds since the
            // epoch. For example, a Date whose getTime() returns 1000 is written as "1000". The
            // value does not depend on the time zone or the locale.
            _serializer.startTag( NAMESPACE, "startDate" )
                .text( String.valueOf( cScheduleConfig.getStartDate().getTime() ) ).endTag( NAMESPACE, "startDate" );
        }

        // ------------------------------/
        // - Marshalling endDate Attribute -/
        // ------------------------------/

        if ( cScheduleConfig.getEndDate() != null )
        {
            // endDate uses the same millisecond encoding as startDate.
            _serializer.startTag( NAMESPACE, "endDate" ).text( String.valueOf( cScheduleConfig.getEndDate().getTime() ) ).endTag( NAMESPACE,
                                                                                                                                  "endDate" );
        }

        // --------------------------------/
        // - Marshalling daysOfWeek Attribute -/
        // --------------------------------/

        if ( cScheduleConfig.getDaysOfWeek() != null && cScheduleConfig.getDaysOfWeek().size() > 0 )
        {
            // The outer daysOfWeek element is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "daysOfWeek" );
            // Entries are written in list order.
            for ( Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to String.
                String daysOfWeek = (String) iter.next();
                // Each entry is written as its own daysOfWeek element inside the outer element of
                // the same name.
                _serializer.startTag( NAMESPACE, "daysOfWeek" ).text( daysOfWeek ).endTag( NAMESPACE, "daysOfWeek" );
            }
            // Closes the outer daysOfWeek element.
            _serializer.endTag( NAMESPACE, "daysOfWeek" );
        }

        // ---------------------------------/
        // - Marshalling daysOfMonth Attribute -/
        // ---------------------------------/

        if ( cScheduleConfig.getDaysOfMonth() != null && cScheduleConfig.getDaysOfMonth().size() > 0 )
        {
            // The outer daysOfMonth element is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "daysOfMonth" );
            // Entries are written in list order.
            for ( Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to String.
                String daysOfMonth = (String) iter.next();
                // Each entry is written as a daysOfMonth element inside the outer element of the
                // same name.
                _serializer.startTag( NAMESPACE, "daysOfMonth" ).text( daysOfMonth ).endTag( NAMESPACE, "daysOfMonth" );
            }
            // Closes the outer daysOfMonth element.
            _serializer.endTag( NAMESPACE, "daysOfMonth" );
        }

        // ---------------------------------/
        // - Marshalling cronCommand Attribute -/
        // ---------------------------------/

        if ( cScheduleConfig.getCronCommand() != null )
        {
            // The cron expression is written as text; this method does not parse or check it.
            _serializer.startTag( NAMESPACE, "cronCommand" ).text( cScheduleConfig.getCronCommand() ).endTag( NAMESPACE,
                                                                                                             "cronCommand" );
        }

        // Closes the schedule element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCScheduleConfig( CScheduleConfig cScheduleConfig, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCScheduledTask.
     * 
     * @param cScheduledTask
     * @param _serializer
     * @param _tagName
     */
    private void writeCScheduledTask( CScheduledTask cScheduledTask, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes one scheduled task; writeConfiguration calls it with the tag "task". The strings
        // and timestamps are written when non-null and enabled is written only when true, followed
        // by the nested schedule and the property list.
        _serializer.startTag( NAMESPACE, _tagName );

        // ----------------------/
        // - Marshalling id Attribute -/
        // ----------------------/

        if ( cScheduledTask.getId() != null )
        {
            // The id is written first when present.
            _serializer.startTag( NAMESPACE, "id" ).text( cScheduledTask.getId() ).endTag( NAMESPACE, "id" );
        }

        // ------------------------/
        // - Marshalling name Attribute -/
        // ------------------------/

        if ( cScheduledTask.getName() != null )
        {
            // The name follows the id.
            _serializer.startTag( NAMESPACE, "name" ).text( cScheduledTask.getName() ).endTag( NAMESPACE, "name" );
        }

        // ---------------------------/
        // - Marshalling enabled Attribute -/
        // ---------------------------/

        if ( cScheduledTask.isEnabled() )
        {
            // enabled is written only when true; a disabled task has no enabled element.
            _serializer.startTag( NAMESPACE, "enabled" )
                .text( String.valueOf( cScheduledTask.isEnabled() ) ).endTag( NAMESPACE, "enabled" );
        }

        // ------------------------/
        // - Marshalling type Attribute -/
        // ------------------------/

        if ( cScheduledTask.getType() != null )
        {
            // type is written whenever it is non-null, with no literal comparison.
            _serializer.startTag( NAMESPACE, "type" ).text( cScheduledTask.getType() ).endTag( NAMESPACE, "type" );
        }

        // ----------------------------/
        // - Marshalling status Attribute -/
        // ----------------------------/

        if ( cScheduledTask.getStatus() != null )
        {
            // status is written as plain text whenever it is non-null.
            _serializer.startTag( NAMESPACE, "status" ).text( cScheduledTask.getStatus() ).endTag( NAMESPACE, "status" );
        }

        // ---------------------------/
        // - Marshalling lastRun Attribute -/
        // ---------------------------/

        if ( cScheduledTask.getLastRun() != null )
        {
            // lastRun is written as milliseconds since the epoch, the same encoding the schedule
            // dates use.
            _serializer.startTag( NAMESPACE, "lastRun" )
                .text( String.valueOf( cScheduledTask.getLastRun().getTime() ) ).endTag( NAMESPACE, "lastRun" );
        }

        // ---------------------------/
        // - Marshalling nextRun Attribute -/
        // ---------------------------/

        if ( cScheduledTask.getNextRun() != null )
        {
            // nextRun is written as a millisecond count in the same way.
            _serializer.startTag( NAMESPACE, "nextRun" )
                .text( String.valueOf( cScheduledTask.getNextRun().getTime() ) ).endTag( NAMESPACE, "nextRun" );
        }

        // -----------------------------/
        // - Marshalling schedule Attribute -/
        // -----------------------------/

        if ( cScheduledTask.getSchedule() != null )
        {
            // The schedule is nested after the timestamps.
            writeCScheduleConfig( cScheduledTask.getSchedule(), "schedule", _serializer );
        }

        // -------------------------------/
        // - Marshalling properties Attribute -/
        // -------------------------------/

        if ( cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0 )
        {
            // The properties wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "properties" );
            // Properties are written in list order.
            for ( Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CProps.
                CProps o = (CProps) iter.next();
                // Each pair is written under the tag "property".
                writeCProps( o, "property", _serializer );
            }
            // Closes the properties wrapper.
            _serializer.endTag( NAMESPACE, "properties" );
        }

        // Closes the task element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCScheduledTask( CScheduledTask cScheduledTask, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCSecurity.
     * 
     * @param cSecurity
     * @param _serializer
     * @param _tagName
     */
    private void writeCSecurity( CSecurity cSecurity, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes the security section; writeConfiguration calls it with the tag "security". Two
        // flags are written only when true, two strings are compared with "anonymous", and the
        // realm list comes last.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------------/
        // - Marshalling enabled Attribute -/
        // ---------------------------/

        if ( cSecurity.isEnabled() )
        {
            // enabled is written only when true.
            _serializer.startTag( NAMESPACE, "enabled" ).text( String.valueOf( cSecurity.isEnabled() ) ).endTag( NAMESPACE,
                                                                                                                 "enabled" );
        }

        // ---------------------------------------/
        // - Marshalling anonymousAccessEnabled Attribute -/
        // ---------------------------------------/

        if ( cSecurity.isAnonymousAccessEnabled() )
        {
            // anonymousAccessEnabled is written only when true.
            _serializer.startTag( NAMESPACE, "anonymousAccessEnabled" )
                .text( String.valueOf( cSecurity.isAnonymousAccessEnabled() ) )
                .endTag( NAMESPACE, "anonymousAccessEnabled" );
        }

        // ---------------------------------/
        // - Marshalling anonymousUsername Attribute -/
        // ---------------------------------/

        if ( cSecurity.getAnonymousUsername() != null && !cSecurity.getAnonymousUsername().equals( "anonymous" ) )
        {
            // anonymousUsername is dropped when it is null or exactly "anonymous"; for example,
            // "guest" is written.
            _serializer.startTag( NAMESPACE, "anonymousUsername" )
                .text( cSecurity.getAnonymousUsername() ).endTag( NAMESPACE, "anonymousUsername" );
        }

        // ---------------------------------/
        // - Marshalling anonymousPassword Attribute -/
        // ---------------------------------/

        if ( cSecurity.getAnonymousPassword() != null && !cSecurity.getAnonymousPassword().equals( "anonymous" ) )
        {
            // anonymousPassword uses the same "anonymous" comparison as the username,
            // independently of it.
            _serializer.startTag( NAMESPACE, "anonymousPassword" )
                .text( cSecurity.getAnonymousPassword() ).endTag( NAMESPACE, "anonymousPassword" );
        }

        // --------------------------/
        // - Marshalling realms Attribute -/
        // --------------------------/

        if ( cSecurity.getRealms() != null && cSecurity.getRealms().size() > 0 )
        {
            // The realms wrapper is written only when at least one realm exists.
            _serializer.startTag( NAMESPACE, "realms" );
            // Realms are written in list order, which this method keeps as it is.
            for ( Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext(); )
            {
                // Each realm is cast to String.
                String realm = (String) iter.next();
                // Each realm becomes one realm element; duplicates are written again.
                _serializer.startTag( NAMESPACE, "realm" ).text( realm ).endTag( NAMESPACE, "realm" );
            }
            // Closes the realms wrapper.
            _serializer.endTag( NAMESPACE, "realms" );
        }

        // Closes the security element.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCSecurity( CSecurity cSecurity, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeCSmtpConfiguration.
     * 
     * @param cSmtpConfiguration
     * @param _serializer
     * @param _tagName
     */
    private void writeCSmtpConfiguration( CSmtpConfiguration cSmtpConfiguration, String _tagName,
                                          XmlSerializer _serializer )
        throws IOException
    {
        // Writes the SMTP settings; writeConfiguration calls it with the tag "smtpConfiguration".
        // host, username and password are written when non-null, the port is compared with -1,
        // three flags are written only when true, and the system address is compared with a fixed
        // literal.
        _serializer.startTag( NAMESPACE, _tagName );

        // ---------------------/
        // - Marshalling host Attribute -/
        // ---------------------/

        if ( cSmtpConfiguration.getHost() != null )
        {
            // host is written first when it is non-null.
            _serializer.startTag( NAMESPACE, "host" ).text( cSmtpConfiguration.getHost() ).endTag( NAMESPACE, "host" );
        }

        // ---------------------/
        // - Marshalling port Attribute -/
        // ---------------------/

        if ( cSmtpConfiguration.getPort() != -1 )
        {
            // Only -1 is omitted. For example, 25 is written as "25", and 0 is also written.
            _serializer.startTag( NAMESPACE, "port" )
                .text( String.valueOf( cSmtpConfiguration.getPort() ) ).endTag( NAMESPACE, "port" );
        }

        // ------------------------------/
        // - Marshalling sslEnabled Attribute -/
        // ------------------------------/

        if ( cSmtpConfiguration.isSslEnabled() )
        {
            // sslEnabled is written only when true.
            _serializer.startTag( NAMESPACE, "sslEnabled" )
                .text( String.valueOf( cSmtpConfiguration.isSslEnabled() ) ).endTag( NAMESPACE, "sslEnabled" );
        }

        // ------------------------------/
        // - Marshalling tlsEnabled Attribute -/
        // ------------------------------/

        if ( cSmtpConfiguration.isTlsEnabled() )
        {
            // tlsEnabled is written only when true; this method does not check it against
            // sslEnabled.
            _serializer.startTag( NAMESPACE, "tlsEnabled" )
                .text( String.valueOf( cSmtpConfiguration.isTlsEnabled() ) ).endTag( NAMESPACE, "tlsEnabled" );
        }

        // -------------------------/
        // - Marshalling username Attribute -/
        // -------------------------/

        if ( cSmtpConfiguration.getUsername() != null )
        {
            // username is written when it is non-null.
            _serializer.startTag( NAMESPACE, "username" ).text( cSmtpConfiguration.getUsername() ).endTag( NAMESPACE,
                                                                                                            "username" );
        }

        // -------------------------/
        // - Marshalling password Attribute -/
        // -------------------------/

        if ( cSmtpConfiguration.getPassword() != null )
        {
            // password is written as text content when it is non-null, with XML escaping only.
            _serializer.startTag( NAMESPACE, "password" ).text( cSmtpConfiguration.getPassword() ).endTag( NAMESPACE,
                                                                                                            "password" );
        }

        // ----------------------------/
        // - Marshalling debugMode Attribute -/
        // ----------------------------/

        if ( cSmtpConfiguration.isDebugMode() )
        {
            // debugMode is written only when true.
            _serializer.startTag( NAMESPACE, "debugMode" )
                .text( String.valueOf( cSmtpConfiguration.isDebugMode() ) ).endTag( NAMESPACE, "debugMode" );
        }

        // ----------------------------------------/
        // - Marshalling systemEmailAddress Attribute -/
        // ----------------------------------------/

        if ( cSmtpConfiguration.getSystemEmailAddress() != null &&
            !cSmtpConfiguration.getSystemEmailAddress().equals( "system-mailer@vendor.example" ) )
        {
            // The address is omitted when it is null or exactly equal to the literal in the
            // condition; any other non-null address is written.
            _serializer.startTag( NAMESPACE, "systemEmailAddress" )
                .text( cSmtpConfiguration.getSystemEmailAddress() ).endTag( NAMESPACE, "systemEmailAddress" );
        }

        // Closes the SMTP element, which is the last child of the root.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeCSmtpConfiguration( CSmtpConfiguration cSmtpConfiguration, String _tagName, XmlSerializer _serializer )

    /**
     * Method writeConfiguration.
     * 
     * @param configuration
     * @param _serializer
     * @param _tagName
     */
    private void writeConfiguration( Configuration configuration, String _tagName, XmlSerializer _serializer )
        throws IOException
    {
        // Writes the root element and its sections in a fixed order. The order is version, then
        // the security, connection, proxy, REST and routing blocks, then the repository lists and
        // grouping, then remote instances, targets and tasks, and finally SMTP. Changing the
        // statement order changes the element sequence in every written file.
        _serializer.startTag( NAMESPACE, _tagName );

        // ------------------------/
        // - Marshalling version Attribute -/
        // ------------------------/

        if ( configuration.getVersion() != null )
        {
            // version is the first child of the root and is written only when it is non-null.
            _serializer.startTag( NAMESPACE, "version" ).text( configuration.getVersion() ).endTag( NAMESPACE,
                                                                                                    "version" );
        }

        // --------------------------/
        // - Marshalling security Attribute -/
        // --------------------------/

        if ( configuration.getSecurity() != null )
        {
            // Security follows version when it is present.
            writeCSecurity( configuration.getSecurity(), "security", _serializer );
        }

        // -----------------------------------------/
        // - Marshalling globalConnectionSettings Attribute -/
        // -----------------------------------------/

        if ( configuration.getGlobalConnectionSettings() != null )
        {
            // The shared connection settings writer is used here with the tag
            // "globalConnectionSettings", so its 10000 and 3 omission rules also apply at the top
            // level.
            writeCRemoteConnectionSettings( configuration.getGlobalConnectionSettings(), "globalConnectionSettings",
                                            _serializer );
        }

        // -------------------------------------------/
        // - Marshalling globalHttpProxySettings Attribute -/
        // -------------------------------------------/

        if ( configuration.getGlobalHttpProxySettings() != null )
        {
            // The proxy settings writer is used with the tag "globalHttpProxySettings"; a port of
            // 0 is omitted here as well.
            writeCRemoteHttpProxySettings( configuration.getGlobalHttpProxySettings(), "globalHttpProxySettings",
                                           _serializer );
        }

        // ---------------------------/
        // - Marshalling restApi Attribute -/
        // ---------------------------/

        if ( configuration.getRestApi() != null )
        {
            // REST API settings follow the global proxy.
            writeCRestApiSettings( configuration.getRestApi(), "restApi", _serializer );
        }

        // ----------------------------/
        // - Marshalling httpProxy Attribute -/
        // ----------------------------/

        if ( configuration.getHttpProxy() != null )
        {
            // HTTP proxy settings come before routing.
            writeCHttpProxySettings( configuration.getHttpProxy(), "httpProxy", _serializer );
        }

        // ----------------------------/
        // - Marshalling routing Attribute -/
        // ----------------------------/

        if ( configuration.getRouting() != null )
        {
            // Routing settings follow the HTTP proxy.
            writeCRouting( configuration.getRouting(), "routing", _serializer );
        }

        // -------------------------------/
        // - Marshalling repositories Attribute -/
        // -------------------------------/

        if ( configuration.getRepositories() != null && configuration.getRepositories().size() > 0 )
        {
            // The repositories wrapper is written only for a non-empty list, so a configuration
            // with no repositories has no such element.
            _serializer.startTag( NAMESPACE, "repositories" );
            // Repositories are written in list order.
            for ( Iterator iter = configuration.getRepositories().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CRepository; any other type fails with ClassCastException
                // mid-document.
                CRepository o = (CRepository) iter.next();
                // Each repository is written under the tag "repository".
                writeCRepository( o, "repository", _serializer );
            }
            // Closes the repositories wrapper before the shadows.
            _serializer.endTag( NAMESPACE, "repositories" );
        }

        // --------------------------------------/
        // - Marshalling repositoryShadows Attribute -/
        // --------------------------------------/

        if ( configuration.getRepositoryShadows() != null && configuration.getRepositoryShadows().size() > 0 )
        {
            // The shadows wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "repositoryShadows" );
            // Shadows are written in list order.
            for ( Iterator iter = configuration.getRepositoryShadows().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CRepositoryShadow.
                CRepositoryShadow o = (CRepositoryShadow) iter.next();
                // Each shadow is written under the tag "repositoryShadow".
                writeCRepositoryShadow( o, "repositoryShadow", _serializer );
            }
            // Closes the shadows wrapper.
            _serializer.endTag( NAMESPACE, "repositoryShadows" );
        }

        // ---------------------------------------/
        // - Marshalling repositoryGrouping Attribute -/
        // ---------------------------------------/

        if ( configuration.getRepositoryGrouping() != null )
        {
            // Grouping is a single optional object rather than a list, so it has no wrapper
            // element.
            writeCRepositoryGrouping( configuration.getRepositoryGrouping(), "repositoryGrouping", _serializer );
        }

        // --------------------------------------/
        // - Marshalling remoteNexusInstances Attribute -/
        // --------------------------------------/

        if ( configuration.getRemoteNexusInstances() != null && configuration.getRemoteNexusInstances().size() > 0 )
        {
            // The remote instances wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "remoteNexusInstances" );
            // Remote instances are written in list order.
            for ( Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CRemoteNexusInstance.
                CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
                // Each instance is written under the tag "remoteNexusInstance".
                writeCRemoteNexusInstance( o, "remoteNexusInstance", _serializer );
            }
            // Closes the remote instances wrapper.
            _serializer.endTag( NAMESPACE, "remoteNexusInstances" );
        }

        // ---------------------------------------/
        // - Marshalling repositoryTargets Attribute -/
        // ---------------------------------------/

        if ( configuration.getRepositoryTargets() != null && configuration.getRepositoryTargets().size() > 0 )
        {
            // The targets wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "repositoryTargets" );
            // Targets are written in list order.
            for ( Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CRepositoryTarget.
                CRepositoryTarget o = (CRepositoryTarget) iter.next();
                // Each target is written under the tag "repositoryTarget".
                writeCRepositoryTarget( o, "repositoryTarget", _serializer );
            }
            // Closes the targets wrapper.
            _serializer.endTag( NAMESPACE, "repositoryTargets" );
        }

        // ----------------------------/
        // - Marshalling tasks Attribute -/
        // ----------------------------/

        if ( configuration.getTasks() != null && configuration.getTasks().size() > 0 )
        {
            // The tasks wrapper is written only for a non-empty list.
            _serializer.startTag( NAMESPACE, "tasks" );
            // Tasks are written in list order.
            for ( Iterator iter = configuration.getTasks().iterator(); iter.hasNext(); )
            {
                // Each entry is cast to CScheduledTask.
                CScheduledTask o = (CScheduledTask) iter.next();
                // Each task is written under the tag "task".
                writeCScheduledTask( o, "task", _serializer );
            }
            // Closes the tasks wrapper.
            _serializer.endTag( NAMESPACE, "tasks" );
        }

        // ----------------------------------/
        // - Marshalling smtpConfiguration Attribute -/
        // ----------------------------------/

        if ( configuration.getSmtpConfiguration() != null )
        {
            // SMTP settings are the final section under the root.
            writeCSmtpConfiguration( configuration.getSmtpConfiguration(), "smtpConfiguration", _serializer );
        }

        // Closes the root element. The public write method then calls endDocument, which flushes
        // the output.
        _serializer.endTag( NAMESPACE, _tagName );
    } //-- void writeConfiguration( Configuration configuration, String _tagName, XmlSerializer _serializer )

}
