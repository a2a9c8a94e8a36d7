// Stand-in for the vendor's ddl2hbm.jar tool of the build manager (001): generates sources from the schema.
package vendortools.ddl2hbm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import vendortools.SchemaDatabase;

/**
 * java -jar ddl2hbm.jar &lt;config&gt; &lt;mode&gt; [args...]; modes meta2class, meth2source,
 * source2class, resource2resource and AppCompileLogParser. Exit 0 on success, 1 on failure.
 */
public class Ddl2hbm {
	private static final String BUSINESS = "src/main/java/ru/fentetec/platform/business/";

	final Path javaPath;
	final String schema;
	final String version;
	private final String[] connection;

	public Ddl2hbm(String config) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(config));
		javaPath = Paths.get(text(doc, "java-path", "."));
		schema = text(doc, "schema", "");
		version = text(doc, "version", "");
		connection = new String[] { text(doc, "url", ""), text(doc, "host", ""), text(doc, "port", ""), text(doc, "sid", ""), text(doc, "user", ""),
				text(doc, "psw", "") };
	}

	public static void main(String[] args) {
		try {
			if (args.length > 1 && "AppCompileLogParser".equals(args[1])) {
				System.exit(parseLog(Paths.get(args[2]), args.length > 3 && "-p".equals(args[3])));
			}
			Ddl2hbm tool = new Ddl2hbm(args[0]);
			String file = args.length > 2 ? args[2] : null;
			switch (args[1]) {
			case "meta2class":
				tool.meta2class(file);
				break;
			case "meth2source":
				tool.methods(null);
				break;
			case "source2class":
				tool.methods(file);
				tool.settingsAndVersion();
				break;
			case "resource2resource":
				tool.resources(args.length > 3 ? args[3] : null);
				break;
			default:
				System.err.println("unknown mode " + args[1]);
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static String text(Document doc, String tag, String missing) {
		return doc.getElementsByTagName(tag).getLength() == 0 ? missing : doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	public Connection connect() throws SQLException {
		return SchemaDatabase.connect(connection[0], connection[1], connection[2], connection[3], connection[4], connection[5]);
	}

	static String javaName(String id) {
		String name = id.replaceAll("[^A-Za-z0-9_]", "_");
		return Character.isDigit(name.charAt(0)) ? "_" + name : name;
	}

	private static Set<String> listed(String file) throws Exception {
		Set<String> ids = new LinkedHashSet<>();
		if (file != null) {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					ids.add(line.trim());
				}
			}
		}
		return ids;
	}

	/** select id from classes: one model class per id (only the listed ids when a file is given). */
	void meta2class(String classesFile) throws Exception {
		Set<String> only = listed(classesFile);
		List<String> mappings = new ArrayList<>();
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select id from classes order by id")) {
			while (rs.next()) {
				String id = rs.getString(1);
				if (classesFile != null && !only.contains(id)) {
					continue;
				}
				String name = javaName(id);
				write(javaPath.resolve(BUSINESS + "model/" + name + ".java"), "package ru.fentetec.platform.business.model;\n\n"
						+ "public class " + name + " {\n\tpublic static final String ID = \"" + id + "\";\n}\n");
				mappings.add(id + "=ru.fentetec.platform.business.model." + name);
			}
		}
		write(javaPath.resolve("src/main/resources/META-INF/mappings.lst"), String.join("\n", mappings) + "\n");
		settingsAndVersion();
		System.out.println("meta2class: " + mappings.size() + " classes");
	}

	/** select class_id, short_name from methods: one source per method (only the listed class.short lines when a file is given). */
	void methods(String methodsFile) throws Exception {
		Set<String> only = listed(methodsFile);
		int count = 0;
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select class_id, short_name from methods order by id")) {
			while (rs.next()) {
				String qual = rs.getString(1) + "." + rs.getString(2);
				if (methodsFile != null && !only.contains(qual)) {
					continue;
				}
				String name = javaName(rs.getString(1)) + "_" + javaName(rs.getString(2));
				write(javaPath.resolve(BUSINESS + "methods/" + name + ".java"), "package ru.fentetec.platform.business.methods;\n\n"
						+ "public class " + name + " {\n\tpublic String getQualifiedName() {\n\t\treturn \"" + qual + "\";\n\t}\n}\n");
				count++;
			}
		}
		System.out.println("methods: " + count + " sources");
	}

	/** One plp resource per method, or per method listed (by id or class.short) in the file. */
	void resources(String file) throws Exception {
		Set<String> only = listed(file);
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select id, class_id, short_name from methods order by id")) {
			while (rs.next()) {
				String qual = rs.getString(2) + "." + rs.getString(3);
				if (file != null && !only.contains(qual) && !only.contains(rs.getString(1))) {
					continue;
				}
				write(javaPath.resolve("src/main/resources/plp/" + javaName(rs.getString(2)) + "_" + javaName(rs.getString(3)) + ".plp"), qual + "\n");
			}
		}
	}

	void settingsAndVersion() throws Exception {
		write(javaPath.resolve("src/main/java/settings.xml"), "<settings><schema>" + schema + "</schema><version>" + version + "</version></settings>\n");
		String timestamp = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
		Path buildInfo = Paths.get("BuildInfo.txt");
		if (Files.exists(buildInfo)) {
			for (String line : Files.readAllLines(buildInfo, StandardCharsets.UTF_8)) {
				if (line.startsWith("app.buildTimestamp=")) {
					timestamp = line.substring("app.buildTimestamp=".length()).trim();
					break;
				}
			}
		}
		write(javaPath.resolve("src/main/java/version.info"), "app.version=" + version + "\napp.buildTimestamp=" + timestamp + "\napp.schema=" + schema + "\n");
	}

	/** Lines with ": error:" or starting with [ERROR] are errors; exit 1 when there is one. */
	static int parseLog(Path log, boolean print) throws Exception {
		int errors = 0;
		for (String line : Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : Arrays.<String>asList()) {
			if (line.contains(": error:") || line.startsWith("[ERROR]")) {
				errors++;
				if (print) {
					System.out.println(line);
				}
			}
		}
		System.out.println("AppCompileLogParser: " + errors + " errors");
		return errors == 0 ? 0 : 1;
	}

	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}
}
