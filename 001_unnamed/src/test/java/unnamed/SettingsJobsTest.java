/*
 * Runs the settings jobs -eclipse and -test, and Configuration.main from the jar's class path,
 * each in a fresh temporary folder with a GlobalSettings.xml written by the helper. The checks are
 * on the files these jobs write: which ones exist, and whether the schema values and URL from
 * GlobalSettings were substituted into them. The failing cases check the message and that no
 * pom.xml is written.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.BuildManagerProcess.read;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.buildmanager.Messages;

/** -eclipse, -test and Configuration.main, through the built jar. */
class SettingsJobsTest {
	/**
	 * Both -eclipse and Configuration.main must write each of these files into a Settings folder.
	 */
	private static final String[] NINE = { "pool-settings.xml", "cda-settings.xml", "jaas-settings.xml", "settings.xml", "junit-settings.xml",
			"jetty.xml", "log4j.properties", "web.xml", "pom.xml" };

	/**
	 * Used only as text in the settings, so the tests look for it verbatim in the generated files.
	 */
	private static final String URL = "jdbc:h2:mem:ibs;MODE=Oracle";

	@TempDir
	Path dir;

	@Test
	void eclipseWritesSettingsFolder() throws Exception {
		BuildManagerProcess.globalSettings(dir, URL);
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-eclipse", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		for (String f : new String[] { "PROD.xml", "build.properties", "config_orm.xml", "LOCAL_CONFIGURATION.zip", "Settings/.project" }) {
			assertTrue(Files.exists(dir.resolve(f)), f);
		}
		for (String f : NINE) {
			assertTrue(Files.exists(dir.resolve("Settings").resolve(f)), f);
		}
		assertTrue(read(dir.resolve("config_orm.xml")).contains("<url>jdbc:h2:mem:ibs;MODE=Oracle</url>"));
		String config = read(dir.resolve("Settings/config_orm.xml"));
		// No "${" may remain; the schema name and server come from GlobalSettings.
		assertTrue(config.contains("<schema>IBS</schema>") && config.contains("<host>db-host</host>") && !config.contains("${"), config);
		assertTrue(read(dir.resolve("Settings/web.xml")).contains("version=\"3.1\""));
		String pom = read(dir.resolve("Settings/pom.xml"));
		// The pom keeps the plain file repository but not the one marked platform="DBI".
		assertTrue(pom.contains("<id>files</id>") && !pom.contains("<id>dbi</id>"), pom);
		assertTrue(pom.contains("<artifactId>platform2mca-run-IBS</artifactId>"), pom);
	}

	@Test
	void eclipseUsesSchemaOwnConfig() throws Exception {
		BuildManagerProcess.globalSettings(dir, URL);
		Files.createDirectories(dir.resolve("IBS"));
		// A folder named after the schema, holding its own config_orm.xml, takes the place of the
		// generated one. Its ${user} is filled with the user sa from GlobalSettings, and the
		// result must match character for character.
		Files.writeString(dir.resolve("IBS/config_orm.xml"), "<compilator><schema>own</schema><user>${user}</user></compilator>");
		assertEquals(0, BuildManagerProcess.run(dir, "-eclipse", "-s", "IBS").status);
		assertEquals("<compilator><schema>own</schema><user>sa</user></compilator>", read(dir.resolve("Settings/config_orm.xml")));
	}

	@Test
	void eclipseWithoutGlobalSettingsFails() throws Exception {
		// No GlobalSettings.xml was written here, so -eclipse must end with status 1.
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-eclipse", "-s", "IBS");
		assertEquals(1, p.status);
		assertTrue(p.output.contains(Messages.getString("Eclipse.Error")), p.output);
	}

	@Test
	void testsWritesPomAndJunitSettings() throws Exception {
		BuildManagerProcess.globalSettings(dir, URL);
		Path b = Files.createDirectories(dir.resolve("a/b"));
		// The job runs two levels below the folder holding GlobalSettings.xml. It must still
		// succeed and leave its own GlobalSettings.xml and build.properties in b.
		BuildManagerProcess p = BuildManagerProcess.run(b, "-test", "-s", "IBS", "-sql", "select 1 from dual");
		assertEquals(0, p.status, p.output);
		assertTrue(Files.exists(b.resolve("GlobalSettings.xml")) && Files.exists(b.resolve("build.properties")));
		String pom = read(b.resolve("pom.xml"));
		assertTrue(pom.contains("<tests.sql>select 1 from dual</tests.sql>"), pom);
		assertTrue(pom.contains("<version>1.0.0</version>") && pom.contains("<id>files</id>"), pom);
		String junit = read(b.resolve("junit-settings.xml"));
		// The -sql text reaches both the pom property and junit-settings.xml.
		assertTrue(junit.contains("<url>jdbc:h2:mem:ibs;MODE=Oracle</url>") && junit.contains("<sql>select 1 from dual</sql>"), junit);
	}

	@Test
	void testsWithoutGlobalSettingsWritesNothing() throws Exception {
		Path b = Files.createDirectories(dir.resolve("a/b"));
		BuildManagerProcess p = BuildManagerProcess.run(b, "-test", "-s", "IBS");
		// The exit status is not checked here. Only the message and the absence of pom.xml count.
		assertTrue(p.output.contains(Messages.getString("Tests.CanNotOpenGlobalSettings")), p.output);
		assertTrue(Files.notExists(b.resolve("pom.xml")));
	}

	@Test
	void configurationMainWritesNineFiles() throws Exception {
		BuildManagerProcess.globalSettings(dir, URL);
		// The bundled PROD.xml resource with 2.51.7 replaced by 3.0.0. With this list web.xml
		// comes out as version 2.5, where the -eclipse run writes 3.1.
		String list = new String(getClass().getResourceAsStream("/PROD.xml").readAllBytes(), "UTF-8").replace("2.51.7", "3.0.0");
		Files.writeString(dir.resolve("PROD.xml"), list);
		// Arguments are the output folder, the list file, the schema name and the parent pom name.
		BuildManagerProcess p = BuildManagerProcess.runMain(dir, "ru.fentetec.platform.configuration.Configuration", "Settings/", "PROD.xml", "IBS",
				"platform-parent-pom");
		assertEquals(0, p.status, p.output);
		for (String f : NINE) {
			assertTrue(Files.exists(dir.resolve("Settings").resolve(f)), f);
		}
		String pool = read(dir.resolve("Settings/pool-settings.xml"));
		assertTrue(pool.contains("<url>jdbc:h2:mem:ibs;MODE=Oracle</url>") && pool.contains("<max-pool-size>10</max-pool-size>"), pool);
		assertTrue(read(dir.resolve("Settings/web.xml")).contains("version=\"2.5\""));
		assertTrue(read(dir.resolve("Settings/jaas-settings.xml")).contains("<realm>ibs</realm>"));
		assertTrue(read(dir.resolve("Settings/settings.xml")).contains("<language>ru</language>"));
	}
}
