/*
 * Unit tests of the helpers the build jobs depend on. Each test writes its inputs into a fresh
 * temporary folder and checks results or files. The cases cover version comparison, reading a
 * version list into entries with group, artifact, version and tags, and whether build.properties
 * is written. They also cover placeholder filling, password decryption, reading a connection from
 * config_orm.xml, rewriting a pom's repositories from GlobalSettings.xml, and adding the Hibernate
 * enhance plugin.
 */
package ru.fentetec.platform.configuration.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.buildmanager.utils.pom.HibernateEnhanceAddition;
import ru.fentetec.platform.crpwd.crypt.password.CryptPassword;
import ru.fentetec.platform.crpwd.util.Base64;

/** The rules the jobs rest on: versions, the version list, placeholders, passwords, repositories. */
class RulesTest {
	/**
	 * JUnit creates a new folder for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void versionComparison() {
		assertTrue(new Version("51.4.60").isGreaterOrEquals("51.4.58"));
		assertFalse(new Version("51.4.57").isGreaterOrEquals("51.4.58"));
		// An empty version reads as 0, which is below 51.
		assertFalse(new Version("").isGreaterOrEquals("51.4.58"));
		assertTrue(new Version("2.10").isGreaterOrEquals("2.9"));
		// The missing third part counts as 0, so 1.0 equals 1.0.0 and "greater or equals" holds.
		assertTrue(new Version("1.0").isGreaterOrEquals("1.0.0"));
	}

	@Test
	void versionListEntriesTagsAndOrder() throws Exception {
		Path list = dir.resolve("TEST.xml");
		// Keys have the form group:artifact, with optional comma-separated tags after a second
		// colon. The pom key has no colon at all.
		Files.writeString(list, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"pom\">p</entry><entry key=\"org.x:b:driver,export\">2.0</entry><entry key=\"org.x:a\">1.0</entry></properties>");
		List<PropertiesXML.Property> entries = new PropertiesXML().init(list.toString(), null, null, null);
		// All three entries are kept, but not in file order: a, written last, comes first, and
		// pom, written first, comes last.
		assertEquals(3, entries.size());
		assertEquals("a", entries.get(0).getArtifactId());
		PropertiesXML.Property b = entries.get(1);
		assertEquals("org.x", b.getGroupId());
		assertEquals("2.0", b.getVersion());
		assertTrue(b.hasTag("driver") && b.hasTag("export") && !b.hasTag("bundle"));
		// pom has no group, so its group id is empty. That is the mark Export uses to skip such
		// entries.
		assertEquals("", entries.get(2).getGroupId());
		assertEquals("p", Utils.getVersionProp(entries, "pom"));
		// A missing key gives an empty version but a null artifact property.
		assertEquals("", Utils.getVersionProp(entries, "missing"));
		assertNull(Utils.getArtifactIdProperty(entries, "missing"));
	}

	@Test
	void targetWrittenOnlyWhenAbsentUnlessOverwritten() throws Exception {
		Path target = dir.resolve("build.properties");
		Files.writeString(target, "kept");
		// Without the overwrite flag an existing target is left untouched.
		new PropertiesXML().init("PROD.xml", target.toString(), "IBS", "pom1");
		assertEquals("kept", Files.readString(target));
		new PropertiesXML().init("PROD.xml", target.toString(), "IBS", "pom1", true);
		String text = Files.readString(target);
		// The values come from the schema and pom arguments and from the entries of the PROD.xml
		// list.
		assertTrue(text.contains("schema=IBS") && text.contains("pom=pom1") && text.contains("platform2mca.version=2.51.7"), text);
	}

	@Test
	void placeholdersFilledKnownOnesOnly() throws Exception {
		Map<String, String> values = new HashMap<>();
		values.put("schema", "A&B");
		// The x subfolder doesn't exist beforehand, so writeFilled has to create parent folders.
		Path xml = dir.resolve("x/pom.xml");
		// Unknown placeholders such as project.version stay literal. In an .xml target the values
		// are XML-escaped, so A&B becomes A&amp;B.
		PropertiesXML.writeFilled("<a>${schema}</a><v>${project.version}</v>", xml.toString(), values);
		assertEquals("<a>A&amp;B</a><v>${project.version}</v>", Files.readString(xml));
		Path props = dir.resolve("b.properties");
		// A .properties target gets the raw value with no escaping.
		PropertiesXML.writeFilled("s=${schema}", props.toString(), values);
		assertEquals("s=A&B", Files.readString(props));
	}

	@Test
	void decryptPlainAndEncrypted() throws Exception {
		// A value without a leading = is returned as it is.
		assertEquals("plain", Utils.decrypt("plain"));
		// Stored form: = followed by the Base64 of the encrypted bytes. decrypt drops the marker
		// and reverses both steps.
		String stored = "=" + Base64.encode(new CryptPassword().crypt("пароль"));
		assertEquals("пароль", Utils.decrypt(stored));
	}

	@Test
	void parseConfigReadsConnection() throws Exception {
		Path config = dir.resolve("config_orm.xml");
		Files.writeString(config, "<compilator><connection><type>thin</type><host>h</host><port>1</port><sid>s</sid><user>u</user><psw>=x</psw></connection></compilator>");
		String[] c = Utils.parseConfig(config.toString());
		// Seven fields come back; the last is empty here. The psw value =x is returned as stored,
		// not decrypted.
		assertEquals("thin h 1 s u =x ", String.join(" ", c));
		// A missing file still gives seven fields rather than an exception.
		assertEquals(7, Utils.parseConfig(dir.resolve("none.xml").toString()).length);
	}

	@Test
	void changeRepoPomKeepsMatchingPlatform() throws Exception {
		Path pom = dir.resolve("pom.xml");
		Files.writeString(pom, "<project><repositories><repository><id>old</id></repository></repositories></project>");
		Path settings = dir.resolve("GlobalSettings.xml");
		Files.writeString(settings, "<GlobalSettings><repositories><repository id=\"all\" url=\"u1\"/><repository id=\"dbi\" url=\"u2\" platform=\"DBI\"/>"
				+ "</repositories><deploy id=\"d\" url=\"u3\"/></GlobalSettings>");
		// With dbi, the repository without a platform and the one whose platform matches apart
		// from case replace the old list, and deploy becomes distributionManagement.
		Utils.changeRepoPom(pom.toString(), settings.toString(), "dbi");
		String text = new String(Files.readAllBytes(pom), StandardCharsets.UTF_8);
		assertTrue(text.contains("<id>all</id>") && text.contains("<id>dbi</id>") && !text.contains("<id>old</id>"), text);
		assertTrue(text.contains("<distributionManagement>") && text.contains("<url>u3</url>"), text);
		// PROD matches no platform, so the dbi repository is dropped.
		Utils.changeRepoPom(pom.toString(), settings.toString(), "PROD");
		assertFalse(Files.readString(pom).contains("<id>dbi</id>"));
		// A missing settings file leaves the repositories of the previous call in place.
		Utils.changeRepoPom(pom.toString(), dir.resolve("none.xml").toString(), "PROD");
		assertTrue(Files.readString(pom).contains("<id>all</id>"));
	}

	@Test
	void lazyLoadPluginGoesUnderTheProjectAfterALeadingComment() throws Exception {
		Path pom = dir.resolve("pom.xml");
		// The leading comment is a sibling of project, so the plugin must be added under the
		// document element rather than the first node.
		Files.writeString(pom, "<!-- licence header --><project><build/></project>");
		HibernateEnhanceAddition addition = new HibernateEnhanceAddition(pom.toString());
		addition.edit();
		addition.save();
		String text = Files.readString(pom);
		// (?s) lets .* span newlines. The plugin, with build and plugins around it, must sit
		// inside project.
		assertTrue(text.matches("(?s).*<project>.*<build>.*<plugins>.*<groupId>org.hibernate.orm.tooling</groupId>.*</project>.*"), text);
	}
}
