package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;
import vendortools.ToolJars;

/**
 * Runs Utils members that work on the current folder, as the jobs call them, and prints what they
 * gave: run by UtilsBuildTest in a folder it prepared.
 */
public class UtilsProbe {

	public static void main(String[] args) throws Exception {
		if ("mvn".equals(args[0])) {
			Utils.mvnCommand(".", "no-such-phase");
			System.out.println("error=" + Utils.error);
			return;
		}
		List<PropertiesXML.Property> list = new PropertiesXML().init("TOOLS.xml", null, null, null);
		System.out.println("downloaded=" + Utils.downloadJarRepack(list) + " " + Files.exists(Paths.get("jar-repack.jar")));
		Utils.startJarRepack("missing.jar");
		System.out.println("after failing tool error=" + Utils.error);
		Utils.error = false;
		System.out.println("script=" + Utils.userScripts("none") + " " + Utils.userScripts("x", "build.properties"));
		ToolJars.write(Path.of("ddl2hbm.jar"), "vendortools.ddl2hbm.Ddl2hbm");
		Utils.startDdl2hbm(new String[] { "config_app.xml", "AppCompileLogParser", "ok.txt", "-p" });
		System.out.println("clean log error=" + Utils.error);
		Utils.startDdl2hbm(new String[] { "config_app.xml", "AppCompileLogParser", "bad.txt", "-p" });
		System.out.println("bad log error=" + Utils.error);
	}
}
