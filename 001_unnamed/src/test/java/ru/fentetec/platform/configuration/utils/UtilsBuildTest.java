/*
 * Tests of the build helpers that work on files and processes. They cover reading the build
 * timestamp from version.info in two formats, finding the built jar in a folder, and getting the
 * same sets from .pck and .xpck lists. A fourth case runs unnamed.UtilsProbe in the working
 * folder: it fetches a tool from a snapshot repository, runs a script, and checks failure handling
 * and compile logs through the probe's output.
 */
package ru.fentetec.platform.configuration.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.buildmanager.pck.PckEntry;
import ru.fentetec.platform.buildmanager.pck.PckManager;
import unnamed.BuildManagerProcess;
import vendortools.FileRepository;

/** The rules of the build jobs: version-info dates, built jars, pck files, tools, scripts and failures. */
class UtilsBuildTest {
	/**
	 * A fresh temporary folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void dateVersionOfBothFormats() throws Exception {
		Path info = dir.resolve("version.info");
		Files.writeString(info, "app.version=1\napp.buildTimestamp=2024.03.05 14:07:09\n");
		// yyyy.MM.dd HH:mm:ss becomes dd.MM.yy HH:mm:ss, so 2024.03.05 14:07:09 gives 05.03.24
		// 14:07:09.
		assertEquals("05.03.24 14:07:09", Utils.getDateVersion(info.toString()));
		// The Date.toString form of the same local time is the second accepted format, and it must
		// give the same result.
		String javaDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse("2024.03.05 14:07:09").toString();
		Files.writeString(info, "app.buildTimestamp=" + javaDate + "\n");
		assertEquals("05.03.24 14:07:09", Utils.getDateVersion(info.toString()));
		Files.writeString(info, "app.version=1\n");
		// Without app.buildTimestamp the result is null.
		assertNull(Utils.getDateVersion(info.toString()));
	}

	@Test
	void jarNameSkipsSourcesAndFailsWithoutJar() throws Exception {
		Files.createFile(dir.resolve("a-1.0-sources.jar"));
		// A -sources jar on its own doesn't count, so the lookup throws.
		assertThrows(RuntimeException.class, () -> Utils.getJarName(dir.toString()));
		Files.createFile(dir.resolve("a-1.0.jar"));
		// The absolute path of the plain jar is returned.
		assertEquals(dir.resolve("a-1.0.jar").toAbsolutePath().toString(), Utils.getJarName(dir.toString()));
	}

	@Test
	void pckAndXpckGiveTheSameSets() throws Exception {
		Path pck = dir.resolve("a.pck");
		// The comment line and the blank line are skipped. METHOD and CRITERIA lines name
		// class.member, as the xpck attributes do.
		Files.writeString(pck, "# list\nCLASS CLIENT\n\nMETHOD CLIENT.NEW\nCRITERIA CLIENT.VW_CLIENT\n");
		Path xpck = dir.resolve("a.xpck");
		Files.writeString(xpck, "<pck><class id=\"CLIENT\"/><method class=\"CLIENT\" name=\"NEW\"/><criteria class=\"CLIENT\" name=\"VW_CLIENT\"/></pck>");
		for (Path p : new Path[] { pck, xpck }) {
			PckManager m = new PckManager(p.toString());
			assertEquals(Set.of("CLIENT"), m.getClasses());
			assertEquals(Set.of(new PckEntry("CLIENT", "NEW")), m.getMethods());
			assertEquals(Set.of(new PckEntry("CLIENT", "VW_CLIENT")), m.getCriterias());
		}
		// A missing list throws rather than giving empty sets.
		assertThrows(RuntimeException.class, () -> new PckManager(dir.resolve("none.pck").toString()));
	}

	@Test
	void toolsScriptsAndFailuresInTheWorkingFolder() throws Exception {
		// Creates the GlobalSettings.xml that the later lines read back.
		BuildManagerProcess.globalSettings(dir, "jdbc:h2:mem:x");
		Path snapshot = dir.resolve("repo/ru/fentetec/platform/tools/jar-repack/1.1-SNAPSHOT");
		// Any file can serve as content. Storing GlobalSettings.xml as the jar lets the download
		// be checked against it byte for byte.
		FileRepository.put(dir.resolve("repo"), "ru.fentetec.platform.tools", "jar-repack", "1.1-SNAPSHOT", "jar", dir.resolve("GlobalSettings.xml"));
		// The timestamped name plus maven-metadata.xml make the SNAPSHOT resolve through metadata.
		// The entry without a classifier points to -3, and the sources entry with -2 must be
		// ignored.
		Files.move(snapshot.resolve("jar-repack-1.1-SNAPSHOT.jar"), snapshot.resolve("jar-repack-1.1-20240101.120000-3.jar"));
		Files.writeString(snapshot.resolve("maven-metadata.xml"), "<metadata><versioning><snapshotVersions>"
				+ "<snapshotVersion><classifier>sources</classifier><extension>jar</extension><value>1.1-20240101.120000-2</value></snapshotVersion>"
				+ "<snapshotVersion><extension>jar</extension><value>1.1-20240101.120000-3</value></snapshotVersion></snapshotVersions></versioning></metadata>");
		Files.writeString(dir.resolve("TOOLS.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"ru.fentetec.platform.tools:jar-repack\">1.1-SNAPSHOT</entry></properties>");
		// The script writes its first argument to script.out, which shows what the probe passed.
		Files.writeString(dir.resolve("x.sh"), "echo \"$1\" > script.out\n");
		// One clean compile log and one with a javac error line, for the log check.
		Files.writeString(dir.resolve("ok.txt"), "[javac] Compiling 2 source files\n");
		Files.writeString(dir.resolve("bad.txt"), "[javac] A.java:3: error: ';' expected\n");
		// The probe prints its results, and the assertions below check that captured output.
		BuildManagerProcess p = BuildManagerProcess.runTestMain(dir, "unnamed.UtilsProbe", "tools");
		assertTrue(p.output.contains("downloaded=true true"), p.output);
		assertEquals(Files.readString(dir.resolve("GlobalSettings.xml")), Files.readString(dir.resolve("jar-repack.jar")));
		assertTrue(p.output.contains("after failing tool error=true"), p.output);
		assertTrue(p.output.contains("script=false true"), p.output);
		// The script received build.properties as its first argument.
		assertEquals("build.properties", Files.readString(dir.resolve("script.out")).trim());
		assertTrue(p.output.contains("clean log error=false") && p.output.contains("bad log error=true"), p.output);

		// The mvn mode must leave the error flag set.
		p = BuildManagerProcess.runTestMain(dir, "unnamed.UtilsProbe", "mvn");
		assertTrue(p.output.contains("error=true"), p.output);
	}
}
