/*
 * Serializes an in-memory configuration model to indented XML through a plexus-utils XmlPull
 * serializer. Either public write method builds and configures a serializer, opens the document
 * and hands off to writeConfiguration, which walks down the model tree by calling one private
 * writer per model type. Each writer opens an element under the tag name its caller chose, writes
 * child elements and nested objects, and closes that element. The serializer is the only shared
 * state and is passed down explicitly, so start and end tag calls must stay balanced inside every
 * method. Null fields, empty collections and fields equal to a hard-coded default are left out of
 * the output.
 */
package org.sonatype.nexus.configuration.model.v1_0_3.io.xpp3;

import java.io.IOException;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_3.CAdvancedSchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.CAuthSource;
import org.sonatype.nexus.configuration.model.v1_0_3.CAuthzSource;
import org.sonatype.nexus.configuration.model.v1_0_3.CDailySchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_3.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_3.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_3.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_3.CMonthlySchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.COnceSchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.CProps;
import org.sonatype.nexus.configuration.model.v1_0_3.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_3.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_3.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_3.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_3.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_3.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_3.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_3.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_3.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_3.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_3.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_3.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_3.CRunNowSchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.CSchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_3.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_3.CTaskConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_3.CWeeklySchedule;
import org.sonatype.nexus.configuration.model.v1_0_3.Configuration;

//----------------------------------/
//- NexusConfigurationXpp3Writer -/
//----------------------------------/

/**
 * Class NexusConfigurationXpp3Writer.
 */
public class NexusConfigurationXpp3Writer {

  // -----------------------------/
  // - Class/Member Variables -/
  // -----------------------------/

  /**
   * Field NAMESPACE.
   */
  private static final java.lang.String NAMESPACE = null;

  // ------------/
  // - Methods -/
  // ------------/

  /**
   * Method write.
   * 
   * @param configuration
   * @param writer
   * @throws IOException
   */
  public void write(java.io.Writer writer, Configuration configuration) throws java.io.IOException {
    // The class holds no mutable state apart from the null namespace constant, and each call
    // builds its own serializer, so separate write calls do not share output state.
    XmlSerializer serializer = new MXSerializer();
    // These property URIs are the standard XmlPull serializer options; this one indents nested
    // elements by two spaces per level.
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
    // Fixes the line separator to a single line feed, so the output is the same whatever the
    // platform's own separator is.
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
    // Characters go straight to the caller's writer, which does any byte encoding itself; the
    // encoding passed to startDocument below only labels the XML declaration, so it should match
    // how that writer encodes.
    serializer.setOutput(writer);
    // Writes the XML declaration and must follow setOutput; a null model encoding leaves the
    // encoding attribute out, and the null second argument leaves out the standalone attribute.
    serializer.startDocument(configuration.getModelEncoding(), null);
    // The root element is always named nexusConfiguration; every other element in the document
    // comes from the descent that starts here.
    writeConfiguration(configuration, "nexusConfiguration", serializer);
    // Closes any tags still open and flushes the serializer; without this call the tail of the
    // document can stay buffered and never reach the writer.
    serializer.endDocument();
  }

  /**
   * Method write.
   * 
   * @param configuration
   * @param stream
   * @throws IOException
   */
  public void write(java.io.OutputStream stream, Configuration configuration) throws java.io.IOException {
    XmlSerializer serializer = new MXSerializer();
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
    // Unlike the writer variant, the serializer itself turns characters into bytes here, using the
    // model encoding, so the declared encoding and the real byte encoding come from the same
    // value.
    serializer.setOutput(stream, configuration.getModelEncoding());
    // Passes the same encoding again so the XML declaration names the encoding that setOutput just
    // used for the bytes.
    serializer.startDocument(configuration.getModelEncoding(), null);
    writeConfiguration(configuration, "nexusConfiguration", serializer);
    // Ending the document flushes, pushing the last encoded bytes out to the stream.
    serializer.endDocument();
  }

