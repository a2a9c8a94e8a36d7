/*
 * Models a gem specification as a positional list with one slot per Keys constant, in declaration
 * order. The base class holds this list, and the marshal layer writes it as a user-defined object
 * of class Gem::Specification. The no-argument constructor fills every slot with a default, and
 * the map constructor starts from those defaults and overwrites slots from key/value data. Getters
 * and setters read and write slots by Keys ordinal, turning Ruby wrapper values into Java strings
 * on the way out. marshalDump and marshalLoad move the whole list into and out of nested marshal
 * bytes, while requirements and executables live only in Java fields and never reach those bytes,
 * equals or toString.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.rubygems.GemCoordinate;

public class GemSpecification extends UserDefMarshaled<List<Object>> {

  /**
   * Defines the slot order of the data list: each constant's ordinal is its index, so reordering
   * or inserting constants shifts every slot and breaks lists built by the default constructor or
   * decoded by marshalLoad.
   */
  enum Keys {
    RUBYGEMS_VERSION, SPECIFICATION_VERSION, NAME, VERSION, DATE, SUMMARY, REQUIRED_RUBY_VERSION,
    REQUIRED_RUBYGEMS_VERSION, ORIGINAL_PLATFORM, DEPENDENCIES, RUBYFORGE_PROJECT,
    EMAIL, AUTHORS, DESCRIPTION, HOMEPAGE, HAS_RDOC, PLATFORM, LICENSES, METADATA
  }

  /**
   * Shared value stored in both platform slots for plain Ruby gems; getGemPlatform maps it back to
   * GemPlatform.RUBY.
   */
  public static final RubyString RUBY = new RubyString("ruby");

  private List<Object> data = getData();

  /**
   * Both fields are filled only by the map constructor, so they are null after the no-argument
   * constructor, and they are kept outside the marshalled slot list.
   */
  private List<String> requirements;
  private List<String> executables;

  /**
   * Defaults follow Keys order: name, version, summary, email, description and homepage start
   * null, dependencies and authors start as growable lists, has_rdoc starts true and both platform
   * slots hold RUBY. Arrays.asList gives a fixed-size list, so slots can be replaced with set but
   * the list never grows or shrinks.
   */
  public GemSpecification() {
    super("Gem::Specification", Arrays.asList(new RubyString("3.0.6"), 4, null, null, new RubyTime(), null,
        GemRequirement.ALL, GemRequirement.ALL, RUBY, new LinkedList<>(),
        new RawString(""), null, new LinkedList<>(), null, null, true, RUBY,
        Collections.emptyList(), Collections.emptyMap()));
  }

  /**
   * Reads lowercase attribute names from the map; optional keys that are absent keep or get empty
   * defaults. The platform and dependencies entries are dereferenced without a null check, so both
   * must be present.
   */
  @SuppressWarnings("unchecked")
  public GemSpecification(final Map<String, Object> data) {
    // Starts from the default slots, so any slot the map does not set keeps its default value.
    this();
    setName(RubyString.create((String) data.get("name")));

    // Version is optional; without it the slot stays null and getCoordinate returns null.
    Map versionMap = (Map) data.get("version");
    if (versionMap != null) {
      setVersion(new GemVersion(versionMap));
    }

    // setPlatform also rewrites the original-platform slot, so the two slots agree once
    // construction finishes.
    setPlatform(GemPlatform.parse(data.get("platform").toString()));

    List<Map<String, Object>> dependencies = (List<Map<String, Object>>) data.get("dependencies");
    for (Map<String, Object> dependency : dependencies) {
      addDependency(new GemDependency(dependency));
    }

    setDate(RubyTime.from((String) data.get("date")));
    setDescription(RubyString.create((String) data.get("description")));
    setSummary(RubyString.create((String) data.get("summary")));
    setHomepage(RubyString.create((String) data.get("homepage")));

    // Email may be one string or a list. A string is stored as a single value that getEmail can
    // read, and a list is stored as a list with null entries dropped, so ["a", null, "b"] keeps
    // two. Any other value, including absence, leaves the slot null.
    Object email = data.get("email");
    if (email instanceof String) {
      setEmail(RubyString.create(email.toString()));
    } else if (email instanceof List) {
      List<RubyString> emails = new ArrayList<>();
      for (Object e : (List) email) {
        if (e != null) {
          emails.add(new RubyString(e.toString()));
        }
      }
      setEmails(emails.toArray(new RubyString[0]));
    }
    // Missing authors or licenses become empty arrays, so getAuthors and getLicenses always find a
    // list after this constructor.
    List<String> authors = (List<String>) data.get("authors");
    if (authors == null) {
      authors = Collections.emptyList();
    }
    final RubyString[] authorsArray = authors.stream().map(RubyString::new).toArray(RubyString[]::new);
    setAuthors(authorsArray);

    List<String> licenses = (List<String>) data.get("licenses");
    if (licenses == null) {
      licenses = Collections.emptyList();
    }
    final RubyString[] licensesArray = licenses.stream().map(RubyString::new).toArray(RubyString[]::new);
    setLicenses(licensesArray);

    // Elements of any type are accepted and kept as their toString text.
    List<Object> requirements = (List<Object>) data.get("requirements");
    if (requirements == null) {
      requirements = Collections.emptyList();
    }
    this.requirements = requirements.stream().map(Object::toString).collect(Collectors.toList());

    List<Object> executables = (List<Object>) data.get("executables");
    if (executables == null) {
      executables = Collections.emptyList();
    }
    this.executables = executables.stream().map(Object::toString).collect(Collectors.toList());

    // An absent requirement is replaced by one built from an empty map instead of keeping the ALL
    // default; what that means is up to GemRequirement.
    Map<String, List<List<Object>>> requiredRubyVersion = data.get("required_ruby_version") == null
        ? Collections.emptyMap()
        : (Map<String, List<List<Object>>>) data.get("required_ruby_version");
    setRequiredRubyVersion(new GemRequirement(requiredRubyVersion));

    Map<String, List<List<Object>>> requiredRubygemsVersion = data.get("required_rubygems_version") == null
        ? Collections.emptyMap()
        : (Map<String, List<List<Object>>>) data.get("required_rubygems_version");
    setRequiredRubygemsVersion(new GemRequirement(requiredRubygemsVersion));

    // Keys and values are rewrapped as RubyString, the form that getMetadata converts back with
    // toString.
    Map<String, String> metadata = (Map<String, String>) data.get("metadata");
    if (metadata == null) {
      metadata = Collections.emptyMap();
    }
    Map<RubyString, RubyString> newMetadata = new HashMap<>();
    for (Map.Entry<String, String> entry : metadata.entrySet()) {
      newMetadata.put(RubyString.create(entry.getKey()), RubyString.create(entry.getValue()));
    }
    setMetadata(newMetadata);
  }

  /**
   * Shared read path for string-like slots: a null slot stays null and anything else returns its
   * toString, so the default specification version 4 reads as "4".
   */
  private String asString(final Keys key) {
    final Object result = getData().get(key.ordinal());
    return result == null ? null : result.toString();
  }

  public String getRubygemsVersion() {
    return asString(Keys.RUBYGEMS_VERSION);
  }

  public String getSpecificationVersion() {
    return asString(Keys.SPECIFICATION_VERSION);
  }

  public String getName() {
    return asString(Keys.NAME);
  }

  public void setName(final RubyString name) {
    getData().set(Keys.NAME.ordinal(), name);
  }

  public GemVersion getVersion() {
    return (GemVersion) getData().get(Keys.VERSION.ordinal());
  }

  public void setVersion(final GemVersion version) {
    getData().set(Keys.VERSION.ordinal(), version);
  }

  public RubyTime getDate() {
    return (RubyTime) getData().get(Keys.DATE.ordinal());
  }

  public void setDate(final RubyTime date) {
    getData().set(Keys.DATE.ordinal(), date);
  }

  public GemRequirement getRequiredRubyVersion() {
    return (GemRequirement) getData().get(Keys.REQUIRED_RUBY_VERSION.ordinal());
  }

  public void setRequiredRubyVersion(final GemRequirement requirement) {
    getData().set(Keys.REQUIRED_RUBY_VERSION.ordinal(), requirement);
  }

  public GemRequirement getRequiredRubygemsVersion() {
    return (GemRequirement) getData().get(Keys.REQUIRED_RUBYGEMS_VERSION.ordinal());
  }

  public void setRequiredRubygemsVersion(final GemRequirement requirement) {
    getData().set(Keys.REQUIRED_RUBYGEMS_VERSION.ordinal(), requirement);
  }

  public String getOriginalPlatform() {
    return asString(Keys.ORIGINAL_PLATFORM);
  }

  /**
   * The text goes verbatim into original platform and its parsed form into platform; unlike
   * setPlatform, "ruby" is stored here as a parsed GemPlatform rather than RUBY.
   */
  public void setOriginalPlatform(final String platform) {
    getData().set(Keys.ORIGINAL_PLATFORM.ordinal(), new RubyString(platform));
    getData().set(Keys.PLATFORM.ordinal(), GemPlatform.parse(platform));
  }

  /**
   * Returns the slot's own list, so changes made by the caller alter this spec.
   */
  @SuppressWarnings("unchecked")
  public List<GemDependency> getDependencies() {
    return (List<GemDependency>) getData().get(Keys.DEPENDENCIES.ordinal());
  }

  /**
   * Appends in place, which needs the slot to hold a growable list; both constructors leave the
   * default LinkedList there.
   */
  @SuppressWarnings("unchecked")
  public void addDependency(final GemDependency gemDependency) {
    ((List<GemDependency>) getData().get(Keys.DEPENDENCIES.ordinal())).add(gemDependency);
  }

  /**
   * Stores a plain Java String, which MarshalDump writes as an encoded Ruby string rather than as
   * the bare bytes the default RawString produces.
   */
  public void setRubyforgeProject(final String project) {
    getData().set(Keys.RUBYFORGE_PROJECT.ordinal(), project);
  }

  public String getRubyforgeProject() {
    return asString(Keys.RUBYFORGE_PROJECT);
  }

  public void setDescription(final RubyString description) {
    getData().set(Keys.DESCRIPTION.ordinal(), description);
  }

  public String getDescription() {
    return asString(Keys.DESCRIPTION);
  }

  public void setSummary(final RubyString summary) {
    getData().set(Keys.SUMMARY.ordinal(), summary);
  }

  public String getSummary() {
    return asString(Keys.SUMMARY);
  }

  public void setHomepage(final IVar homepage) {
    getData().set(Keys.HOMEPAGE.ordinal(), homepage);
  }

  public String getHomepage() {
    return asString(Keys.HOMEPAGE);
  }

  /**
   * Unboxes the slot, which the default constructor sets to true.
   */
  public boolean getHasRdoc() {
    return (Boolean) getData().get(Keys.HAS_RDOC.ordinal());
  }

  public void setEmail(final RubyString email) {
    getData().set(Keys.EMAIL.ordinal(), email);
  }

  /**
   * Returns the single address stored by setEmail; when the slot holds a list from setEmails or is
   * null it returns null, so getEmails is the reader for both forms.
   */
  public IVar getEmail() {
    final Object email = getData().get(Keys.EMAIL.ordinal());
    if (email instanceof IVar) {
      return (IVar) email;
    }
    return null;
  }

  public void setEmails(final RubyString... emails) {
    getData().set(Keys.EMAIL.ordinal(), Arrays.asList(emails));
  }

  /**
   * Reads either stored form: a single IVar becomes a one-element list, null becomes an empty
   * list, and a list is converted entry by entry with toString.
   */
  @SuppressWarnings("unchecked")
  public List<String> getEmails() {
    final Object emails = getData().get(Keys.EMAIL.ordinal());
    if (emails instanceof IVar) {
      return Arrays.asList(emails.toString());
    }
    List<String> emailList = new ArrayList<>();
    if (emails == null) {
      return emailList;
    }
    for (Object email : (List) emails) {
      emailList.add(email.toString());
    }
    return emailList;
  }

  public void setAuthors(final RubyString... authors) {
    getData().set(Keys.AUTHORS.ordinal(), Arrays.asList(authors));
  }

  /**
   * Expects the slot to hold a list; both constructors ensure this.
   */
  @SuppressWarnings("unchecked")
  public List<String> getAuthors() {
    final Object authors = getData().get(Keys.AUTHORS.ordinal());
    List<String> authorList = new ArrayList<>();
    for (Object author : (List) authors) {
      authorList.add(author.toString());
    }
    return authorList;
  }

  public void setLicenses(final RubyString... licenses) {
    getData().set(Keys.LICENSES.ordinal(), Arrays.asList(licenses));
  }

  @SuppressWarnings("unchecked")
  public List<String> getLicenses() {
    final Object licenses = getData().get(Keys.LICENSES.ordinal());
    List<String> licenseList = new ArrayList<>();
    for (Object license : (List) licenses) {
      licenseList.add(license.toString());
    }
    return licenseList;
  }

  public void setMetadata(final Map<RubyString, RubyString> metadata) {
    getData().set(Keys.METADATA.ordinal(), metadata);
  }

  /**
   * Copies keys and values into a new HashMap of strings, so changes to the result do not reach
   * the spec.
   */
  @SuppressWarnings("unchecked")
  public Map<String, String> getMetadata() {
    Map<Object, Object> metadata = (Map<Object, Object>) getData().get(Keys.METADATA.ordinal());

    Map<String, String> result = new HashMap<>();
    for (Object key : metadata.keySet()) {
      result.put(key.toString(), metadata.get(key).toString());
    }
    return result;
  }

  /**
   * Anything whose text is "ruby" in any case, such as the RUBY constant or "RUBY", gives
   * GemPlatform.RUBY. A stored GemPlatform is returned as is, and anything else, such as a
   * RawString from marshalLoad, is parsed from its text.
   */
  public GemPlatform getGemPlatform() {
    final Object platform = getPlatform();

    if (RUBY.toString().equalsIgnoreCase(platform.toString())) {
      return GemPlatform.RUBY;
    } else {
      return platform instanceof GemPlatform ? (GemPlatform) platform : GemPlatform.parse(platform.toString());
    }
  }

  private Object getPlatform() {
    return (getData().get(Keys.PLATFORM.ordinal()));
  }

  /**
   * A platform whose string is "ruby" is stored as the shared RUBY string instead of the
   * GemPlatform object, matching the default slots; original platform always gets the platform
   * string.
   */
  public void setPlatform(final GemPlatform platform) {
    getData()
        .set(Keys.PLATFORM.ordinal(), platform.toPlatformString().equals("ruby") ? RUBY : platform);
    getData()
        .set(Keys.ORIGINAL_PLATFORM.ordinal(), new RubyString(platform.toPlatformString()));
  }

  public List<String> getRequirements() {
    return requirements;
  }

  public List<String> getExecutables() {
    return executables;
  }

  /**
   * Returns null when name, version or platform is missing; otherwise the platform part goes
   * through getGemPlatform, so a stored RUBY yields the platform string of GemPlatform.RUBY.
   */
  @Nullable
  public GemCoordinate getCoordinate() {
    if (getName() == null || getVersion() == null || getPlatform() == null) {
      return null;
    }
    return new GemCoordinate(getName(), getVersion(), getGemPlatform().toPlatformString());
  }

  /**
   * Keeps only dependencies whose type prints as ":runtime", in list order, converting each to its
   * Bundler form; other types are dropped.
   */
  public List<BundlerDependency> getBundlerDependencies() {
    List<BundlerDependency> deps = new ArrayList<>(getDependencies().size());
    for (GemDependency dep : getDependencies()) {
      if (dep.getType().toString().equals(":runtime"))
      {
        deps.add(dep.getBundlerDependency());
      }
    }
    return deps;
  }

  /**
   * Marshals the whole slot list as an ordinary Ruby array; MarshalDump writes these bytes after
   * the class symbol as one length-prefixed run.
   */
  @Override
  public byte[] marshalDump() throws IOException {
    return Marshal.dumpAsBytes(getData());
  }

  /**
   * Replaces the slots with the decoded list. A platform decoded as a Java String is rewrapped as
   * RawString, so a later marshalDump writes it back as bare bytes and not as an encoded string
   * with an instance-variable map.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void marshalLoad(final byte[] bytes) throws IOException {
    List<Object> data = (List<Object>) Marshal.load(bytes);
    if (data.get(Keys.PLATFORM.ordinal()) instanceof String) {
      data.set(Keys.PLATFORM.ordinal(), new RawString(data.get(Keys.PLATFORM.ordinal()).toString()));
    }
    setData(data);
  }

  /**
   * Compares slot by slot over this spec's slot count, unwrapping IVar values on both sides so a
   * wrapped value equals its bare instance; two null slots count as equal.
   */
  @Override
  public boolean equals(final Object o) {
    if (o instanceof GemSpecification) {
      boolean result = true;
      for (int i = 0; i < getData().size(); i++) {
        Object other = ((GemSpecification) o).getData().get(i);
        if (other instanceof IVar) {
          other = ((IVar) other).getInstance();
        }

        Object that = getData().get(i);
        if (that instanceof IVar) {
          that = ((IVar) that).getInstance();
        }
        //noinspection ObjectEquality
        result = result && (other == null ? other == that : other.equals(that));
      }
      return result;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (getData() != null ? getData().hashCode() : 0);
    return result;
  }

  /**
   * Prints every slot in Keys order using each value's own toString; requirements and executables
   * are not included.
   */
  @Override
  public String toString() {
    return new StringBuilder("#<Gem::Specification ")
        .append("rubygems_version='")
        .append(getData().get(Keys.RUBYGEMS_VERSION.ordinal()))
        .append("'")
        .append(", specification_version='")
        .append(getData().get(Keys.SPECIFICATION_VERSION.ordinal()))
        .append("'")
        .append(", name='")
        .append(getData().get(Keys.NAME.ordinal()))
        .append("'")
        .append(", version='")
        .append(getData().get(Keys.VERSION.ordinal()))
        .append("'")
        .append(", date='")
        .append(getData().get(Keys.DATE.ordinal()))
        .append("'")
        .append(", summary='")
        .append(getData().get(Keys.SUMMARY.ordinal()))
        .append("'")
        .append(", required_ruby_version=")
        .append(getData().get(Keys.REQUIRED_RUBY_VERSION.ordinal()))
        .append(", required_rubygems_version=")
        .append(getData().get(Keys.REQUIRED_RUBYGEMS_VERSION.ordinal()))
        .append(", original_platform='")
        .append(getData().get(Keys.ORIGINAL_PLATFORM.ordinal()))
        .append("'")
        .append(", dependencies=")
        .append(getData().get(Keys.DEPENDENCIES.ordinal()))
        .append(", rubyforge_project='")
        .append(getData().get(Keys.RUBYFORGE_PROJECT.ordinal()))
        .append("'")
        .append(", email=")
        .append(getData().get(Keys.EMAIL.ordinal()))
        .append(", authors='")
        .append(getData().get(Keys.AUTHORS.ordinal()))
        .append("'")
        .append(", description='")
        .append(getData().get(Keys.DESCRIPTION.ordinal()))
        .append("'")
        .append(", homepage='")
        .append(getData().get(Keys.HOMEPAGE.ordinal()))
        .append("'")
        .append(", has_rdoc=")
        .append(getData().get(Keys.HAS_RDOC.ordinal()))
        .append(", platform='")
        .append(getData().get(Keys.PLATFORM.ordinal()))
        .append("'")
        .append(", licenses=")
        .append(getData().get(Keys.LICENSES.ordinal()))
        .append(", metadata=")
        .append(getData().get(Keys.METADATA.ordinal()))
        .append(">")
        .toString();
  }
}
