/*
 * Serializes an in-memory Configuration object graph to indented XML through the XmlPull
 * MXSerializer. Both public write methods set up the serializer the same way and open the document
 * with the model's encoding. They then hand the root object to writeConfiguration under the
 * element name nexusConfiguration. Each private writer opens the element named by its tagName
 * argument, writes child elements for its fields, calls the matching writer for nested objects,
 * wraps lists in a plural container element, and closes the element again. All of them share the
 * one serializer passed down, so every start tag must be closed before its parent writer
 * continues. Fields that are null, lists that are null or empty, and fields holding a fixed
 * default value produce no element, so the output carries only data that differs from those
 * defaults.
 */
package org.sonatype.nexus.configuration.model.v1_0_5.io.xpp3;

import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;
import org.sonatype.nexus.configuration.model.v1_0_5.CGroupsSetting;
import org.sonatype.nexus.configuration.model.v1_0_5.CGroupsSettingPathMappingItem;
import org.sonatype.nexus.configuration.model.v1_0_5.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_5.CLocalStorage;
import org.sonatype.nexus.configuration.model.v1_0_5.CProps;
import org.sonatype.nexus.configuration.model.v1_0_5.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v1_0_5.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v1_0_5.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v1_0_5.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v1_0_5.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepository;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepositoryGroup;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepositoryShadow;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepositoryShadowArtifactVersionConstraint;
import org.sonatype.nexus.configuration.model.v1_0_5.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v1_0_5.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v1_0_5.CRouting;
import org.sonatype.nexus.configuration.model.v1_0_5.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v1_0_5.CScheduledTask;
import org.sonatype.nexus.configuration.model.v1_0_5.CSecurity;
import org.sonatype.nexus.configuration.model.v1_0_5.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v1_0_5.Configuration;

/**
 * Each write call builds its own serializer and passes it down as an argument, and the only field
 * is a constant, so separate calls share no serializer state.
 */
public class NexusConfigurationXpp3Writer {
  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field NAMESPACE.
   */
  private static final String NAMESPACE = null;

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method write.
   *
   * @param writer
   * @param configuration
   * @throws java.io.IOException
   */
  public void write(java.io.Writer writer, Configuration configuration)
      throws java.io.IOException {
    // A fresh serializer per call keeps its element stack private to this document, so a failed
    // earlier write cannot leave open tags behind for the next one.
    XmlSerializer serializer = new MXSerializer();
    // With this XmlPull property each nested element starts on its own line, indented by two
    // spaces per nesting level; without it the whole document would be written on a single line.
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation",
        "  ");
    // Fixes the separator to a bare newline rather than the platform separator, so the same
    // configuration serializes to the same text on every operating system.
    serializer.setProperty(
        "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
    // Output goes to the Writer as characters, so the Writer's own charset decides the bytes on
    // disk, while the XML declaration still names getModelEncoding; the caller has to keep the two
    // in agreement.
    serializer.setOutput(writer);
    // Writes the XML declaration and must come before any startTag call; passing null for
    // standalone leaves the standalone attribute out of the declaration.
    serializer.startDocument(configuration.getModelEncoding(), null);
    // The root element name is fixed here rather than taken from the model, and every other
    // element in the document is written beneath it by this one call.
    writeConfiguration(configuration, "nexusConfiguration", serializer);
    // Under the XmlPull contract this closes any start tags still open and flushes the output, so
    // the document is complete once write returns.
    serializer.endDocument();
  }

  /**
   * Method write.
   *
   * @param stream
   * @param configuration
   * @throws java.io.IOException
   */
  public void write(java.io.OutputStream stream, Configuration configuration)
      throws java.io.IOException {
    XmlSerializer serializer = new MXSerializer();
    serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation",
        "  ");
    serializer.setProperty(
        "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
    // Unlike the Writer overload, the serializer itself encodes characters into bytes here, using
    // the same encoding that the declaration on the next line names, so the two cannot disagree.
    serializer.setOutput(stream, configuration.getModelEncoding());
    serializer.startDocument(configuration.getModelEncoding(), null);
    writeConfiguration(configuration, "nexusConfiguration", serializer);
    serializer.endDocument();
  }