  /**
   * Method writeCAdvancedSchedule.
   * 
   * @param cAdvancedSchedule
   */
  private void writeCAdvancedSchedule(CAdvancedSchedule cAdvancedSchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    // As in every writer here, the wrapping element is emitted whenever the object itself is
    // non-null, even if none of its fields qualify, so a present object with only nulls or
    // defaults still shows up as an empty element.
    serializer.startTag(NAMESPACE, tagName);

    // The cron string is copied as element text; the serializer escapes markup characters such as
    // < and & in it.
    if (cAdvancedSchedule.getCronCommand() != null) {
      serializer.startTag(NAMESPACE, "cronCommand").text(cAdvancedSchedule.getCronCommand()).endTag(NAMESPACE, "cronCommand");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCAuthSource.
   * 
   * @param cAuthSource
   */
  private void writeCAuthSource(CAuthSource cAuthSource, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // The type is omitted both when null and when it equals "properties", which is treated as the
    // default; the comparison is case-sensitive, so "Properties" would still be written.
    if (cAuthSource.getType() != null && !cAuthSource.getType().equals("properties")) {
      serializer.startTag(NAMESPACE, "type").text(cAuthSource.getType()).endTag(NAMESPACE, "type");
    }

    // A null list and an empty list both produce no properties wrapper at all, so the XML does not
    // tell the two cases apart.
    if (cAuthSource.getProperties() != null && cAuthSource.getProperties().size() > 0) {
      serializer.startTag(NAMESPACE, "properties");
      for (java.util.Iterator iter = cAuthSource.getProperties().iterator(); iter.hasNext();) {
        // The raw iterator is cast entry by entry, so a list holding anything other than CProps
        // fails here with ClassCastException after earlier elements are already written.
        CProps o = (CProps) iter.next();
        // Each entry becomes a property element holding key and value children, written in list
        // order.
        writeCProps(o, "property", serializer);
      }
      serializer.endTag(NAMESPACE, "properties");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCAuthzSource.
   * 
   * @param cAuthzSource
   */
  private void writeCAuthzSource(CAuthzSource cAuthzSource, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Unlike the authentication source, no value of id or type is treated as a default here; any
    // non-null value is written.
    if (cAuthzSource.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cAuthzSource.getId()).endTag(NAMESPACE, "id");
    }

    if (cAuthzSource.getType() != null) {
      serializer.startTag(NAMESPACE, "type").text(cAuthzSource.getType()).endTag(NAMESPACE, "type");
    }

    // Realm properties reuse the same property writer, so their layout matches
    // authentication-source properties exactly.
    if (cAuthzSource.getProperties() != null && cAuthzSource.getProperties().size() > 0) {
      serializer.startTag(NAMESPACE, "properties");
      for (java.util.Iterator iter = cAuthzSource.getProperties().iterator(); iter.hasNext();) {
        CProps o = (CProps) iter.next();
        writeCProps(o, "property", serializer);
      }
      serializer.endTag(NAMESPACE, "properties");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCDailySchedule.
   * 
   * @param cDailySchedule
   */
  private void writeCDailySchedule(CDailySchedule cDailySchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    if (cDailySchedule.getEndDate() != null) {
      // Dates are written as their getTime() value, milliseconds since the epoch, so no time zone
      // or text format is stored; a date one second after the epoch becomes
      // <endDate>1000</endDate>.
      serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cDailySchedule.getEndDate().getTime())).endTag(NAMESPACE, "endDate");
    }

    // The order of these blocks sets the element order in the output, endDate first and then
    // startDate.
    if (cDailySchedule.getStartDate() != null) {
      serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cDailySchedule.getStartDate().getTime())).endTag(NAMESPACE, "startDate");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCGroupsSetting.
   * 
   * @param cGroupsSetting
   */
  private void writeCGroupsSetting(CGroupsSetting cGroupsSetting, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Both flags count true as their default and are written only when false; for example
    // mergeMetadata false gives <mergeMetadata>false</mergeMetadata>, and with both true the
    // groups element is left empty.
    if (cGroupsSetting.isStopItemSearchOnFirstFoundFile() != true) {
      serializer.startTag(NAMESPACE, "stopItemSearchOnFirstFoundFile").text(String.valueOf(cGroupsSetting.isStopItemSearchOnFirstFoundFile())).endTag(NAMESPACE, "stopItemSearchOnFirstFoundFile");
    }

    if (cGroupsSetting.isMergeMetadata() != true) {
      serializer.startTag(NAMESPACE, "mergeMetadata").text(String.valueOf(cGroupsSetting.isMergeMetadata())).endTag(NAMESPACE, "mergeMetadata");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCGroupsSettingPathMappingItem.
   * 
   * @param cGroupsSettingPathMappingItem
   */
  private void writeCGroupsSettingPathMappingItem(CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Identifier, pattern and route type are each independent: any subset that is non-null
    // appears, always in this order.
    if (cGroupsSettingPathMappingItem.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cGroupsSettingPathMappingItem.getId()).endTag(NAMESPACE, "id");
    }

    if (cGroupsSettingPathMappingItem.getRoutePattern() != null) {
      serializer.startTag(NAMESPACE, "routePattern").text(cGroupsSettingPathMappingItem.getRoutePattern()).endTag(NAMESPACE, "routePattern");
    }

    if (cGroupsSettingPathMappingItem.getRouteType() != null) {
      serializer.startTag(NAMESPACE, "routeType").text(cGroupsSettingPathMappingItem.getRouteType()).endTag(NAMESPACE, "routeType");
    }

    // Repository ids are plain strings, each wrapped in its own repository element in list order;
    // duplicates are written as they occur.
    if (cGroupsSettingPathMappingItem.getRepositories() != null && cGroupsSettingPathMappingItem.getRepositories().size() > 0) {
      serializer.startTag(NAMESPACE, "repositories");
      for (java.util.Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext();) {
        // Each entry is cast to String, so a list with other element types fails here with
        // ClassCastException.
        String repository = (String) iter.next();
        serializer.startTag(NAMESPACE, "repository").text(repository).endTag(NAMESPACE, "repository");
      }
      serializer.endTag(NAMESPACE, "repositories");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCHttpProxySettings.
   * 
   * @param cHttpProxySettings
   */
  private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Enabled defaults to false, so the element appears only when the proxy is enabled and then
    // always reads true.
    if (cHttpProxySettings.isEnabled() != false) {
      serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(NAMESPACE, "enabled");
    }

    // 8082 counts as the default port: 8082 is omitted, while 8080 is written as
    // <port>8080</port>.
    if (cHttpProxySettings.getPort() != 8082) {
      serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE, "port");
    }

    // Policy "strict" is dropped like null, since it counts as the default; any other policy text
    // is written unchanged.
    if (cHttpProxySettings.getProxyPolicy() != null && !cHttpProxySettings.getProxyPolicy().equals("strict")) {
      serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE, "proxyPolicy");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCLocalStorage.
   * 
   * @param cLocalStorage
   */
  private void writeCLocalStorage(CLocalStorage cLocalStorage, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Provider "file" is the default and omitted; other provider names are written.
    if (cLocalStorage.getProvider() != null && !cLocalStorage.getProvider().equals("file")) {
      serializer.startTag(NAMESPACE, "provider").text(cLocalStorage.getProvider()).endTag(NAMESPACE, "provider");
    }

    // The URL has no default, so any non-null value is written, including one identical to another
    // repository's.
    if (cLocalStorage.getUrl() != null) {
      serializer.startTag(NAMESPACE, "url").text(cLocalStorage.getUrl()).endTag(NAMESPACE, "url");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCMonthlySchedule.
   * 
   * @param cMonthlySchedule
   */
  private void writeCMonthlySchedule(CMonthlySchedule cMonthlySchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // The day list is written only when it has at least one entry; each day value is a string
    // written in list order.
    if (cMonthlySchedule.getDaysOfMonth() != null && cMonthlySchedule.getDaysOfMonth().size() > 0) {
      serializer.startTag(NAMESPACE, "daysOfMonth");
      for (java.util.Iterator iter = cMonthlySchedule.getDaysOfMonth().iterator(); iter.hasNext();) {
        String daysOfMonth = (String) iter.next();
        serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
      }
      serializer.endTag(NAMESPACE, "daysOfMonth");
    }

    if (cMonthlySchedule.getEndDate() != null) {
      // End and start dates use the same millisecond conversion as the daily schedule, so both
      // schedule kinds store times alike.
      serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cMonthlySchedule.getEndDate().getTime())).endTag(NAMESPACE, "endDate");
    }

    if (cMonthlySchedule.getStartDate() != null) {
      serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cMonthlySchedule.getStartDate().getTime())).endTag(NAMESPACE, "startDate");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCOnceSchedule.
   * 
   * @param cOnceSchedule
   */
  private void writeCOnceSchedule(COnceSchedule cOnceSchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Only a start date exists for this schedule; a null start date leaves the element empty.
    if (cOnceSchedule.getStartDate() != null) {
      serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cOnceSchedule.getStartDate().getTime())).endTag(NAMESPACE, "startDate");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCProps.
   * 
   * @param cProps
   */
  private void writeCProps(CProps cProps, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // A null key or value drops only that child, so a property element can hold just one of the
    // two, or neither.
    if (cProps.getKey() != null) {
      serializer.startTag(NAMESPACE, "key").text(cProps.getKey()).endTag(NAMESPACE, "key");
    }

    if (cProps.getValue() != null) {
      serializer.startTag(NAMESPACE, "value").text(cProps.getValue()).endTag(NAMESPACE, "value");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteAuthentication.
   * 
   * @param cRemoteAuthentication
   */
  private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    // Every credential field is written as element text exactly as held in the model, each
    // independently: any non-null subset appears, always in this fixed order.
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
   * Method writeCRemoteConnectionSettings.
   * 
   * @param cRemoteConnectionSettings
   */
  private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // 10000 is the default timeout and is omitted; 5000 would be written as
    // <connectionTimeout>5000</connectionTimeout>.
    if (cRemoteConnectionSettings.getConnectionTimeout() != 10000) {
      serializer.startTag(NAMESPACE, "connectionTimeout").text(String.valueOf(cRemoteConnectionSettings.getConnectionTimeout())).endTag(NAMESPACE, "connectionTimeout");
    }

    // A retry count of 3 is omitted, but 0 is written, so an explicit choice of no retries is
    // kept.
    if (cRemoteConnectionSettings.getRetrievalRetryCount() != 3) {
      serializer.startTag(NAMESPACE, "retrievalRetryCount").text(String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount())).endTag(NAMESPACE, "retrievalRetryCount");
    }

    // Null and empty query strings are both omitted, so the output holds only a non-empty query
    // string.
    if (cRemoteConnectionSettings.getQueryString() != null && !cRemoteConnectionSettings.getQueryString().equals("")) {
      serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString()).endTag(NAMESPACE, "queryString");
    }

    // The user agent is dropped only when it equals the built-in default string exactly; any
    // difference, even in case, writes it out.
    if (cRemoteConnectionSettings.getUserAgentString() != null && !cRemoteConnectionSettings.getUserAgentString().equals("Nexus/1.0")) {
      serializer.startTag(NAMESPACE, "userAgentString").text(cRemoteConnectionSettings.getUserAgentString()).endTag(NAMESPACE, "userAgentString");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteHttpProxySettings.
   * 
   * @param cRemoteHttpProxySettings
   */
  private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    if (cRemoteHttpProxySettings.getProxyHostname() != null) {
      serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname()).endTag(NAMESPACE, "proxyHostname");
    }

    // Port 0 is treated as the default and omitted, so an unset port and an explicit 0 produce the
    // same XML.
    if (cRemoteHttpProxySettings.getProxyPort() != 0) {
      serializer.startTag(NAMESPACE, "proxyPort").text(String.valueOf(cRemoteHttpProxySettings.getProxyPort())).endTag(NAMESPACE, "proxyPort");
    }

    // Uses the same authentication writer as remote storage, nested under an authentication
    // element, so both places share one layout.
    if (cRemoteHttpProxySettings.getAuthentication() != null) {
      writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteNexusInstance.
   * 
   * @param cRemoteNexusInstance
   */
  private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Alias and instance URL are written whenever non-null; neither has a default value.
    if (cRemoteNexusInstance.getAlias() != null) {
      serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
    }

    if (cRemoteNexusInstance.getInstanceUrl() != null) {
      serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl()).endTag(NAMESPACE, "instanceUrl");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteStorage.
   * 
   * @param cRemoteStorage
   */
  private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Provider "apacheHttpClient3x" counts as the default and is omitted like null.
    if (cRemoteStorage.getProvider() != null && !cRemoteStorage.getProvider().equals("apacheHttpClient3x")) {
      serializer.startTag(NAMESPACE, "provider").text(cRemoteStorage.getProvider()).endTag(NAMESPACE, "provider");
    }

    if (cRemoteStorage.getUrl() != null) {
      serializer.startTag(NAMESPACE, "url").text(cRemoteStorage.getUrl()).endTag(NAMESPACE, "url");
    }

    // Nested objects follow the scalar fields: authentication, then connectionSettings, then
    // httpProxySettings, each only when present.
    if (cRemoteStorage.getAuthentication() != null) {
      writeCRemoteAuthentication(cRemoteStorage.getAuthentication(), "authentication", serializer);
    }

    if (cRemoteStorage.getConnectionSettings() != null) {
      // Per-storage connection settings go through the same writer as the global ones, so the same
      // defaults such as the 10000 timeout are dropped here too.
      writeCRemoteConnectionSettings(cRemoteStorage.getConnectionSettings(), "connectionSettings", serializer);
    }

    if (cRemoteStorage.getHttpProxySettings() != null) {
      writeCRemoteHttpProxySettings(cRemoteStorage.getHttpProxySettings(), "httpProxySettings", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepository.
   * 
   * @param cRepository
   */
  private void writeCRepository(CRepository cRepository, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    // Scalar fields come first in a fixed order, then the nested localStorage and remoteStorage
    // blocks; reordering these blocks changes the element order in the output.
    serializer.startTag(NAMESPACE, tagName);

    if (cRepository.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
    }

    if (cRepository.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
    }

    // Each string setting below has its own omitted default: localStatus inService, proxyMode
    // allow, type maven2, repositoryPolicy release, checksumPolicy warn.
    if (cRepository.getLocalStatus() != null && !cRepository.getLocalStatus().equals("inService")) {
      serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus()).endTag(NAMESPACE, "localStatus");
    }

    if (cRepository.getProxyMode() != null && !cRepository.getProxyMode().equals("allow")) {
      serializer.startTag(NAMESPACE, "proxyMode").text(cRepository.getProxyMode()).endTag(NAMESPACE, "proxyMode");
    }

    if (cRepository.getType() != null && !cRepository.getType().equals("maven2")) {
      serializer.startTag(NAMESPACE, "type").text(cRepository.getType()).endTag(NAMESPACE, "type");
    }

    // allowWrite, maintainProxiedRepositoryMetadata and downloadRemoteIndexes default to false and
    // appear only when true; browseable and indexable default to true and appear only when false.
    if (cRepository.isAllowWrite() != false) {
      serializer.startTag(NAMESPACE, "allowWrite").text(String.valueOf(cRepository.isAllowWrite())).endTag(NAMESPACE, "allowWrite");
    }

    if (cRepository.isBrowseable() != true) {
      serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable())).endTag(NAMESPACE, "browseable");
    }

    if (cRepository.isIndexable() != true) {
      serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable())).endTag(NAMESPACE, "indexable");
    }

    // The three cache and age values share 1440 as their default; artifactMaxAge 60 is written as
    // <artifactMaxAge>60</artifactMaxAge> while a metadataMaxAge of 1440 is left out.
    if (cRepository.getNotFoundCacheTTL() != 1440) {
      serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRepository.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
    }

    if (cRepository.getArtifactMaxAge() != 1440) {
      serializer.startTag(NAMESPACE, "artifactMaxAge").text(String.valueOf(cRepository.getArtifactMaxAge())).endTag(NAMESPACE, "artifactMaxAge");
    }

    if (cRepository.getMetadataMaxAge() != 1440) {
      serializer.startTag(NAMESPACE, "metadataMaxAge").text(String.valueOf(cRepository.getMetadataMaxAge())).endTag(NAMESPACE, "metadataMaxAge");
    }

    if (cRepository.isMaintainProxiedRepositoryMetadata() != false) {
      serializer.startTag(NAMESPACE, "maintainProxiedRepositoryMetadata").text(String.valueOf(cRepository.isMaintainProxiedRepositoryMetadata())).endTag(NAMESPACE, "maintainProxiedRepositoryMetadata");
    }

    if (cRepository.getRepositoryPolicy() != null && !cRepository.getRepositoryPolicy().equals("release")) {
      serializer.startTag(NAMESPACE, "repositoryPolicy").text(cRepository.getRepositoryPolicy()).endTag(NAMESPACE, "repositoryPolicy");
    }

    if (cRepository.getChecksumPolicy() != null && !cRepository.getChecksumPolicy().equals("warn")) {
      serializer.startTag(NAMESPACE, "checksumPolicy").text(cRepository.getChecksumPolicy()).endTag(NAMESPACE, "checksumPolicy");
    }

    if (cRepository.isDownloadRemoteIndexes() != false) {
      serializer.startTag(NAMESPACE, "downloadRemoteIndexes").text(String.valueOf(cRepository.isDownloadRemoteIndexes())).endTag(NAMESPACE, "downloadRemoteIndexes");
    }

    // The realm id has no default and is written whenever non-null.
    if (cRepository.getRealmId() != null) {
      serializer.startTag(NAMESPACE, "realmId").text(cRepository.getRealmId()).endTag(NAMESPACE, "realmId");
    }

    // A null local storage produces no localStorage element at all, rather than an empty one.
    if (cRepository.getLocalStorage() != null) {
      writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
    }

    // Remote storage is nested the same way and pulls in its own authentication, connection and
    // proxy children when present.
    if (cRepository.getRemoteStorage() != null) {
      writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepositoryGroup.
   * 
   * @param cRepositoryGroup
   */
  private void writeCRepositoryGroup(CRepositoryGroup cRepositoryGroup, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // A group is identified by groupId here rather than id, unlike repositories and shadows.
    if (cRepositoryGroup.getGroupId() != null) {
      serializer.startTag(NAMESPACE, "groupId").text(cRepositoryGroup.getGroupId()).endTag(NAMESPACE, "groupId");
    }

    if (cRepositoryGroup.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepositoryGroup.getName()).endTag(NAMESPACE, "name");
    }

    // Member repository ids are written in list order, so the order of members in the model is
    // kept in the XML.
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
   * Method writeCRepositoryGrouping.
   * 
   * @param cRepositoryGrouping
   */
  private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Path mappings are written before repository groups; each list is skipped entirely when null
    // or empty.
    if (cRepositoryGrouping.getPathMappings() != null && cRepositoryGrouping.getPathMappings().size() > 0) {
      serializer.startTag(NAMESPACE, "pathMappings");
      for (java.util.Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext();) {
        CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();
        writeCGroupsSettingPathMappingItem(o, "pathMapping", serializer);
      }
      serializer.endTag(NAMESPACE, "pathMappings");
    }

    if (cRepositoryGrouping.getRepositoryGroups() != null && cRepositoryGrouping.getRepositoryGroups().size() > 0) {
      serializer.startTag(NAMESPACE, "repositoryGroups");
      for (java.util.Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext();) {
        CRepositoryGroup o = (CRepositoryGroup) iter.next();
        // Each group goes through writeCRepositoryGroup under a repositoryGroup element.
        writeCRepositoryGroup(o, "repositoryGroup", serializer);
      }
      serializer.endTag(NAMESPACE, "repositoryGroups");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepositoryShadow.
   * 
   * @param cRepositoryShadow
   */
  private void writeCRepositoryShadow(CRepositoryShadow cRepositoryShadow, java.lang.String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    if (cRepositoryShadow.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cRepositoryShadow.getId()).endTag(NAMESPACE, "id");
    }

    if (cRepositoryShadow.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepositoryShadow.getName()).endTag(NAMESPACE, "name");
    }

    // The shadow's local status has the same inService default as a repository's and is omitted in
    // the same way.
    if (cRepositoryShadow.getLocalStatus() != null && !cRepositoryShadow.getLocalStatus().equals("inService")) {
      serializer.startTag(NAMESPACE, "localStatus").text(cRepositoryShadow.getLocalStatus()).endTag(NAMESPACE, "localStatus");
    }

    // shadowOf holds plain text and is written whenever non-null.
    if (cRepositoryShadow.getShadowOf() != null) {
      serializer.startTag(NAMESPACE, "shadowOf").text(cRepositoryShadow.getShadowOf()).endTag(NAMESPACE, "shadowOf");
    }

    // The shadow type default is maven1, unlike the maven2 default for repositories, so a shadow
    // of type maven2 is written out while one of type maven1 is not.
    if (cRepositoryShadow.getType() != null && !cRepositoryShadow.getType().equals("maven1")) {
      serializer.startTag(NAMESPACE, "type").text(cRepositoryShadow.getType()).endTag(NAMESPACE, "type");
    }

    // syncAtStartup defaults to false and appears only when true.
    if (cRepositoryShadow.isSyncAtStartup() != false) {
      serializer.startTag(NAMESPACE, "syncAtStartup").text(String.valueOf(cRepositoryShadow.isSyncAtStartup())).endTag(NAMESPACE, "syncAtStartup");
    }

    if (cRepositoryShadow.getRealmId() != null) {
      serializer.startTag(NAMESPACE, "realmId").text(cRepositoryShadow.getRealmId()).endTag(NAMESPACE, "realmId");
    }

    // Version constraints are written in list order under artifactVersionConstraints, each through
    // its own writer.
    if (cRepositoryShadow.getArtifactVersionConstraints() != null && cRepositoryShadow.getArtifactVersionConstraints().size() > 0) {
      serializer.startTag(NAMESPACE, "artifactVersionConstraints");
      for (java.util.Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator(); iter.hasNext();) {
        CRepositoryShadowArtifactVersionConstraint o = (CRepositoryShadowArtifactVersionConstraint) iter.next();
        writeCRepositoryShadowArtifactVersionConstraint(o, "artifactVersionConstraint", serializer);
      }
      serializer.endTag(NAMESPACE, "artifactVersionConstraints");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepositoryShadowArtifactVersionConstraint.
   * 
   * @param cRepositoryShadowArtifactVersionConstraint
   */
  private void writeCRepositoryShadowArtifactVersionConstraint(CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint,
      java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // groupId, artifactId and version are each optional on their own; a constraint with all three
    // null becomes an empty element.
    if (cRepositoryShadowArtifactVersionConstraint.getGroupId() != null) {
      serializer.startTag(NAMESPACE, "groupId").text(cRepositoryShadowArtifactVersionConstraint.getGroupId()).endTag(NAMESPACE, "groupId");
    }

    if (cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null) {
      serializer.startTag(NAMESPACE, "artifactId").text(cRepositoryShadowArtifactVersionConstraint.getArtifactId()).endTag(NAMESPACE, "artifactId");
    }

    if (cRepositoryShadowArtifactVersionConstraint.getVersion() != null) {
      serializer.startTag(NAMESPACE, "version").text(cRepositoryShadowArtifactVersionConstraint.getVersion()).endTag(NAMESPACE, "version");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRestApiSettings.
   * 
   * @param cRestApiSettings
   */
  private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // The base URL has no default and is written whenever non-null.
    if (cRestApiSettings.getBaseUrl() != null) {
      serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
    }

    // Access from "*" counts as the default and is omitted like null.
    if (cRestApiSettings.getAccessAllowedFrom() != null && !cRestApiSettings.getAccessAllowedFrom().equals("*")) {
      serializer.startTag(NAMESPACE, "accessAllowedFrom").text(cRestApiSettings.getAccessAllowedFrom()).endTag(NAMESPACE, "accessAllowedFrom");
    }

    // 10080 is the default token expiration and is omitted; any other number, including 0, is
    // written.
    if (cRestApiSettings.getAuthTokenExpiration() != 10080) {
      serializer.startTag(NAMESPACE, "authTokenExpiration").text(String.valueOf(cRestApiSettings.getAuthTokenExpiration())).endTag(NAMESPACE, "authTokenExpiration");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRouting.
   * 
   * @param cRouting
   */
  private void writeCRouting(CRouting cRouting, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // followLinks defaults to true and appears only when false.
    if (cRouting.isFollowLinks() != true) {
      serializer.startTag(NAMESPACE, "followLinks").text(String.valueOf(cRouting.isFollowLinks())).endTag(NAMESPACE, "followLinks");
    }

    // This routing-level value has the same 1440 default as the repository-level one but is stored
    // and compared on its own.
    if (cRouting.getNotFoundCacheTTL() != 1440) {
      serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRouting.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
    }

    // The groups settings are nested under a groups element through writeCGroupsSetting, which may
    // emit an empty element when both flags keep their defaults.
    if (cRouting.getGroups() != null) {
      writeCGroupsSetting(cRouting.getGroups(), "groups", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRunNowSchedule.
   * 
   * @param cRunNowSchedule
   */
  private void writeCRunNowSchedule(CRunNowSchedule cRunNowSchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    // No children are written, so the result is always an empty element under the given tag.
    serializer.startTag(NAMESPACE, tagName);
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCSchedule.
   * 
   * @param cSchedule
   */
  private void writeCSchedule(CSchedule cSchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCScheduledTask.
   * 
   * @param cScheduledTask
   */
  private void writeCScheduledTask(CScheduledTask cScheduledTask, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Fields go out in this order: id, name, enabled, type, status, lastRun, nextRun, schedule,
    // properties.
    if (cScheduledTask.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cScheduledTask.getId()).endTag(NAMESPACE, "id");
    }

    if (cScheduledTask.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cScheduledTask.getName()).endTag(NAMESPACE, "name");
    }

    // enabled defaults to false and appears only when true.
    if (cScheduledTask.isEnabled() != false) {
      serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cScheduledTask.isEnabled())).endTag(NAMESPACE, "enabled");
    }

    if (cScheduledTask.getType() != null) {
      serializer.startTag(NAMESPACE, "type").text(cScheduledTask.getType()).endTag(NAMESPACE, "type");
    }

    if (cScheduledTask.getStatus() != null) {
      serializer.startTag(NAMESPACE, "status").text(cScheduledTask.getStatus()).endTag(NAMESPACE, "status");
    }

    // Run times use the same millisecond conversion as the schedule dates.
    if (cScheduledTask.getLastRun() != null) {
      serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun().getTime())).endTag(NAMESPACE, "lastRun");
    }

    if (cScheduledTask.getNextRun() != null) {
      serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun().getTime())).endTag(NAMESPACE, "nextRun");
    }

    // The task's schedule is passed to writeCSchedule under a schedule element whenever it is
    // non-null.
    if (cScheduledTask.getSchedule() != null) {
      writeCSchedule(cScheduledTask.getSchedule(), "schedule", serializer);
    }

    // Task properties use the same property writer as security sources, one property element per
    // entry.
    if (cScheduledTask.getProperties() != null && cScheduledTask.getProperties().size() > 0) {
      serializer.startTag(NAMESPACE, "properties");
      for (java.util.Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext();) {
        CProps o = (CProps) iter.next();
        writeCProps(o, "property", serializer);
      }
      serializer.endTag(NAMESPACE, "properties");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCSecurity.
   * 
   * @param cSecurity
   */
  private void writeCSecurity(CSecurity cSecurity, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Both security flags default to false and are written only when true.
    if (cSecurity.isEnabled() != false) {
      serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cSecurity.isEnabled())).endTag(NAMESPACE, "enabled");
    }

    if (cSecurity.isAnonymousAccessEnabled() != false) {
      serializer.startTag(NAMESPACE, "anonymousAccessEnabled").text(String.valueOf(cSecurity.isAnonymousAccessEnabled())).endTag(NAMESPACE, "anonymousAccessEnabled");
    }

    // The authentication source is a single nested element, while realms below form a list.
    if (cSecurity.getAuthenticationSource() != null) {
      writeCAuthSource(cSecurity.getAuthenticationSource(), "authenticationSource", serializer);
    }

    // Each realm goes through writeCAuthzSource under a realm element, in list order.
    if (cSecurity.getRealms() != null && cSecurity.getRealms().size() > 0) {
      serializer.startTag(NAMESPACE, "realms");
      for (java.util.Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext();) {
        CAuthzSource o = (CAuthzSource) iter.next();
        writeCAuthzSource(o, "realm", serializer);
      }
      serializer.endTag(NAMESPACE, "realms");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCTaskConfiguration.
   * 
   * @param cTaskConfiguration
   */
  private void writeCTaskConfiguration(CTaskConfiguration cTaskConfiguration, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Tasks are written in list order, each as a task element; a null or empty list leaves the
    // element empty.
    if (cTaskConfiguration.getTasks() != null && cTaskConfiguration.getTasks().size() > 0) {
      serializer.startTag(NAMESPACE, "tasks");
      for (java.util.Iterator iter = cTaskConfiguration.getTasks().iterator(); iter.hasNext();) {
        CScheduledTask o = (CScheduledTask) iter.next();
        writeCScheduledTask(o, "task", serializer);
      }
      serializer.endTag(NAMESPACE, "tasks");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCWeeklySchedule.
   * 
   * @param cWeeklySchedule
   */
  private void writeCWeeklySchedule(CWeeklySchedule cWeeklySchedule, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);

    // Weekly days are strings, written only when the list has at least one entry.
    if (cWeeklySchedule.getDaysOfWeek() != null && cWeeklySchedule.getDaysOfWeek().size() > 0) {
      serializer.startTag(NAMESPACE, "daysOfWeek");
      for (java.util.Iterator iter = cWeeklySchedule.getDaysOfWeek().iterator(); iter.hasNext();) {
        String daysOfWeek = (String) iter.next();
        serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
      }
      serializer.endTag(NAMESPACE, "daysOfWeek");
    }

    // Dates use the same millisecond conversion as the other schedules, endDate before startDate.
    if (cWeeklySchedule.getEndDate() != null) {
      serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cWeeklySchedule.getEndDate().getTime())).endTag(NAMESPACE, "endDate");
    }

    if (cWeeklySchedule.getStartDate() != null) {
      serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cWeeklySchedule.getStartDate().getTime())).endTag(NAMESPACE, "startDate");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeConfiguration.
   * 
   * @param _nexusConfiguration
   */
  private void writeConfiguration(Configuration _nexusConfiguration, java.lang.String tagName, XmlSerializer serializer) throws java.io.IOException {
    // Root writer: the order of the blocks below fixes the element order of the whole document.
    serializer.startTag(NAMESPACE, tagName);

    // version has no default and is written whenever non-null.
    if (_nexusConfiguration.getVersion() != null) {
      serializer.startTag(NAMESPACE, "version").text(_nexusConfiguration.getVersion()).endTag(NAMESPACE, "version");
    }

    // The default is compared as literal text, placeholder included, so the placeholder is not
    // expanded first; an expanded path equal in meaning is still written out.
    if (_nexusConfiguration.getWorkingDirectory() != null && !_nexusConfiguration.getWorkingDirectory().equals("${basedir}/nexus-work")) {
      serializer.startTag(NAMESPACE, "workingDirectory").text(_nexusConfiguration.getWorkingDirectory()).endTag(NAMESPACE, "workingDirectory");
    }

    // The log directory follows the same rule, with its own literal placeholder default.
    if (_nexusConfiguration.getApplicationLogDirectory() != null && !_nexusConfiguration.getApplicationLogDirectory().equals("${basedir}/logs")) {
      serializer.startTag(NAMESPACE, "applicationLogDirectory").text(_nexusConfiguration.getApplicationLogDirectory()).endTag(
          NAMESPACE, "applicationLogDirectory");
    }

    if (_nexusConfiguration.getSecurity() != null) {
      writeCSecurity(_nexusConfiguration.getSecurity(), "security", serializer);
    }

    // Global connection settings use the same writer as per-repository ones, so the same defaults
    // are dropped here as well.
    if (_nexusConfiguration.getGlobalConnectionSettings() != null) {
      writeCRemoteConnectionSettings(_nexusConfiguration.getGlobalConnectionSettings(), "globalConnectionSettings", serializer);
    }

    // Global proxy settings reuse the remote proxy writer, including its nested authentication.
    if (_nexusConfiguration.getGlobalHttpProxySettings() != null) {
      writeCRemoteHttpProxySettings(_nexusConfiguration.getGlobalHttpProxySettings(), "globalHttpProxySettings", serializer);
    }

    // Each singleton section below is written only when non-null, in the order restApi, httpProxy,
    // routing.
    if (_nexusConfiguration.getRestApi() != null) {
      writeCRestApiSettings(_nexusConfiguration.getRestApi(), "restApi", serializer);
    }

    if (_nexusConfiguration.getHttpProxy() != null) {
      writeCHttpProxySettings(_nexusConfiguration.getHttpProxy(), "httpProxy", serializer);
    }

    if (_nexusConfiguration.getRouting() != null) {
      writeCRouting(_nexusConfiguration.getRouting(), "routing", serializer);
    }

    // Each repository is written as a repository element in list order, inside a repositories
    // wrapper that appears only for a non-empty list.
    if (_nexusConfiguration.getRepositories() != null && _nexusConfiguration.getRepositories().size() > 0) {
      serializer.startTag(NAMESPACE, "repositories");
      for (java.util.Iterator iter = _nexusConfiguration.getRepositories().iterator(); iter.hasNext();) {
        CRepository o = (CRepository) iter.next();
        writeCRepository(o, "repository", serializer);
      }
      serializer.endTag(NAMESPACE, "repositories");
    }

    // Shadows follow repositories, each as a repositoryShadow element.
    if (_nexusConfiguration.getRepositoryShadows() != null && _nexusConfiguration.getRepositoryShadows().size() > 0) {
      serializer.startTag(NAMESPACE, "repositoryShadows");
      for (java.util.Iterator iter = _nexusConfiguration.getRepositoryShadows().iterator(); iter.hasNext();) {
        CRepositoryShadow o = (CRepositoryShadow) iter.next();
        writeCRepositoryShadow(o, "repositoryShadow", serializer);
      }
      serializer.endTag(NAMESPACE, "repositoryShadows");
    }

    // Grouping is a single nested section holding path mappings and repository groups.
    if (_nexusConfiguration.getRepositoryGrouping() != null) {
      writeCRepositoryGrouping(_nexusConfiguration.getRepositoryGrouping(), "repositoryGrouping", serializer);
    }

    // Remote instances come last, each as a remoteNexusInstance element in list order.
    if (_nexusConfiguration.getRemoteNexusInstances() != null && _nexusConfiguration.getRemoteNexusInstances().size() > 0) {
      serializer.startTag(NAMESPACE, "remoteNexusInstances");
      for (java.util.Iterator iter = _nexusConfiguration.getRemoteNexusInstances().iterator(); iter.hasNext();) {
        CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();
        writeCRemoteNexusInstance(o, "remoteNexusInstance", serializer);
      }
      serializer.endTag(NAMESPACE, "remoteNexusInstances");
    }
    // Closes the root; the calling write method then ends the document and flushes.
    serializer.endTag(NAMESPACE, tagName);
  }
}
