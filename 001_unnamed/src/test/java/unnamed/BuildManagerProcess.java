package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the built target/buildmanager.jar as a separate process in a folder, as a user does.
 */
public class BuildManagerProcess {
	public final int status;
	public final String output;

	private BuildManagerProcess(int status, String output) {
		this.status = status;
		this.output = output;
	}

	/** java -jar buildmanager.jar args... in dir. */
	public static BuildManagerProcess run(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("-jar", jar()));
		command.addAll(Arrays.asList(args));
		return java(dir, command);
	}

	/** java -cp buildmanager.jar mainClass args... in dir. */
	public static BuildManagerProcess runMain(Path dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("-cp", jar(), mainClass));
		command.addAll(Arrays.asList(args));
		return java(dir, command);
	}

	private static String jar() {
		return new File("target/buildmanager.jar").getAbsolutePath();
	}

	private static BuildManagerProcess java(Path dir, List<String> args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(args);
		Path out = Files.createTempFile("bm", ".out");
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("timed out: " + command);
		}
		String output = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
		Files.delete(out);
		return new BuildManagerProcess(p.exitValue(), output);
	}

	/** Writes dir/GlobalSettings.xml naming schema IBS with a url, a repository and a deploy target. */
	public static void globalSettings(Path dir) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("GlobalSettings.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GlobalSettings>\n"
				+ "  <wars-folder>" + dir.resolve("wars") + "</wars-folder>\n"
				+ "  <repositories><repository id=\"files\" url=\"file:///repo/\"/>"
				+ "<repository id=\"dbi\" url=\"http://127.0.0.1:8081/dbi/\" platform=\"DBI\"/></repositories>\n"
				+ "  <deploy id=\"files\" url=\"file:///repo/\"/>\n"
				+ "  <schema name=\"IBS\"><server>db-host</server><port>1521</port><database>ORCL</database><user>sa</user><psw></psw>\n"
				+ "    <url>jdbc:h2:mem:ibs;MODE=Oracle</url>\n"
				+ "    <pool-settings><max-pool-size>10</max-pool-size></pool-settings>\n"
				+ "    <jaas-settings><realm>ibs</realm></jaas-settings>\n"
				+ "    <settings><language>ru</language></settings></schema>\n</GlobalSettings>\n");
	}

	public static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