  /**
   * Method writeCGroupsSetting.
   *
   * @param cGroupsSetting
   * @param tagName
   * @param serializer
   */
  private void writeCGroupsSetting(CGroupsSetting cGroupsSetting, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Opens the element whose name the caller chose, "groups" when reached from writeCRouting; the
    // matching endTag at the end closes it again.
    serializer.startTag(NAMESPACE, tagName);
    // Written only when false, so true produces no element at all; the output therefore cannot
    // tell an explicit true from an unset value. For example, false gives a child element
    // containing the text false, while true writes nothing.
    if (!cGroupsSetting.isStopItemSearchOnFirstFoundFile()) {
      serializer.startTag(NAMESPACE, "stopItemSearchOnFirstFoundFile")
          .text(String.valueOf(cGroupsSetting.isStopItemSearchOnFirstFoundFile()))
          .endTag(NAMESPACE, "stopItemSearchOnFirstFoundFile");
    }
    // Same polarity as the previous flag: only false is written, so a groups element with both
    // flags true comes out as an empty element.
    if (!cGroupsSetting.isMergeMetadata()) {
      serializer.startTag(NAMESPACE, "mergeMetadata")
          .text(String.valueOf(cGroupsSetting.isMergeMetadata())).endTag(NAMESPACE, "mergeMetadata");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCGroupsSettingPathMappingItem.
   *
   * @param cGroupsSettingPathMappingItem
   * @param tagName
   * @param serializer
   */
  private void writeCGroupsSettingPathMappingItem(
      CGroupsSettingPathMappingItem cGroupsSettingPathMappingItem, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Called once for each entry of the path mapping list, with the tag "pathMapping".
    serializer.startTag(NAMESPACE, tagName);
    // String fields are skipped only when null; an empty string still produces an element, just
    // with no text.
    if (cGroupsSettingPathMappingItem.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cGroupsSettingPathMappingItem.getId()).endTag(NAMESPACE, "id");
    }
    if (cGroupsSettingPathMappingItem.getGroupId() != null) {
      serializer.startTag(NAMESPACE, "groupId").text(cGroupsSettingPathMappingItem.getGroupId())
          .endTag(NAMESPACE, "groupId");
    }
    if (cGroupsSettingPathMappingItem.getRoutePattern() != null) {
      serializer.startTag(NAMESPACE, "routePattern").text(cGroupsSettingPathMappingItem.getRoutePattern())
          .endTag(NAMESPACE, "routePattern");
    }
    if (cGroupsSettingPathMappingItem.getRouteType() != null) {
      serializer.startTag(NAMESPACE, "routeType").text(cGroupsSettingPathMappingItem.getRouteType())
          .endTag(NAMESPACE, "routeType");
    }
    // A null or empty list emits no repositories wrapper at all. With two ids, say a and b, the
    // output is a repositories element holding two repository children, in the list's iteration
    // order.
    if ((cGroupsSettingPathMappingItem.getRepositories() != null)
        && (cGroupsSettingPathMappingItem.getRepositories().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositories");
      for (Iterator iter = cGroupsSettingPathMappingItem.getRepositories().iterator(); iter.hasNext();) {
        String repository = (String) iter.next();

        // Each list entry is cast to String, so a non-String entry in the list would raise a
        // ClassCastException partway through the element.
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
   * @param tagName
   * @param serializer
   */
  private void writeCHttpProxySettings(CHttpProxySettings cHttpProxySettings, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Writes the element chosen by writeConfiguration, "httpProxy"; the three fields below each
    // have their own default that suppresses output.
    serializer.startTag(NAMESPACE, tagName);
    // Opposite polarity from the groups flags: enabled is written only when true, so false, the
    // primitive default, leaves no element.
    if (cHttpProxySettings.isEnabled()) {
      serializer.startTag(NAMESPACE, "enabled")
          .text(String.valueOf(cHttpProxySettings.isEnabled())).endTag(NAMESPACE, "enabled");
    }
    // An int is compared against the literal 8082, so a port of 8082 is omitted, while 8081 is
    // written as the text 8081; any other value, including 0, is written.
    if (cHttpProxySettings.getPort() != 8082) {
      serializer.startTag(NAMESPACE, "port").text(String.valueOf(cHttpProxySettings.getPort())).endTag(NAMESPACE,
          "port");
    }
    // Null and the literal strict are both omitted, so an explicit strict policy and a missing one
    // give identical XML; any other string is written as-is.
    if ((cHttpProxySettings.getProxyPolicy() != null) && (!cHttpProxySettings.getProxyPolicy().equals("strict"))) {
      serializer.startTag(NAMESPACE, "proxyPolicy").text(cHttpProxySettings.getProxyPolicy()).endTag(NAMESPACE,
          "proxyPolicy");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCLocalStorage.
   *
   * @param cLocalStorage
   * @param tagName
   * @param serializer
   */
  private void writeCLocalStorage(CLocalStorage cLocalStorage, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    serializer.startTag(NAMESPACE, tagName);
    // A provider of file or null is omitted, so a storage that uses that provider and only has a
    // url yields just the url child.
    if ((cLocalStorage.getProvider() != null) && (!cLocalStorage.getProvider().equals("file"))) {
      serializer.startTag(NAMESPACE, "provider").text(cLocalStorage.getProvider()).endTag(NAMESPACE, "provider");
    }
    // The url has no default and is written whenever it is non-null.
    if (cLocalStorage.getUrl() != null) {
      serializer.startTag(NAMESPACE, "url").text(cLocalStorage.getUrl()).endTag(NAMESPACE, "url");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCProps.
   *
   * @param cProps
   * @param tagName
   * @param serializer
   */
  private void writeCProps(CProps cProps, String tagName, XmlSerializer serializer) throws java.io.IOException {
    // Writes one key and value pair as a property element; each half is skipped independently when
    // null, so a pair can come out with only one child.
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
   * Method writeCRemoteAuthentication.
   *
   * @param cRemoteAuthentication
   * @param tagName
   * @param serializer
   */
  private void writeCRemoteAuthentication(CRemoteAuthentication cRemoteAuthentication, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Shared by remote storage and by both HTTP proxy settings blocks, always under the tag
    // authentication; each of the six fields is written independently when non-null.
    serializer.startTag(NAMESPACE, tagName);
    if (cRemoteAuthentication.getUsername() != null) {
      // Values go through serializer text, which escapes markup characters, so values containing
      // angle brackets or ampersands stay well formed.
      serializer.startTag(NAMESPACE, "username").text(cRemoteAuthentication.getUsername()).endTag(NAMESPACE, "username");
    }
    if (cRemoteAuthentication.getPassword() != null) {
      serializer.startTag(NAMESPACE, "password").text(cRemoteAuthentication.getPassword()).endTag(NAMESPACE, "password");
    }
    if (cRemoteAuthentication.getNtlmHost() != null) {
      serializer.startTag(NAMESPACE, "ntlmHost").text(cRemoteAuthentication.getNtlmHost()).endTag(NAMESPACE, "ntlmHost");
    }
    if (cRemoteAuthentication.getNtlmDomain() != null) {
      serializer.startTag(NAMESPACE, "ntlmDomain").text(cRemoteAuthentication.getNtlmDomain()).endTag(NAMESPACE,
          "ntlmDomain");
    }
    if (cRemoteAuthentication.getPrivateKey() != null) {
      serializer.startTag(NAMESPACE, "privateKey").text(cRemoteAuthentication.getPrivateKey()).endTag(NAMESPACE,
          "privateKey");
    }
    if (cRemoteAuthentication.getPassphrase() != null) {
      serializer.startTag(NAMESPACE, "passphrase").text(cRemoteAuthentication.getPassphrase()).endTag(NAMESPACE,
          "passphrase");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteConnectionSettings.
   *
   * @param cRemoteConnectionSettings
   * @param tagName
   * @param serializer
   */
  private void writeCRemoteConnectionSettings(CRemoteConnectionSettings cRemoteConnectionSettings, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Used for both the per-repository connectionSettings and the top-level
    // globalConnectionSettings, so the same defaults apply in both places.
    serializer.startTag(NAMESPACE, tagName);
    // A timeout of exactly 10000 is omitted; 30000 would be written as the text 30000, and so
    // would 0 or a negative value.
    if (cRemoteConnectionSettings.getConnectionTimeout() != 10000) {
      serializer.startTag(NAMESPACE, "connectionTimeout")
          .text(String.valueOf(cRemoteConnectionSettings.getConnectionTimeout()))
          .endTag(NAMESPACE, "connectionTimeout");
    }
    // A retry count of exactly 3 is omitted; any other int, including 0, is written.
    if (cRemoteConnectionSettings.getRetrievalRetryCount() != 3) {
      serializer.startTag(NAMESPACE, "retrievalRetryCount")
          .text(String.valueOf(cRemoteConnectionSettings.getRetrievalRetryCount()))
          .endTag(NAMESPACE, "retrievalRetryCount");
    }
    // Both null and the empty string are omitted here, unlike the plain string fields elsewhere,
    // where an empty string is still written.
    if ((cRemoteConnectionSettings.getQueryString() != null)
        && (!cRemoteConnectionSettings.getQueryString().equals(""))) {
      serializer.startTag(NAMESPACE, "queryString").text(cRemoteConnectionSettings.getQueryString())
          .endTag(NAMESPACE, "queryString");
    }
    // Omitted when null or equal to its fixed default literal; any other agent string, including
    // an empty one, is written as text.
    if ((cRemoteConnectionSettings.getUserAgentString() != null)
        && (!cRemoteConnectionSettings.getUserAgentString().equals("Nexus/1.0"))) {
      serializer.startTag(NAMESPACE, "userAgentString").text(cRemoteConnectionSettings.getUserAgentString())
          .endTag(NAMESPACE, "userAgentString");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteHttpProxySettings.
   *
   * @param cRemoteHttpProxySettings
   * @param tagName
   * @param serializer
   */
  private void writeCRemoteHttpProxySettings(CRemoteHttpProxySettings cRemoteHttpProxySettings, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Writes the element named by the caller, globalHttpProxySettings or httpProxySettings, with
    // its host, port and optional nested authentication.
    serializer.startTag(NAMESPACE, tagName);
    if (cRemoteHttpProxySettings.getProxyHostname() != null) {
      serializer.startTag(NAMESPACE, "proxyHostname").text(cRemoteHttpProxySettings.getProxyHostname())
          .endTag(NAMESPACE, "proxyHostname");
    }
    // A port of 0 is treated as unset and omitted, so 0 can never appear in the output; 3128, for
    // example, would be written as the text 3128.
    if (cRemoteHttpProxySettings.getProxyPort() != 0) {
      serializer.startTag(NAMESPACE, "proxyPort")
          .text(String.valueOf(cRemoteHttpProxySettings.getProxyPort())).endTag(NAMESPACE, "proxyPort");
    }
    // Delegates to writeCRemoteAuthentication, so the credentials appear as a nested
    // authentication element inside this proxy element.
    if (cRemoteHttpProxySettings.getAuthentication() != null) {
      writeCRemoteAuthentication(cRemoteHttpProxySettings.getAuthentication(), "authentication", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteNexusInstance.
   *
   * @param cRemoteNexusInstance
   * @param tagName
   * @param serializer
   */
  private void writeCRemoteNexusInstance(CRemoteNexusInstance cRemoteNexusInstance, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Writes one entry of the remoteNexusInstances list; alias and instanceUrl are each written
    // when non-null.
    serializer.startTag(NAMESPACE, tagName);
    if (cRemoteNexusInstance.getAlias() != null) {
      serializer.startTag(NAMESPACE, "alias").text(cRemoteNexusInstance.getAlias()).endTag(NAMESPACE, "alias");
    }
    if (cRemoteNexusInstance.getInstanceUrl() != null) {
      serializer.startTag(NAMESPACE, "instanceUrl").text(cRemoteNexusInstance.getInstanceUrl())
          .endTag(NAMESPACE, "instanceUrl");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRemoteStorage.
   *
   * @param cRemoteStorage
   * @param tagName
   * @param serializer
   */
  private void writeCRemoteStorage(CRemoteStorage cRemoteStorage, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes remoteStorage inside a repository: provider and url first, then up to three nested
    // blocks in a fixed order.
    serializer.startTag(NAMESPACE, tagName);
    // The provider is omitted when null or equal to the literal apacheHttpClient3x, which differs
    // from the local storage default of file.
    if ((cRemoteStorage.getProvider() != null)
        && (!cRemoteStorage.getProvider().equals("apacheHttpClient3x"))) {
      serializer.startTag(NAMESPACE, "provider").text(cRemoteStorage.getProvider()).endTag(NAMESPACE, "provider");
    }
    if (cRemoteStorage.getUrl() != null) {
      serializer.startTag(NAMESPACE, "url").text(cRemoteStorage.getUrl()).endTag(NAMESPACE, "url");
    }
    // The nested blocks come out in the order authentication, connectionSettings,
    // httpProxySettings, and each one is skipped entirely when its getter returns null.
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
   * Method writeCRepository.
   *
   * @param cRepository
   * @param tagName
   * @param serializer
   */
  private void writeCRepository(CRepository cRepository, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes one entry of the top-level repositories list. Its fields mix three omission rules:
    // strings skipped when null, strings skipped when equal to a literal, and numbers or booleans
    // skipped when equal to a fixed value.
    serializer.startTag(NAMESPACE, tagName);
    if (cRepository.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cRepository.getId()).endTag(NAMESPACE, "id");
    }
    if (cRepository.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepository.getName()).endTag(NAMESPACE, "name");
    }
    // The localStatus is omitted for null or inService; for example, outOfService would be
    // written.
    if ((cRepository.getLocalStatus() != null) && (!cRepository.getLocalStatus().equals("inService"))) {
      serializer.startTag(NAMESPACE, "localStatus").text(cRepository.getLocalStatus())
          .endTag(NAMESPACE, "localStatus");
    }
    // The proxyMode is omitted for null or allow; any other string is written verbatim.
    if ((cRepository.getProxyMode() != null) && (!cRepository.getProxyMode().equals("allow"))) {
      serializer.startTag(NAMESPACE, "proxyMode").text(cRepository.getProxyMode()).endTag(NAMESPACE, "proxyMode");
    }
    // The repository type is omitted for null or maven2, whereas writeCRepositoryShadow uses
    // maven1 as its default.
    if ((cRepository.getType() != null) && (!cRepository.getType().equals("maven2"))) {
      serializer.startTag(NAMESPACE, "type").text(cRepository.getType()).endTag(NAMESPACE, "type");
    }
    // allowWrite is written only when true, while browseable and indexable on the following lines
    // are written only when false; each flag has its own polarity.
    if (cRepository.isAllowWrite()) {
      serializer.startTag(NAMESPACE, "allowWrite").text(String.valueOf(cRepository.isAllowWrite()))
          .endTag(NAMESPACE, "allowWrite");
    }
    // browseable is written only when false, so a browseable repository contributes no element for
    // this flag.
    if (!cRepository.isBrowseable()) {
      serializer.startTag(NAMESPACE, "browseable").text(String.valueOf(cRepository.isBrowseable()))
          .endTag(NAMESPACE, "browseable");
    }
    // indexable uses the same rule as browseable: the element appears only when the value is
    // false.
    if (!cRepository.isIndexable()) {
      serializer.startTag(NAMESPACE, "indexable").text(String.valueOf(cRepository.isIndexable()))
          .endTag(NAMESPACE, "indexable");
    }
    // The same constant, 1440, is the skip value for this field and for the two max-age fields
    // below; 60 would be written as the text 60, and 1440 would be omitted.
    if (cRepository.getNotFoundCacheTTL() != 1440) {
      serializer.startTag(NAMESPACE, "notFoundCacheTTL")
          .text(String.valueOf(cRepository.getNotFoundCacheTTL())).endTag(NAMESPACE, "notFoundCacheTTL");
    }
    if (cRepository.getArtifactMaxAge() != 1440) {
      serializer.startTag(NAMESPACE, "artifactMaxAge").text(String.valueOf(cRepository.getArtifactMaxAge()))
          .endTag(NAMESPACE, "artifactMaxAge");
    }
    if (cRepository.getMetadataMaxAge() != 1440) {
      serializer.startTag(NAMESPACE, "metadataMaxAge").text(String.valueOf(cRepository.getMetadataMaxAge()))
          .endTag(NAMESPACE, "metadataMaxAge");
    }
    // Written only when true, following the same polarity as allowWrite.
    if (cRepository.isMaintainProxiedRepositoryMetadata()) {
      serializer.startTag(NAMESPACE, "maintainProxiedRepositoryMetadata")
          .text(String.valueOf(cRepository.isMaintainProxiedRepositoryMetadata()))
          .endTag(NAMESPACE, "maintainProxiedRepositoryMetadata");
    }
    // The repositoryPolicy is omitted for null or release, so only other values, for example
    // snapshot, reach the XML.
    if ((cRepository.getRepositoryPolicy() != null) && (!cRepository.getRepositoryPolicy().equals("release"))) {
      serializer.startTag(NAMESPACE, "repositoryPolicy").text(cRepository.getRepositoryPolicy())
          .endTag(NAMESPACE, "repositoryPolicy");
    }
    // The checksumPolicy is omitted for null or warn.
    if ((cRepository.getChecksumPolicy() != null) && (!cRepository.getChecksumPolicy().equals("warn"))) {
      serializer.startTag(NAMESPACE, "checksumPolicy").text(cRepository.getChecksumPolicy())
          .endTag(NAMESPACE, "checksumPolicy");
    }
    // downloadRemoteIndexes is written only when true.
    if (cRepository.isDownloadRemoteIndexes()) {
      serializer.startTag(NAMESPACE, "downloadRemoteIndexes")
          .text(String.valueOf(cRepository.isDownloadRemoteIndexes())).endTag(NAMESPACE, "downloadRemoteIndexes");
    }
    // The nested storage blocks come last, local before remote; each is skipped when null, so a
    // repository can end up with neither.
    if (cRepository.getLocalStorage() != null) {
      writeCLocalStorage(cRepository.getLocalStorage(), "localStorage", serializer);
    }
    if (cRepository.getRemoteStorage() != null) {
      writeCRemoteStorage(cRepository.getRemoteStorage(), "remoteStorage", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepositoryGroup.
   *
   * @param cRepositoryGroup
   * @param tagName
   * @param serializer
   */
  private void writeCRepositoryGroup(CRepositoryGroup cRepositoryGroup, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes one repositoryGroup entry for writeCRepositoryGrouping: its id, its name and the list
    // of member repository ids.
    serializer.startTag(NAMESPACE, tagName);
    if (cRepositoryGroup.getGroupId() != null) {
      serializer.startTag(NAMESPACE, "groupId").text(cRepositoryGroup.getGroupId()).endTag(NAMESPACE, "groupId");
    }
    if (cRepositoryGroup.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepositoryGroup.getName()).endTag(NAMESPACE, "name");
    }
    // Member ids use the same wrapper and child pattern as in writeCGroupsSettingPathMappingItem:
    // nothing is written when the list is null or empty.
    if ((cRepositoryGroup.getRepositories() != null) && (cRepositoryGroup.getRepositories().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositories");
      for (Iterator iter = cRepositoryGroup.getRepositories().iterator(); iter.hasNext();) {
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
   * @param tagName
   * @param serializer
   */
  private void writeCRepositoryGrouping(CRepositoryGrouping cRepositoryGrouping, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // The pathMappings list is written before the repositoryGroups list. A list that is null or
    // empty drops its wrapper, so an empty grouping yields an element with no children.
    serializer.startTag(NAMESPACE, tagName);
    if ((cRepositoryGrouping.getPathMappings() != null) && (cRepositoryGrouping.getPathMappings().size() > 0)) {
      serializer.startTag(NAMESPACE, "pathMappings");
      for (Iterator iter = cRepositoryGrouping.getPathMappings().iterator(); iter.hasNext();) {
        CGroupsSettingPathMappingItem o = (CGroupsSettingPathMappingItem) iter.next();

        // Each item is written as a pathMapping element inside the pathMappings wrapper.
        writeCGroupsSettingPathMappingItem(o, "pathMapping", serializer);
      }
      serializer.endTag(NAMESPACE, "pathMappings");
    }
    if ((cRepositoryGrouping.getRepositoryGroups() != null) && (cRepositoryGrouping.getRepositoryGroups().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositoryGroups");
      for (Iterator iter = cRepositoryGrouping.getRepositoryGroups().iterator(); iter.hasNext();) {
        CRepositoryGroup o = (CRepositoryGroup) iter.next();

        // Each group is written as a repositoryGroup element inside the repositoryGroups wrapper.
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
   * @param tagName
   * @param serializer
   */
  private void writeCRepositoryShadow(CRepositoryShadow cRepositoryShadow, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes one entry of repositoryShadows; it shares the id, name and localStatus handling of
    // writeCRepository but has its own type default.
    serializer.startTag(NAMESPACE, tagName);
    if (cRepositoryShadow.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cRepositoryShadow.getId()).endTag(NAMESPACE, "id");
    }
    if (cRepositoryShadow.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepositoryShadow.getName()).endTag(NAMESPACE, "name");
    }
    if ((cRepositoryShadow.getLocalStatus() != null) && (!cRepositoryShadow.getLocalStatus().equals("inService"))) {
      serializer.startTag(NAMESPACE, "localStatus").text(cRepositoryShadow.getLocalStatus())
          .endTag(NAMESPACE, "localStatus");
    }
    // shadowOf has no default string and is written whenever it is non-null.
    if (cRepositoryShadow.getShadowOf() != null) {
      serializer.startTag(NAMESPACE, "shadowOf").text(cRepositoryShadow.getShadowOf()).endTag(NAMESPACE, "shadowOf");
    }
    // Here maven1 is the omitted value, so a shadow of type maven2 is written explicitly, the
    // reverse of the repository writer.
    if ((cRepositoryShadow.getType() != null) && (!cRepositoryShadow.getType().equals("maven1"))) {
      serializer.startTag(NAMESPACE, "type").text(cRepositoryShadow.getType()).endTag(NAMESPACE, "type");
    }
    // syncAtStartup is written only when true.
    if (cRepositoryShadow.isSyncAtStartup()) {
      serializer.startTag(NAMESPACE, "syncAtStartup").text(String.valueOf(cRepositoryShadow.isSyncAtStartup()))
          .endTag(NAMESPACE, "syncAtStartup");
    }
    // The constraints are written as artifactVersionConstraint children under a plural wrapper,
    // and nothing at all is written when the list is null or empty.
    if ((cRepositoryShadow.getArtifactVersionConstraints() != null)
        && (cRepositoryShadow.getArtifactVersionConstraints().size() > 0)) {
      serializer.startTag(NAMESPACE, "artifactVersionConstraints");
      for (Iterator iter = cRepositoryShadow.getArtifactVersionConstraints().iterator(); iter.hasNext();) {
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
   * @param tagName
   * @param serializer
   */
  private void writeCRepositoryShadowArtifactVersionConstraint(
      CRepositoryShadowArtifactVersionConstraint cRepositoryShadowArtifactVersionConstraint, String tagName,
      XmlSerializer serializer) throws java.io.IOException {
    // Writes one constraint as up to three string children, groupId, artifactId and version, each
    // skipped when null.
    serializer.startTag(NAMESPACE, tagName);
    if (cRepositoryShadowArtifactVersionConstraint.getGroupId() != null) {
      serializer.startTag(NAMESPACE, "groupId")
          .text(cRepositoryShadowArtifactVersionConstraint.getGroupId()).endTag(NAMESPACE, "groupId");
    }
    if (cRepositoryShadowArtifactVersionConstraint.getArtifactId() != null) {
      serializer.startTag(NAMESPACE, "artifactId")
          .text(cRepositoryShadowArtifactVersionConstraint.getArtifactId()).endTag(NAMESPACE, "artifactId");
    }
    if (cRepositoryShadowArtifactVersionConstraint.getVersion() != null) {
      serializer.startTag(NAMESPACE, "version").text(cRepositoryShadowArtifactVersionConstraint.getVersion())
          .endTag(NAMESPACE, "version");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRepositoryTarget.
   *
   * @param cRepositoryTarget
   * @param tagName
   * @param serializer
   */
  private void writeCRepositoryTarget(CRepositoryTarget cRepositoryTarget, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes one repositoryTarget entry: id, name and contentClass when non-null, followed by its
    // pattern list.
    serializer.startTag(NAMESPACE, tagName);
    if (cRepositoryTarget.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cRepositoryTarget.getId()).endTag(NAMESPACE, "id");
    }
    if (cRepositoryTarget.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cRepositoryTarget.getName()).endTag(NAMESPACE, "name");
    }
    if (cRepositoryTarget.getContentClass() != null) {
      serializer.startTag(NAMESPACE, "contentClass").text(cRepositoryTarget.getContentClass())
          .endTag(NAMESPACE, "contentClass");
    }
    // Each pattern string becomes a pattern child of a patterns wrapper, kept in list order; a
    // null or empty list writes nothing.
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
   * Method writeCRestApiSettings.
   *
   * @param cRestApiSettings
   * @param tagName
   * @param serializer
   */
  private void writeCRestApiSettings(CRestApiSettings cRestApiSettings, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes the restApi block; baseUrl has no default and is written whenever it is non-null.
    serializer.startTag(NAMESPACE, tagName);
    if (cRestApiSettings.getBaseUrl() != null) {
      serializer.startTag(NAMESPACE, "baseUrl").text(cRestApiSettings.getBaseUrl()).endTag(NAMESPACE, "baseUrl");
    }
    // The value * is treated as the default and omitted along with null; any narrower value is
    // written.
    if ((cRestApiSettings.getAccessAllowedFrom() != null) && (!cRestApiSettings.getAccessAllowedFrom().equals("*"))) {
      serializer.startTag(NAMESPACE, "accessAllowedFrom").text(cRestApiSettings.getAccessAllowedFrom())
          .endTag(NAMESPACE, "accessAllowedFrom");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCRouting.
   *
   * @param cRouting
   * @param tagName
   * @param serializer
   */
  private void writeCRouting(CRouting cRouting, String tagName, XmlSerializer serializer) throws java.io.IOException {
    // Writes the routing block with its two scalar settings followed by the optional nested groups
    // element.
    serializer.startTag(NAMESPACE, tagName);
    // followLinks is written only when false, matching the polarity of the groups flags.
    if (!cRouting.isFollowLinks()) {
      serializer.startTag(NAMESPACE, "followLinks").text(String.valueOf(cRouting.isFollowLinks()))
          .endTag(NAMESPACE, "followLinks");
    }
    // The same 1440 skip value as the repository's notFoundCacheTTL applies to this top-level
    // field.
    if (cRouting.getNotFoundCacheTTL() != 1440) {
      serializer.startTag(NAMESPACE, "notFoundCacheTTL").text(String.valueOf(cRouting.getNotFoundCacheTTL()))
          .endTag(NAMESPACE, "notFoundCacheTTL");
    }
    // Delegates to writeCGroupsSetting under the tag groups; when both of its flags are true this
    // yields an empty groups element.
    if (cRouting.getGroups() != null) {
      writeCGroupsSetting(cRouting.getGroups(), "groups", serializer);
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCScheduleConfig.
   *
   * @param cScheduleConfig
   * @param tagName
   * @param serializer
   */
  private void writeCScheduleConfig(CScheduleConfig cScheduleConfig, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes the schedule of one task: type, optional start and end, day lists and a cron command,
    // each of which may be absent.
    serializer.startTag(NAMESPACE, tagName);
    if (cScheduleConfig.getType() != null) {
      serializer.startTag(NAMESPACE, "type").text(cScheduleConfig.getType()).endTag(NAMESPACE, "type");
    }
    // The date is written as String.valueOf of getTime() rather than as formatted text.
    if (cScheduleConfig.getStartDate() != null) {
      serializer.startTag(NAMESPACE, "startDate").text(String.valueOf(cScheduleConfig.getStartDate().getTime()))
          .endTag(NAMESPACE, "startDate");
    }
    if (cScheduleConfig.getEndDate() != null) {
      serializer.startTag(NAMESPACE, "endDate").text(String.valueOf(cScheduleConfig.getEndDate().getTime()))
          .endTag(NAMESPACE, "endDate");
    }
    // The wrapper and each entry share the tag daysOfWeek; two values give a daysOfWeek element
    // holding two daysOfWeek children.
    if ((cScheduleConfig.getDaysOfWeek() != null) && (cScheduleConfig.getDaysOfWeek().size() > 0)) {
      serializer.startTag(NAMESPACE, "daysOfWeek");
      for (Iterator iter = cScheduleConfig.getDaysOfWeek().iterator(); iter.hasNext();) {
        String daysOfWeek = (String) iter.next();

        serializer.startTag(NAMESPACE, "daysOfWeek").text(daysOfWeek).endTag(NAMESPACE, "daysOfWeek");
      }
      serializer.endTag(NAMESPACE, "daysOfWeek");
    }
    // daysOfMonth follows the same pattern, with the wrapper and its entries sharing one tag name.
    if ((cScheduleConfig.getDaysOfMonth() != null) && (cScheduleConfig.getDaysOfMonth().size() > 0)) {
      serializer.startTag(NAMESPACE, "daysOfMonth");
      for (Iterator iter = cScheduleConfig.getDaysOfMonth().iterator(); iter.hasNext();) {
        String daysOfMonth = (String) iter.next();

        serializer.startTag(NAMESPACE, "daysOfMonth").text(daysOfMonth).endTag(NAMESPACE, "daysOfMonth");
      }
      serializer.endTag(NAMESPACE, "daysOfMonth");
    }
    // The cron command is written verbatim whenever it is non-null.
    if (cScheduleConfig.getCronCommand() != null) {
      serializer.startTag(NAMESPACE, "cronCommand").text(cScheduleConfig.getCronCommand())
          .endTag(NAMESPACE, "cronCommand");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCScheduledTask.
   *
   * @param cScheduledTask
   * @param tagName
   * @param serializer
   */
  private void writeCScheduledTask(CScheduledTask cScheduledTask, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes one entry of the tasks list, in a fixed order: identity fields, run times, the nested
    // schedule and then the properties.
    serializer.startTag(NAMESPACE, tagName);
    if (cScheduledTask.getId() != null) {
      serializer.startTag(NAMESPACE, "id").text(cScheduledTask.getId()).endTag(NAMESPACE, "id");
    }
    if (cScheduledTask.getName() != null) {
      serializer.startTag(NAMESPACE, "name").text(cScheduledTask.getName()).endTag(NAMESPACE, "name");
    }
    // enabled is written only when true, so a disabled task has no enabled element.
    if (cScheduledTask.isEnabled()) {
      serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cScheduledTask.isEnabled()))
          .endTag(NAMESPACE, "enabled");
    }
    if (cScheduledTask.getType() != null) {
      serializer.startTag(NAMESPACE, "type").text(cScheduledTask.getType()).endTag(NAMESPACE, "type");
    }
    if (cScheduledTask.getStatus() != null) {
      serializer.startTag(NAMESPACE, "status").text(cScheduledTask.getStatus()).endTag(NAMESPACE, "status");
    }
    // lastRun and nextRun are written in the same getTime() form as the schedule dates.
    if (cScheduledTask.getLastRun() != null) {
      serializer.startTag(NAMESPACE, "lastRun").text(String.valueOf(cScheduledTask.getLastRun().getTime()))
          .endTag(NAMESPACE, "lastRun");
    }
    if (cScheduledTask.getNextRun() != null) {
      serializer.startTag(NAMESPACE, "nextRun").text(String.valueOf(cScheduledTask.getNextRun().getTime()))
          .endTag(NAMESPACE, "nextRun");
    }
    // The schedule appears as a nested schedule element, written by writeCScheduleConfig.
    if (cScheduledTask.getSchedule() != null) {
      writeCScheduleConfig(cScheduledTask.getSchedule(), "schedule", serializer);
    }
    // Each CProps entry becomes a property element under a properties wrapper; the cast fails if
    // the list holds any other type.
    if ((cScheduledTask.getProperties() != null) && (cScheduledTask.getProperties().size() > 0)) {
      serializer.startTag(NAMESPACE, "properties");
      for (Iterator iter = cScheduledTask.getProperties().iterator(); iter.hasNext();) {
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
   * @param tagName
   * @param serializer
   */
  private void writeCSecurity(CSecurity cSecurity, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes the security block, the first section after version in the document.
    serializer.startTag(NAMESPACE, tagName);
    // Both enabled flags in this block are written only when true.
    if (cSecurity.isEnabled()) {
      serializer.startTag(NAMESPACE, "enabled").text(String.valueOf(cSecurity.isEnabled()))
          .endTag(NAMESPACE, "enabled");
    }
    if (cSecurity.isAnonymousAccessEnabled()) {
      serializer.startTag(NAMESPACE, "anonymousAccessEnabled")
          .text(String.valueOf(cSecurity.isAnonymousAccessEnabled())).endTag(NAMESPACE, "anonymousAccessEnabled");
    }
    // The username and password each have the same fixed literal as their skip value, so that
    // value cannot be stored explicitly for either field.
    if ((cSecurity.getAnonymousUsername() != null) && (!cSecurity.getAnonymousUsername().equals("anonymous"))) {
      serializer.startTag(NAMESPACE, "anonymousUsername").text(cSecurity.getAnonymousUsername())
          .endTag(NAMESPACE, "anonymousUsername");
    }
    if ((cSecurity.getAnonymousPassword() != null) && (!cSecurity.getAnonymousPassword().equals("anonymous"))) {
      serializer.startTag(NAMESPACE, "anonymousPassword").text(cSecurity.getAnonymousPassword())
          .endTag(NAMESPACE, "anonymousPassword");
    }
    // Realm names are written as realm children in list order; a null or empty list writes no
    // realms wrapper.
    if ((cSecurity.getRealms() != null) && (cSecurity.getRealms().size() > 0)) {
      serializer.startTag(NAMESPACE, "realms");
      for (Iterator iter = cSecurity.getRealms().iterator(); iter.hasNext();) {
        String realm = (String) iter.next();

        serializer.startTag(NAMESPACE, "realm").text(realm).endTag(NAMESPACE, "realm");
      }
      serializer.endTag(NAMESPACE, "realms");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeCSmtpConfiguration.
   *
   * @param cSmtpConfiguration
   * @param tagName
   * @param serializer
   */
  private void writeCSmtpConfiguration(CSmtpConfiguration cSmtpConfiguration, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes the smtpConfiguration block, the last section of the document.
    serializer.startTag(NAMESPACE, tagName);
    if (cSmtpConfiguration.getHost() != null) {
      serializer.startTag(NAMESPACE, "host").text(cSmtpConfiguration.getHost()).endTag(NAMESPACE, "host");
    }
    // Unlike the other port fields, -1 marks the unset value, so 0 is written; -1 is omitted and
    // 25 is written as the text 25.
    if (cSmtpConfiguration.getPort() != -1) {
      serializer.startTag(NAMESPACE, "port").text(String.valueOf(cSmtpConfiguration.getPort())).endTag(NAMESPACE, "port");
    }
    // The sslEnabled, tlsEnabled and debugMode flags are each written only when true.
    if (cSmtpConfiguration.isSslEnabled()) {
      serializer.startTag(NAMESPACE, "sslEnabled").text(String.valueOf(cSmtpConfiguration.isSslEnabled()))
          .endTag(NAMESPACE, "sslEnabled");
    }
    if (cSmtpConfiguration.isTlsEnabled()) {
      serializer.startTag(NAMESPACE, "tlsEnabled").text(String.valueOf(cSmtpConfiguration.isTlsEnabled()))
          .endTag(NAMESPACE, "tlsEnabled");
    }
    if (cSmtpConfiguration.getUsername() != null) {
      serializer.startTag(NAMESPACE, "username").text(cSmtpConfiguration.getUsername()).endTag(NAMESPACE, "username");
    }
    if (cSmtpConfiguration.getPassword() != null) {
      serializer.startTag(NAMESPACE, "password").text(cSmtpConfiguration.getPassword()).endTag(NAMESPACE, "password");
    }
    if (cSmtpConfiguration.isDebugMode()) {
      serializer.startTag(NAMESPACE, "debugMode").text(String.valueOf(cSmtpConfiguration.isDebugMode()))
          .endTag(NAMESPACE, "debugMode");
    }
    // The system address is omitted when null or equal to its fixed default literal.
    if ((cSmtpConfiguration.getSystemEmailAddress() != null)
        && (!cSmtpConfiguration.getSystemEmailAddress().equals("system-mailer@mail.example"))) {
      serializer.startTag(NAMESPACE, "systemEmailAddress").text(cSmtpConfiguration.getSystemEmailAddress())
          .endTag(NAMESPACE, "systemEmailAddress");
    }
    serializer.endTag(NAMESPACE, tagName);
  }

  /**
   * Method writeConfiguration.
   *
   * @param configuration
   * @param tagName
   * @param serializer
   */
  private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer)
      throws java.io.IOException {
    // Writes the sections in a fixed order: version, security, global connection and proxy
    // settings, restApi, httpProxy, routing, the repository and shadow lists, grouping, remote
    // instances, targets, tasks and smtp. Changing the order of these blocks changes the element
    // order in every saved file.
    serializer.startTag(NAMESPACE, tagName);
    if (configuration.getVersion() != null) {
      serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
    }
    if (configuration.getSecurity() != null) {
      writeCSecurity(configuration.getSecurity(), "security", serializer);
    }
    if (configuration.getGlobalConnectionSettings() != null) {
      writeCRemoteConnectionSettings(configuration.getGlobalConnectionSettings(), "globalConnectionSettings",
          serializer);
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
    // Each top-level list is written only when it is non-null and non-empty, as a plural wrapper
    // holding one singular element per entry.
    if ((configuration.getRepositories() != null) && (configuration.getRepositories().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositories");
      for (Iterator iter = configuration.getRepositories().iterator(); iter.hasNext();) {
        CRepository o = (CRepository) iter.next();

        writeCRepository(o, "repository", serializer);
      }
      serializer.endTag(NAMESPACE, "repositories");
    }
    if ((configuration.getRepositoryShadows() != null) && (configuration.getRepositoryShadows().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositoryShadows");
      for (Iterator iter = configuration.getRepositoryShadows().iterator(); iter.hasNext();) {
        CRepositoryShadow o = (CRepositoryShadow) iter.next();

        writeCRepositoryShadow(o, "repositoryShadow", serializer);
      }
      serializer.endTag(NAMESPACE, "repositoryShadows");
    }
    // The grouping is a single nested object rather than a list, so it has no wrapper of its own
    // beyond the repositoryGrouping element.
    if (configuration.getRepositoryGrouping() != null) {
      writeCRepositoryGrouping(configuration.getRepositoryGrouping(), "repositoryGrouping", serializer);
    }
    if ((configuration.getRemoteNexusInstances() != null) && (configuration.getRemoteNexusInstances().size() > 0)) {
      serializer.startTag(NAMESPACE, "remoteNexusInstances");
      for (Iterator iter = configuration.getRemoteNexusInstances().iterator(); iter.hasNext();) {
        CRemoteNexusInstance o = (CRemoteNexusInstance) iter.next();

        writeCRemoteNexusInstance(o, "remoteNexusInstance", serializer);
      }
      serializer.endTag(NAMESPACE, "remoteNexusInstances");
    }
    if ((configuration.getRepositoryTargets() != null) && (configuration.getRepositoryTargets().size() > 0)) {
      serializer.startTag(NAMESPACE, "repositoryTargets");
      for (Iterator iter = configuration.getRepositoryTargets().iterator(); iter.hasNext();) {
        CRepositoryTarget o = (CRepositoryTarget) iter.next();

        writeCRepositoryTarget(o, "repositoryTarget", serializer);
      }
      serializer.endTag(NAMESPACE, "repositoryTargets");
    }
    // Tasks are written under a tasks wrapper as task elements, the singular tag passed to
    // writeCScheduledTask.
    if ((configuration.getTasks() != null) && (configuration.getTasks().size() > 0)) {
      serializer.startTag(NAMESPACE, "tasks");
      for (Iterator iter = configuration.getTasks().iterator(); iter.hasNext();) {
        CScheduledTask o = (CScheduledTask) iter.next();

        writeCScheduledTask(o, "task", serializer);
      }
      serializer.endTag(NAMESPACE, "tasks");
    }
    if (configuration.getSmtpConfiguration() != null) {
      writeCSmtpConfiguration(configuration.getSmtpConfiguration(), "smtpConfiguration", serializer);
    }
    // Closes the root element that was opened at the top of this method; the surrounding write
    // call then ends the document.
    serializer.endTag(NAMESPACE, tagName);
  }
}
