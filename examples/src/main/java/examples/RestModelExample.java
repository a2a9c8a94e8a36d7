/*
 * Builds REST payload beans from a folder listing and a settings file, prints each bean as XML
 * with JAXB, reads the printed text back, and prints one line from what was read. The entries are
 * sorted by name once and reused for the content items, for one repository per sub-folder, and for
 * one content class per file extension. Settings are applied by dotted path to a
 * GlobalConfigurationResource or a UserAccount through ConfigModelExample. Every setting is then
 * also round-tripped as a capabilities tag in a separate JAXB context.
 */
package examples;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.sonatype.nexus.capabilities.model.ObjectFactory;
import org.sonatype.nexus.capabilities.model.TagXO;
import org.sonatype.nexus.rest.model.ContentListResource;
import org.sonatype.nexus.rest.model.ContentListResourceResponse;
import org.sonatype.nexus.rest.model.GlobalConfigurationResource;
import org.sonatype.nexus.rest.model.RepositoryContentClassListResource;
import org.sonatype.nexus.rest.model.RepositoryContentClassListResourceResponse;
import org.sonatype.nexus.rest.model.RepositoryListResource;
import org.sonatype.nexus.rest.model.RepositoryListResourceResponse;
import org.sonatype.nexus.rest.model.StatusResource;
import org.sonatype.nexus.rest.model.UserAccount;
import org.sonatype.security.rest.model.AuthenticationClientPermissions;

/**
 * Plays the host's REST layer for the payload beans of 018, 021 and 037-040: fills them from a folder and a
 * settings file, marshals each with JAXB, reads the printed text back and prints one check line per payload.
 * <p>
 * Usage: {@code RestModelExample <folder> <settings.properties>}; settings keys are {@code global.<path>}
 * (a {@link GlobalConfigurationResource}) and {@code account.<path>} (a {@link UserAccount}).
 */
public final class RestModelExample
{
  /**
   * Namespace of the tag element; the capabilities context is built from its ObjectFactory, not
   * from the classes listed for the main context.
   */
  private static final String CAPABILITIES_NS = "http://sonatype.org/xsd/nexus-capabilities-plugin/rest/1.0";

