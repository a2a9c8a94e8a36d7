package examples;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.fentetec.platform.configuration.utils.Utils;
import ru.fentetec.platform.crpwd.crypt.password.gui.CryptPasswordForm;
import vendortools.FileRepository;
import vendortools.SchemaDatabase;
import vendortools.ToolJars;

/**
 * Build manager (001): plays the user of buildmanager.jar.
 * <ul>
 * <li>{@code <workDir> <command> [options...]}: starts the schema database (H2 in Oracle mode on
 * 127.0.0.1), writes {@code <workDir>/GlobalSettings.xml} (schema IBS on it, a file repository and a
 * wars folder under workDir), puts the vendor tools into the repository, runs
 * {@code java -jar 001_unnamed/target/buildmanager.jar <command> [options...]} in workDir and prints
 * the exit status and the files it created or changed. For -test, GlobalSettings.xml goes two levels
 * above workDir, where that command looks for it.</li>
 * <li>{@code screen <password> <out.png>}: opens the password screen, types the password, presses
 * the button, prints the shown value and its decryption, and paints the window into out.png (needs
 * a display, e.g. xvfb-run -a).</li>
 * </ul>
 */
public class BuildManagerExample {

	public static void main(String[] args) throws Exception {
		if (args.length >= 3 && "screen".equals(args[0])) {
			screen(args[1], args[2]);
			System.exit(0);
		}
		if (args.length < 2) {
			System.out.println("usage: BuildManagerExample <workDir> <command> [options...] | screen <password> <out.png>");
			System.exit(2);
		}
		Path jar = Paths.get("001_unnamed/target/buildmanager.jar").toAbsolutePath();
		Path work = Paths.get(args[0]).toAbsolutePath();
		Files.createDirectories(work.resolve("wars"));
		Path repo = Files.createDirectories(work.resolve("repo"));
		try (SchemaDatabase database = SchemaDatabase.start("ibs")) {
			// -test reads the GlobalSettings.xml of the project two levels above its folder.
			Path settingsDir = "-test".equals(args[1]) ? work.getParent().getParent() : work;
			writeGlobalSettings(settingsDir, work, database.url());
			pointConfigsAt(work, database.url());
			installTools(repo);
			Map<Path, Long> before = stamps(work);

			List<String> command = new ArrayList<>(Arrays.asList("java", "-jar", jar.toString()));
			command.addAll(Arrays.asList(args).subList(1, args.length));
			Process process = new ProcessBuilder(command).directory(work.toFile()).inheritIO().start();
			int status = process.waitFor();
			printCreated(work, before, status);
		}
	}

	/**
	 * The database gets a new port on every run: the configs a previous run left (the program
	 * writes them only when absent) are pointed at it, as a user would edit them.
	 */
	static void pointConfigsAt(Path work, String url) throws Exception {
		for (String name : new String[] { "config_orm.xml", "config_app.xml", "config_app_optimize.xml" }) {
			Path config = work.resolve(name);
			if (Files.exists(config)) {
				String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
				text = text.replaceAll("<url>[^<]*</url>", java.util.regex.Matcher.quoteReplacement("<url>" + url + "</url>"));
				Files.write(config, text.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Puts launcher jars of the four vendor tools into the file repository at the coordinates of
	 * the bundled PROD.xml, so the program downloads them.
	 */
	static void installTools(Path repo) throws Exception {
		String[][] tools = { { "ddl2hbm", "1.0.0", "vendortools.ddl2hbm.Ddl2hbm" }, { "compilerrunner", "51.4.58", "vendortools.compilerrunner.CompilerRunner" },
				{ "jar-repack", "1.0.0", "vendortools.jarrepack.JarRepack" },
				{ "core-metamodel-cache-starter", "1.0.0", "vendortools.metamodel.CoreMetaModelCacheStarter" } };
		for (String[] tool : tools) {
			Path jar = ToolJars.write(Files.createTempFile("tool", ".jar"), tool[2]);
			FileRepository.put(repo, "ru.fentetec.platform.tools", tool[0], tool[1], "jar", jar);
			Files.delete(jar);
		}
	}

	static void printCreated(Path work, Map<Path, Long> before, int status) throws Exception {
		System.out.println("exit status: " + status);
		System.out.println("files created or changed under " + work + " (of target/ folders: the jars and wars):");
		for (Path p : files(work)) {
			String rel = work.relativize(p).toString();
			boolean target = rel.startsWith("target/") || rel.contains("/target/");
			if ((!target || rel.endsWith(".jar") || rel.endsWith(".war")) && !rel.endsWith(".md5") && !rel.endsWith(".sha1")
					&& !Long.valueOf(Files.getLastModifiedTime(p).toMillis()).equals(before.get(p))) {
				System.out.println("  " + rel);
			}
		}
	}

	static Map<Path, Long> stamps(Path dir) throws Exception {
		Map<Path, Long> stamps = new HashMap<>();
		for (Path p : files(dir)) {
			stamps.put(p, Files.getLastModifiedTime(p).toMillis());
		}
		return stamps;
	}

	static void writeGlobalSettings(Path settingsDir, Path work, String url) throws Exception {
		String repo = work.resolve("repo").toUri().toString();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GlobalSettings>\n"
				+ "  <wars-folder>" + work.resolve("wars") + "/</wars-folder>\n"
				+ "  <repositories>\n    <repository id=\"files\" url=\"" + repo + "\"/>\n  </repositories>\n"
				+ "  <deploy id=\"files\" url=\"" + repo + "\"/>\n"
				+ "  <schema name=\"IBS\">\n    <user>sa</user><psw></psw>\n    <url>" + url.replace("&", "&amp;") + "</url>\n"
				+ "    <pool-settings><max-pool-size>10</max-pool-size></pool-settings>\n"
				+ "    <jaas-settings><realm>ibs</realm></jaas-settings>\n"
				+ "    <settings><language>ru</language></settings>\n  </schema>\n</GlobalSettings>\n";
		Files.createDirectories(settingsDir);
		Files.write(settingsDir.resolve("GlobalSettings.xml"), xml.getBytes(StandardCharsets.UTF_8));
	}

	static List<Path> files(Path dir) throws Exception {
		try (Stream<Path> s = Files.walk(dir)) {
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	static void screen(String password, String png) throws Exception {
		CryptPasswordForm[] form = new CryptPasswordForm[1];
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new CryptPasswordForm();
			find(form[0].getContentPane(), JPasswordField.class).setText(password);
			find(form[0].getContentPane(), JButton.class).doClick();
			shown[0] = find(form[0].getContentPane(), JTextArea.class).getText();
		});
		System.out.println("shown:     " + shown[0]);
		System.out.println("decrypted: " + Utils.decrypt(shown[0]));
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage image = new BufferedImage(form[0].getWidth(), form[0].getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			form[0].paint(g);
			g.dispose();
			try {
				File out = new File(png).getAbsoluteFile();
				out.getParentFile().mkdirs();
				ImageIO.write(image, "png", out);
				System.out.println("screen:    " + out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			form[0].dispose();
		});
	}

	static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName());
	}
}
