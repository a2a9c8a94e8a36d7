/*
 * End-to-end checks of the build jobs, each run through the built jar in a fresh temporary folder.
 * One SchemaDatabase is started for the whole class and its url is written into every test's
 * GlobalSettings.xml. Tests may also place launcher jars for the vendor tools before the run.
 * Afterwards they inspect the files the job left in the folder, in the file repository and in the
 * TEST zip.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.BuildManagerProcess.read;

import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.buildmanager.Messages;
import vendortools.FileRepository;
import vendortools.HttpRepository;
import vendortools.SchemaDatabase;
import vendortools.ToolJars;

/** -all (tools downloaded), the proxy war and its day folder, the DBI jobs, -export, -bundle and -import. */
class OtherJobsTest {
	static SchemaDatabase database;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		database = SchemaDatabase.start("other");
	}

	@AfterAll
	static void close() throws Exception {
		database.close();
	}

	@Test
	void allDownloadsToolsAndBuilds() throws Exception {
		BuildManagerProcess.globalSettings(dir, database.url());
		// The tools go into dir/repo and their local jars are deleted. When they reappear in dir
		// below, that shows -all downloaded them itself.
		BuildManagerProcess.tools(dir, dir.resolve("repo"));
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-all", "-s", "IBS");
		assertEquals(0, p.status, p.output);
		assertTrue(Files.exists(dir.resolve("ddl2hbm.jar")) && Files.exists(dir.resolve("jar-repack.jar")));
		// dir/repo is also the deploy target written by globalSettings, so the sources jar shows
		// that -all deployed there.
		assertTrue(Files.exists(dir.resolve("repo/ibso/business-application-IBS/1.0.0/business-application-IBS-1.0.0-sources.jar")));
		assertTrue(Files.exists(dir.resolve("BusinessApplication/lib/business-model-IBS-1.0.0.jar")));
		assertTrue(Files.exists(dir.resolve("Settings/config_orm.xml")) && Files.exists(dir.resolve("Settings/.project")));
	}

	@Test
	void proxyWarGoesToTheNextDayFrom20h() throws Exception {
		BuildManagerProcess.globalSettings(dir, database.url());
		for (int hour : new int[] { 21, 10 }) {
			// Picks the offset whose local hour equals the target hour now. Example: at 03 UTC, a
			// target of 21 gives floorMod(18, 24) = 18, folded to -6 (GMT-06:00); a target of 10
			// gives +7.
			int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
			// Offsets 15..23 are turned into -9..-1, so the zone always stays within -9..+14
			// hours.
			ZoneOffset zone = ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset);
			// The JVM reads JAVA_TOOL_OPTIONS at start-up, so the child process takes this default
			// time zone without any change to its command line.
			BuildManagerProcess p = BuildManagerProcess.run(Map.of("JAVA_TOOL_OPTIONS", "-Duser.timezone=GMT" + zone.getId()), dir, "-war", "-s", "IBS",
					"-no_schema", "-skip_movement_linux");
			assertEquals(0, p.status, p.output);
			ZonedDateTime now = ZonedDateTime.now(zone);
			// From 20:00 local time the war goes into the next day's folder. With hour 21 the
			// folder is tomorrow's date, and with hour 10 it is today's.
			String day = (now.getHour() > 19 ? now.plusDays(1) : now).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
			assertTrue(Files.exists(dir.resolve("WARS/" + day + "/platform2mca-2.51.7.war")), hour + " " + day);
		}
		// version.info and web.xml are the ones the last -war run left behind.
		String info = read(dir.resolve("src/main/webapp/version.info"));
		assertTrue(info.contains("app.version=2.51") && info.contains("app.buildNumber=7") && info.contains("app.type=PROD"), info);
		assertTrue(read(dir.resolve("src/main/webapp/WEB-INF/web.xml")).contains("version=\"3.1\""));
		// GlobalSettings defines only the schema IBS, so asking for OTHER must end with status 1
		// and the war error.
		BuildManagerProcess failed = BuildManagerProcess.run(dir, "-war", "-s", "OTHER", "-skip_movement_linux");
		assertEquals(1, failed.status);
		assertTrue(failed.output.contains(Messages.getString("War.ErrorOccured")), failed.output);
	}

	@Test
	void dbiModelAndViews() throws Exception {
		BuildManagerProcess.globalSettings(dir, database.url());
		// With no repository, the tools stay as jars in dir and nothing is put into dir/repo.
		BuildManagerProcess.tools(dir, null);
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-model", "-s", "IBS", "-pom", "platform-parent-pom-dbi");
		assertEquals(0, p.status, p.output);
		Path resources = dir.resolve("BusinessModel/src/main/resources");
		assertEquals("alter table ACCOUNT add constraint fk_ACCOUNT_CLIENT foreign key (parent_id) references CLIENT;",
				read(resources.resolve("ru/fentetec/platform/business/constraints/constraints.sql")).trim());
		// indexes.sql must hold exactly two lines after trimming.
		assertEquals(2, read(resources.resolve("ru/fentetec/platform/business/indexes/indexes.sql")).trim().split("\n").length);
		assertTrue(Files.exists(resources.resolve("views/VW_CLIENT.sql")));
		// The model job must leave nothing listening on the metamodel cache port once it ends; the
		// same holds after -app below.
		assertPortFree();

		p = BuildManagerProcess.run(dir, "-app", "-s", "IBS", "-pom", "platform-parent-pom-dbi", "-view");
		assertEquals(0, p.status, p.output);
		// metamodel.gz is gzip-compressed text, read whole and decoded as UTF-8.
		try (InputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("MetaModel/metamodel.gz")))) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("VIEW VW_CLIENT CLIENT VW_CLIENT"));
		}
		assertTrue(Files.exists(dir.resolve("repo/ibso/metamodel-IBS/1.0.0/metamodel-IBS-1.0.0.gz")));
		assertTrue(Files.exists(dir.resolve("BusinessApplication/src/main/java/ru/fentetec/platform/business/views/VW_CLIENTView.java")));
		// Unlike -all, -app leaves no Settings folder behind.
		assertFalse(Files.exists(dir.resolve("Settings")));
		assertPortFree();
	}

	static void assertPortFree() {
		// A successful connect means something still listens there, and the test fails. The
		// IOException from a refused connection is the passing case. try-with-resources closes the
		// socket if it opened.
		try (Socket s = new Socket("127.0.0.1", 65482)) {
			throw new AssertionError("the metamodel cache still runs");
		} catch (java.io.IOException e) {
			// stopped
		}
	}

	@Test
	void bundleExportImport() throws Exception {
		// A file repository holding the same dummy jar under two coordinates, one of them in the
		// tools group.
		Path repo = dir.resolve("remote");
		Path jar = ToolJars.write(dir.resolve("x.jar"), "x.Main");
		FileRepository.put(repo, "ru.fentetec.platform.tools", "jar-repack", "1.0.0", "jar", jar);
		FileRepository.put(repo, "org.example", "thing", "2.0", "jar", jar);
		Path work = Files.createDirectories(dir.resolve("work"));
		// TEST.xml is a Java XML properties list. Each key is group:artifact, sometimes with
		// flags, and each value is a version. Only two entries carry bundle,export. The third has
		// no flags, so exactly two artifact items are expected below.
		Files.writeString(work.resolve("TEST.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"ru.fentetec.platform.tools:jar-repack:bundle,export\">1.0.0</entry>"
				+ "<entry key=\"org.example:thing:bundle,export\">2.0</entry><entry key=\"org.example:other\">3.0</entry></properties>");

		BuildManagerProcess p = BuildManagerProcess.run(work, "-bundle", "-v", "TEST", "-u", repo.toUri().toString(), "-d", "lib");
		assertEquals(0, p.status, p.output);
		assertTrue(Files.exists(work.resolve("bundle/jar-repack-1.0.0.jar")) && Files.exists(work.resolve("bundle/thing-2.0.jar")));
		String fragment = read(work.resolve("bundle/pom-fragment.xml"));
		// The number of split parts minus one counts the occurrences. For example
		// "a<artifactItem>b<artifactItem>c" splits into 3 parts, which means 2 items.
		assertEquals(2, fragment.split("<artifactItem>").length - 1, fragment);
		assertTrue(fragment.contains("<outputDirectory>lib</outputDirectory>"), fragment);

		// The same folder is served over HTTP with user u and password p. It is closed when this
		// block ends, before the import runs.
		try (HttpRepository http = HttpRepository.start(repo, "u", "p")) {
			assertEquals(0, BuildManagerProcess.run(work, "-export", "-v", "TEST", "-u", http.url(), "-l", "u", "-p", "p", "-d", ".").status);
			assertTrue(Files.exists(work.resolve("export/jar-repack-1.0.0.jar")) && Files.exists(work.resolve("export/thing-2.0.pom")));
			try (ZipFile zip = new ZipFile(work.resolve("TEST.zip").toFile())) {
				assertEquals(4, zip.size());
			}
			// This run passes the list as a full path, from a new empty folder, and gives no -l or
			// -p credentials. The download must be refused with status 1.
			BuildManagerProcess refused = BuildManagerProcess.run(Files.createDirectories(dir.resolve("w2")), "-export", "-v", work.resolve("TEST.xml").toString(), "-u",
					http.url());
			assertEquals(1, refused.status);
			assertTrue(refused.output.contains(Messages.getString("Export.CanNotDownload")), refused.output);
		}

		String target = Files.createDirectories(dir.resolve("repo2")).toUri().toString();
		// Tool artifacts land under the pdt folder and other libraries under libs, as the two
		// checks below show.
		p = BuildManagerProcess.run(work, "-import", "-f", "TEST", "-u", target, "-i", "files", "-ibso_repo", "pdt", "-libs_repo", "libs");
		assertEquals(0, p.status, p.output);
		assertTrue(Files.exists(dir.resolve("repo2/pdt/ru/fentetec/platform/tools/jar-repack/1.0.0/jar-repack-1.0.0.jar")), p.output);
		assertTrue(Files.exists(dir.resolve("repo2/libs/org/example/thing/2.0/thing-2.0.jar")));
		// Compare with the next run. Here -repo is "Nexus" with a URL that does not end in
		// repository/, and the run must fail with the wrong-URL message.
		p = BuildManagerProcess.run(work, "-import", "-f", "TEST", "-u", target, "-repo", "Nexus");
		assertEquals(1, p.status);
		assertTrue(p.output.contains(Messages.getString("Import.WrongRepositoryUrl")), p.output);
		// With -repo nexus and a URL ending in repository/, libraries go under libs-releases-local
		// below that URL.
		p = BuildManagerProcess.run(work, "-import", "-f", "TEST", "-u", Files.createDirectories(dir.resolve("repository")).toUri() + "repository/", "-repo", "nexus", "-i", "files");
		assertEquals(0, p.status, p.output);
		assertTrue(Files.exists(dir.resolve("repository/repository/libs-releases-local/org/example/thing/2.0/thing-2.0.jar")));
	}
}