  public static void main(final String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: RestModelExample <folder> <settings.properties>");
      System.exit(2);
    }
    File folder = new File(args[0]);
    // listFiles returns null when the path is not a directory or cannot be read, and that is
    // reported as "not a folder".
    File[] entries = folder.listFiles();
    if (entries == null) {
      throw new IllegalArgumentException("not a folder: " + folder);
    }
    // listFiles returns entries in no particular order; sorting by name gives every list built
    // below the same stable order.
    Arrays.sort(entries, Comparator.comparing(File::getName));
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(args[1])) {
      settings.load(in);
    }

    // This one context covers every bean marshalled below except the capabilities tag.
    JAXBContext context = JAXBContext.newInstance(ContentListResourceResponse.class,
        RepositoryListResourceResponse.class, RepositoryListResource.class,
        RepositoryContentClassListResourceResponse.class, RepositoryContentClassListResource.class,
        StatusResource.class, GlobalConfigurationResource.class, UserAccount.class);

    // content listing (040)
    List<ContentListResource> items = new ArrayList<>();
    for (File entry : entries) {
      ContentListResource item = new ContentListResource();
      item.setText(entry.getName());
      // Directories get a trailing slash: a sub-folder lib gives /lib/ and a file a.txt gives
      // /a.txt. Directories also get size 0.
      item.setRelativePath("/" + entry.getName() + (entry.isDirectory() ? "/" : ""));
      item.setLeaf(entry.isFile());
      item.setSizeOnDisk(entry.isFile() ? entry.length() : 0);
      item.setLastModified(new Date(entry.lastModified()));
      item.setResourceURI(entry.toURI().toString());
      items.add(item);
    }
    ContentListResourceResponse content = new ContentListResourceResponse();
    content.setData(items);
    // With no element name, the response is marshalled as a root bean on its own.
    content = roundTrip(context, null, ContentListResourceResponse.class, content);
    System.out.println("content: " + content.getData().size() + " items read back");

    // repositories (037): one hosted repository per sub-folder
    RepositoryListResourceResponse repositories = new RepositoryListResourceResponse();
    for (File entry : entries) {
      if (entry.isDirectory()) {
        RepositoryListResource repository = new RepositoryListResource();
        repository.setId(entry.getName());
        repository.setName(entry.getName());
        repository.setRepoType("hosted");
        repository.setEffectiveLocalStorageUrl(entry.toURI().toString());
        repositories.addData(repository);
      }
    }
    // The other payloads are wrapped in a JAXBElement with the given name, here written as a
    // repositories element.
    repositories = roundTrip(context, new QName("repositories"), RepositoryListResourceResponse.class, repositories);
    System.out.println("repositories: " + repositories.getData().size() + " items read back");

    // content classes (037 + 018): one per distinct file extension
    TreeSet<String> extensions = new TreeSet<>();
    for (File entry : entries) {
      // Directories are skipped, and dot > 0 also skips names with no dot and names whose only dot
      // comes first, such as .gitignore. For a.tar.gz the extension is gz.
      int dot = entry.getName().lastIndexOf('.');
      if (entry.isFile() && dot > 0) {
        extensions.add(entry.getName().substring(dot + 1));
      }
    }
    RepositoryContentClassListResourceResponse contentClasses = new RepositoryContentClassListResourceResponse();
    for (String extension : extensions) {
      RepositoryContentClassListResource contentClass = new RepositoryContentClassListResource();
      contentClass.setContentClass(extension);
      contentClass.setName(extension);
      contentClass.setGroupable(true);
      // List.of gives an immutable list, so the bean gets a mutable copy.
      contentClass.setCompatibleTypes(new ArrayList<>(List.of(extension)));
      contentClasses.addData(contentClass);
    }
    contentClasses = roundTrip(context, new QName("contentClasses"), RepositoryContentClassListResourceResponse.class,
        contentClasses);
    System.out.println("content classes: " + contentClasses.getData().size() + " items read back");

    // server status (037 + 018)
    StatusResource status = new StatusResource();
    status.setState("STARTED");
    status.setVersion("example");
    status.setStartedAt(new Date());
    AuthenticationClientPermissions permissions = new AuthenticationClientPermissions();
    permissions.setLoggedIn(false);
    status.setClientPermissions(permissions);
    status = roundTrip(context, new QName("data"), StatusResource.class, status);
    System.out.println("status: loggedIn=" + status.getClientPermissions().getLoggedIn());

    // settings (039, 038), keys in sorted order
    Map<String, String> sorted = new TreeMap<>();
    // Properties have no order; the TreeMap applies the settings and prints the tags in key order,
    // for example account.userId before global.smtpSettings.host.
    settings.stringPropertyNames().forEach(key -> sorted.put(key, settings.getProperty(key)));
    GlobalConfigurationResource global = new GlobalConfigurationResource();
    UserAccount account = new UserAccount();
    ConfigModelExample globalPaths = new ConfigModelExample();
    ConfigModelExample accountPaths = new ConfigModelExample();
    for (Map.Entry<String, String> setting : sorted.entrySet()) {
      String key = setting.getKey();
      if (key.startsWith("global.")) {
        setPath(globalPaths, global, key.substring("global.".length()), setting.getValue());
      }
      else if (key.startsWith("account.")) {
        setPath(accountPaths, account, key.substring("account.".length()), setting.getValue());
      }
      else {
        // A key with any other prefix stops the run before the settings are marshalled.
        throw new IllegalArgumentException("setting neither global.* nor account.*: " + key);
      }
    }
    global = roundTrip(context, new QName("data"), GlobalConfigurationResource.class, global);
    System.out.println("global settings: smtp host "
        + (global.getSmtpSettings() == null ? null : global.getSmtpSettings().getHost()));
    account = roundTrip(context, new QName("userAccount"), UserAccount.class, account);
    System.out.println("account: " + account.getUserId());

    // every setting as a capabilities tag (021)
    JAXBContext capabilities = JAXBContext.newInstance(ObjectFactory.class);
    // A context made from the ObjectFactory knows TagXO through the factory's methods.
    ObjectFactory factory = new ObjectFactory();
    for (Map.Entry<String, String> setting : sorted.entrySet()) {
      TagXO tag = factory.createTagXO().withKey(setting.getKey()).withValue(setting.getValue());
      // The element is qualified with the namespace, so the tag is written as a namespaced
      // element.
      tag = roundTrip(capabilities, new QName(CAPABILITIES_NS, "tag"), TagXO.class, tag);
      System.out.println("tag: " + tag.getKey() + "=" + tag.getValue());
    }
  }

  /**
   * Prints the value as a document (a root bean when name is null, else an element of that name) and reads the
   * printed text back.
   */
  private static <T> T roundTrip(final JAXBContext context, final QName name, final Class<T> type, final T value)
      throws Exception
  {
    // Formatted output affects only the printed text. The read uses the declared type rather than
    // the root element name, so the context does not need to know that name.
    Marshaller marshaller = context.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    StringWriter text = new StringWriter();
    marshaller.marshal(name == null ? value : new JAXBElement<>(name, type, value), text);
    System.out.println(text);
    Unmarshaller unmarshaller = context.createUnmarshaller();
    return unmarshaller.unmarshal(new StreamSource(new StringReader(text.toString())), type).getValue();
  }

  /**
   * Sets a dotted property path as the configuration models' example does (nested beans made on first use).
   */
  private static void setPath(final ConfigModelExample paths, final Object bean, final String path, final String text)
      throws Exception
  {
    // The path is split on dots, so smtpSettings.host gives [smtpSettings, host]. When apply
    // reports false, the error names the path and the bean type.
    if (!paths.apply(bean, path.split("\\."), text)) {
      throw new IllegalArgumentException("no property " + path + " in " + bean.getClass().getSimpleName());
    }
  }
}
