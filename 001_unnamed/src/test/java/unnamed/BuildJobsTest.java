/*
 * End-to-end tests that run the build manager's commands in one shared temporary folder against
 * one schema database. prepare starts the database and sets up GlobalSettings.xml and the tools in
 * the folder; close stops the database. Each test runs a command through BuildManagerProcess and
 * checks the exit status, the output, and the files and jar entries produced. Later steps use the
 * jars, repository contents and sources from earlier ones, so the order annotations must be kept
 * and no test can run alone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.BuildManagerProcess.read;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.fentetec.platform.buildmanager.Messages;
import vendortools.SchemaDatabase;

/**
 * -model, -app, -interface, -recompile, -war and -optimize in one working folder, in the order a user runs them: the schema
 * database and the tools (in the folder) prepared as a user has them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BuildJobsTest {
	static SchemaDatabase database;
	static Path dir;

	@BeforeAll
	static void prepare() throws Exception {
		database = SchemaDatabase.start("build");
		dir = Files.createTempDirectory("bm-build");
		BuildManagerProcess.globalSettings(dir, database.url());
		BuildManagerProcess.tools(dir, null);
	}

	@AfterAll
	static void close() throws Exception {
		database.close();
	}

	/**
	 * Runs one command in the shared folder.
	 */
	static BuildManagerProcess run(String... args) throws Exception {
		return BuildManagerProcess.run(dir, args);
	}

	/**
	 * Entry names joined by commas in archive order, so tests can check both presence and the
	 * leading entries.
	 */
	static String entries(Path jar) throws Exception {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			return String.join(",", zip.stream().map(e -> e.getName()).toArray(String[]::new));
		}
	}

	/**
	 * Reads one named entry as UTF-8 text.
	 */
	static String entry(Path jar, String name) throws Exception {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), "UTF-8");
		}
	}

	@Test
	@Order(1)
	void model() throws Exception {
		// -model generates the model sources, builds the jar and installs the jar, sources jar and
		// pom under repo/ibso.
		BuildManagerProcess p = run("-model", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		Path model = dir.resolve("BusinessModel");
		assertTrue(Files.exists(model.resolve("src/main/java/ru/fentetec/platform/business/model/CLIENT.java")));
		for (String f : new String[] { "settings.xml", "version.info", "META-INF/mappings.lst" }) {
			assertTrue(Files.exists(model.resolve("src/main/resources").resolve(f)), f);
		}
		String entries = entries(model.resolve("target/business-model-IBS-1.0.0.jar"));
		// The jar must begin with the manifest, then META-INF/ and mappings.lst.
		assertTrue(entries.startsWith("META-INF/MANIFEST.MF,META-INF/,META-INF/mappings.lst") && entries.contains("model/CLIENT.class"), entries);
		for (String ext : new String[] { ".jar", "-sources.jar", ".pom" }) {
			assertTrue(Files.exists(dir.resolve("repo/ibso/business-model-IBS/1.0.0/business-model-IBS-1.0.0" + ext)), ext);
		}
		assertTrue(Files.exists(dir.resolve("hibernate-mapping-3.0.dtd")));
		assertTrue(entry(model.resolve("target/business-model-IBS-1.0.0.jar"), "META-INF/MANIFEST.MF").contains("Date-Time-Gen-Java: 20240101120000"));
	}

	@Test
	@Order(2)
	void app() throws Exception {
		// -app depends on step 1: the model jar must already exist to be copied into lib.
		BuildManagerProcess p = run("-app", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		Path app = dir.resolve("BusinessApplication");
		assertTrue(Files.exists(app.resolve("lib/business-model-IBS-1.0.0.jar")));
		assertTrue(Files.exists(app.resolve("src/main/java/ru/fentetec/platform/business/methods/CLIENT_NEW.java")));
		assertTrue(Files.exists(app.resolve("src/main/java/ru/fentetec/platform/business/impl/BusinessApplicationFactoryImpl.java")));
		assertTrue(Files.exists(app.resolve("target/classes/OSGI-INF/blueprint/blueprint.xml")));
		assertTrue(Files.exists(dir.resolve("app_compile.txt")));
		assertTrue(read(app.resolve("src/main/resources/META-INF/MANIFEST.MF")).contains("Implementation-Version: 1.0.0"));
		Path jar = dir.resolve("repo/ibso/business-application-IBS/1.0.0/business-application-IBS-1.0.0.jar");
		assertTrue(entries(jar).contains("methods/CLIENT_NEW.class"), entries(jar));
		assertTrue(Files.exists(dir.resolve("Settings/pom.xml")));
	}

	@Test
	@Order(3)
	void appUploadAndInterface() throws Exception {
		// With -i_upload the model sources jar lands in jars/. Deleting it then shows that
		// -interface creates it again.
		assertEquals(0, run("-app", "-s", "IBS", "-i_upload", "-nogen").status);
		Path sources = dir.resolve("jars/business-model-IBS-1.0.0-sources.jar");
		assertTrue(entries(sources).contains("model/CLIENT.java"));
		Files.delete(sources);
		assertEquals(0, run("-interface", "-s", "IBS").status);
		assertTrue(Files.exists(sources));

		// A new folder with settings but without the tools and earlier outputs must make
		// -interface fail with status 1 and the error message.
		Path empty = Files.createTempDirectory("bm-empty");
		BuildManagerProcess.globalSettings(empty, database.url());
		BuildManagerProcess failed = BuildManagerProcess.run(empty, "-interface", "-s", "IBS");
		assertEquals(1, failed.status);
		assertTrue(failed.output.contains(Messages.getString("Application.ErrorOccured")), failed.output);
	}

	@Test
	@Order(4)
	void recompile() throws Exception {
		// -recompile writes config_app.xml and a log with an OK line for each method.
		assertEquals(0, run("-recompile", "-s", "IBS").status);
		assertTrue(Files.exists(dir.resolve("config_app.xml")));
		String log = read(dir.resolve("recompile.log"));
		assertTrue(log.contains("CLIENT.NEW OK") && log.contains("ACCOUNT.EDIT OK"), log);
	}

	@Test
	@Order(5)
	void schemaWarAndOsgiWar() throws Exception {
		BuildManagerProcess p = run("-war", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		// The schema war must bundle both built jars and an ojdbc11 driver jar.
		String libs = entries(dir.resolve("target/platform2mca-1.0.0-IBS.war"));
		assertTrue(libs.contains("WEB-INF/lib/business-model-IBS-1.0.0.jar") && libs.contains("WEB-INF/lib/business-application-IBS-1.0.0.jar"), libs);
		assertTrue(libs.contains("WEB-INF/lib/ojdbc11-"), libs);
		// The war is copied into both WARS/<day> and wars/<day>.
		String day = warDay();
		assertTrue(Files.exists(dir.resolve("WARS/" + day + "/platform2mca-1.0.0-IBS.war")));
		assertTrue(Files.exists(dir.resolve("wars/" + day + "/platform2mca-1.0.0-IBS.war")));

		// The -o run must produce the -osgi war, whose manifest carries the web context path.
		assertEquals(0, run("-war", "-s", "IBS", "-o", "-skip_movement_linux").status);
		assertTrue(Files.exists(dir.resolve("target/platform2mca-1.0.0-IBS-osgi.war")));
		assertTrue(Files.exists(dir.resolve("src/main/webapp/WEB-INF/cda-settings.dtd")));
		assertTrue(entry(dir.resolve("target/platform2mca-1.0.0-IBS-osgi.war"), "META-INF/MANIFEST.MF").contains("Web-ContextPath: /platform2mca"));
	}

	/**
	 * After 19:00 the folder name is the next day, so 20:15 on the 5th gives the 6th.
	 */
	static String warDay() {
		LocalDateTime now = LocalDateTime.now();
		return (now.getHour() > 19 ? now.plusDays(1) : now).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
	}

	@Test
	@Order(6)
	void optimizeWithPck() throws Exception {
		Path repoModel = dir.resolve("repo/ibso/business-model-IBS/1.0.0/business-model-IBS-1.0.0.jar");
		Path repoApp = dir.resolve("repo/ibso/business-application-IBS/1.0.0/business-application-IBS-1.0.0.jar");
		// Bytes taken before the run, to prove afterwards that the repository jars were replaced.
		byte[] model = Files.readAllBytes(repoModel);
		byte[] app = Files.readAllBytes(repoApp);
		// The pck marks class CLIENT and method CLIENT.NEW as changed.
		Files.writeString(dir.resolve("change.pck"), "# changed\nCLASS CLIENT\n\nMETHOD CLIENT.NEW\n");
		BuildManagerProcess p = run("-optimize", "-s", "IBS", "-update", "-pckpath", "change.pck");
		assertEquals(0, p.status, p.output);
		assertEquals("CLIENT", read(dir.resolve("Classes.txt")).trim());
		// The rebuilt model jar's version.info uses the Date.toString form, which starts with the
		// weekday and month abbreviations.
		assertTrue(entry(dir.resolve("lib/business-model-IBS-1.0.0.jar"), "version.info").matches("(?s).*app.buildTimestamp=\\w{3} \\w{3} .*"));
		Path appJar = dir.resolve("BusinessApplication/lib/business-application-IBS-1.0.0.jar");
		assertTrue(entries(appJar).contains("methods/CLIENT_NEW.class"));
		// BuildInfo.txt holds the timestamp that must also appear in the rebuilt application jar.
		String timestamp = read(dir.resolve("BuildInfo.txt")).trim();
		assertTrue(entry(appJar, "version.info").contains(timestamp), timestamp);
		assertFalse(java.util.Arrays.equals(model, Files.readAllBytes(repoModel)));
		assertFalse(java.util.Arrays.equals(app, Files.readAllBytes(repoApp)));
		// CLIENT must appear after the changed-types message, not just anywhere in the output.
		int changed = p.output.indexOf(Messages.getString("ApplicationOptimize.FollowingTypesChanged"));
		assertTrue(changed >= 0 && p.output.indexOf("CLIENT", changed) > changed, p.output);
	}

	@Test
	@Order(7)
	void optimizeOnH2WithoutPckOrWithCriteria() throws Exception {
		// On H2 the job reports the SQL error message yet still exits with 0.
		BuildManagerProcess p = run("-optimize", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		assertTrue(p.output.contains(Messages.getString("ModelOptimize.SqlError")), p.output);
		Files.writeString(dir.resolve("criteria.pck"), "CRITERIA CLIENT.VW_CLIENT\n");
		p = run("-optimize", "-s", "IBS", "-pckpath", "criteria.pck");
		assertEquals(1, p.status);
		// %s is removed so the check matches only the fixed text of the message.
		assertTrue(p.output.contains(Messages.getString("ApplicationOptimize.ErrorGetUpdatedViewFilterMethods").replace("%s", "")), p.output);
	}
}
