// Stand-in for the vendor's compilerrunner.jar of the build manager (001): constraints, indexes and views of the schema.
package vendortools.compilerrunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vendortools.ToolArgs;

/**
 * java -jar compilerrunner.jar -host … -port … -sid … -user … -psw … [-url …] -mhost … -mport …
 * (-c|-i|-v) -t dir -b n [-updatedViews f] [-exceptedViews f] [-q sql] [-target_views JAVA|SQL].
 */
public class CompilerRunner {

	public static void main(String[] args) {
		try {
			ToolArgs o = new ToolArgs(args, "c", "i", "v");
			Path dir = Paths.get(o.get("t"));
			Files.createDirectories(dir);
			int batch = o.has("b") ? Integer.parseInt(o.get("b")) : 100;
			try (Connection c = o.connect(); Statement st = c.createStatement()) {
				st.setFetchSize(batch);
				List<String> out = new ArrayList<>();
				if (o.has("c")) {
					try (ResultSet rs = st.executeQuery("select parent_id, child_id from class_relations order by parent_id, child_id")) {
						while (rs.next()) {
							String parent = rs.getString(1), child = rs.getString(2);
							out.add("alter table " + child + " add constraint fk_" + child + "_" + parent + " foreign key (parent_id) references " + parent + ";");
						}
					}
					Files.write(dir.resolve("constraints.sql"), out, StandardCharsets.UTF_8);
				} else if (o.has("i")) {
					try (ResultSet rs = st.executeQuery("select id from classes order by id")) {
						while (rs.next()) {
							out.add("create index ix_" + rs.getString(1) + " on " + rs.getString(1) + "(id);");
						}
					}
					Files.write(dir.resolve("indexes.sql"), out, StandardCharsets.UTF_8);
				} else if (o.has("v")) {
					views(o, st, dir);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** Views of the metamodel server (or, with -mhost empty, of the criteria table), filtered. */
	static void views(ToolArgs o, Statement st, Path dir) throws Exception {
		List<String[]> views = new ArrayList<>();
		if ("empty".equals(o.get("mhost"))) {
			try (ResultSet rs = st.executeQuery("select id, class_id, short_name from criteria order by id")) {
				while (rs.next()) {
					views.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
				}
			}
		} else {
			String host = "localhost".equals(o.get("mhost")) ? "127.0.0.1" : o.get("mhost");
			try (Socket socket = new Socket(InetAddress.getByName(host), Integer.parseInt(o.get("mport")));
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] parts = line.split(" ");
					if (parts.length == 4 && "VIEW".equals(parts[0])) {
						views.add(new String[] { parts[1], parts[2], parts[3] });
					}
				}
			}
		}
		Set<String> updated = o.has("updatedViews") ? new HashSet<>(Files.readAllLines(Paths.get(o.get("updatedViews")))) : null;
		Set<String> excepted = o.has("exceptedViews") ? new HashSet<>(Files.readAllLines(Paths.get(o.get("exceptedViews")))) : new HashSet<>();
		Set<String> queried = null;
		if (o.has("q")) {
			queried = new HashSet<>();
			try (ResultSet rs = st.executeQuery(o.get("q"))) {
				while (rs.next()) {
					queried.add(rs.getString(1));
				}
			}
		}
		boolean sql = "SQL".equals(o.get("target_views"));
		int count = 0;
		for (String[] v : views) {
			if ((updated != null && !updated.contains(v[0])) || excepted.contains(v[0]) || (queried != null && !queried.contains(v[0]))) {
				continue;
			}
			Path file;
			String text;
			if (sql) {
				file = dir.resolve("views/" + v[2] + ".sql");
				text = "create or replace view " + v[2] + " as select * from " + v[1] + ";\n";
			} else {
				file = dir.resolve("src/main/java/ru/fentetec/platform/business/views/" + v[2] + "View.java");
				text = "package ru.fentetec.platform.business.views;\n\npublic class " + v[2] + "View {\n\tpublic static final String ID = \"" + v[0]
						+ "\";\n\tpublic static final String CLASS_ID = \"" + v[1] + "\";\n}\n";
			}
			Files.createDirectories(file.getParent());
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
			count++;
		}
		System.out.println("views: " + count);
	}
}
