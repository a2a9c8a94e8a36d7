package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import vendortools.FileRepository;
import vendortools.ToolJars;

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
		return run(Map.of(), dir, args);
	}

	/** The same with extra environment variables. */
	public static BuildManagerProcess run(Map<String, String> env, Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("-jar", jar()));
		command.addAll(Arrays.asList(args));
		return java(env, dir, command);
	}

	/** java -cp (the test class path) mainClass args... in dir. */
	public static BuildManagerProcess runTestMain(Path dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		return java(Map.of(), dir, command);
	}

	/** java -cp buildmanager.jar mainClass args... in dir. */
	public static BuildManagerProcess runMain(Path dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("-cp", jar(), mainClass));
		command.addAll(Arrays.asList(args));
		return java(Map.of(), dir, command);
	}

	private static String jar() {
		return new File("target/buildmanager.jar").getAbsolutePath();
	}

	private static BuildManagerProcess java(Map<String, String> env, Path dir, List<String> args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(args);
		Path out = Files.createTempFile("bm", ".out");
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile());
		pb.environment().putAll(env);
		Process p = pb.start();
		if (!p.waitFor(300, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("timed out: " + command);
		}
		String output = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
		Files.delete(out);
		return new BuildManagerProcess(p.exitValue(), output);
	}

	/**
	 * Writes dir/GlobalSettings.xml: schema IBS on url, the file repository dir/repo (also the
	 * deploy target), a DBI-only repository that is never reached, and the wars folder dir/wars.
	 */
	public static void globalSettings(Path dir, String url) throws Exception {
		Files.createDirectories(dir.resolve("wars"));
		String repo = dir.resolve("repo").toUri().toString();
		Files.writeString(dir.resolve("GlobalSettings.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GlobalSettings>\n"
				+ "  <wars-folder>" + dir.resolve("wars") + "</wars-folder>\n"
				+ "  <repositories><repository id=\"files\" url=\"" + repo + "\"/>"
				+ "<repository id=\"dbi\" url=\"http://127.0.0.1:9/dbi/\" platform=\"DBI\"/></repositories>\n"
				+ "  <deploy id=\"files\" url=\"" + repo + "\"/>\n"
				+ "  <schema name=\"IBS\"><server>db-host</server><port>1521</port><database>ORCL</database><user>sa</user><psw></psw>\n"
				+ "    <url>" + url + "</url>\n"
				+ "    <pool-settings><max-pool-size>10</max-pool-size></pool-settings>\n"
				+ "    <jaas-settings><realm>ibs</realm></jaas-settings>\n"
				+ "    <settings><language>ru</language></settings></schema>\n</GlobalSettings>\n");
	}

	/** The four vendor tools as launcher jars: in dir as &lt;artifactId&gt;.jar, or in repo at the PROD.xml coordinates. */
	public static void tools(Path dir, Path repo) throws Exception {
		String[][] tools = { { "ddl2hbm", "1.0.0", "vendortools.ddl2hbm.Ddl2hbm" }, { "compilerrunner", "51.4.58", "vendortools.compilerrunner.CompilerRunner" },
				{ "jar-repack", "1.0.0", "vendortools.jarrepack.JarRepack" },
				{ "core-metamodel-cache-starter", "1.0.0", "vendortools.metamodel.CoreMetaModelCacheStarter" } };
		for (String[] tool : tools) {
			Path jar = ToolJars.write(dir.resolve(tool[0] + ".jar"), tool[2]);
			if (repo != null) {
				FileRepository.put(repo, "ru.fentetec.platform.tools", tool[0], tool[1], "jar", jar);
				Files.delete(jar);
			}
		}
	}

	public static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
