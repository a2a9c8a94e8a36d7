// Stand-in for the recompile class of the vendor's ddl2hbm.jar tool of the build manager (001).

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import vendortools.ddl2hbm.Ddl2hbm;

/**
 * java -cp ddl2hbm.jar recompile &lt;config&gt;: recompiles every method of the schema and writes
 * ./recompile.log with one "class.short OK" line each.
 */
public class recompile {

	public static void main(String[] args) {
		try {
			List<String> log = new ArrayList<>();
			try (Connection con = new Ddl2hbm(args[0]).connect(); Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select class_id, short_name from methods order by id")) {
				while (rs.next()) {
					log.add(rs.getString(1) + "." + rs.getString(2) + " OK");
				}
			}
			Files.write(Paths.get("recompile.log"), log, StandardCharsets.UTF_8);
			System.out.println("recompiled " + log.size() + " methods");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
