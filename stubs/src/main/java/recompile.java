// Stand-in for the recompile class of the vendor's ddl2hbm.jar tool of the build manager (001).

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import vendortools.SchemaDatabase;

/**
 * java -cp ddl2hbm.jar recompile &lt;config&gt;: recompiles every method of the schema and writes
 * ./recompile.log with one "class.short OK" line each.
 */
public class recompile {

	public static void main(String[] args) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
			String[] c = new String[6];
			String[] tags = { "url", "host", "port", "sid", "user", "psw" };
			for (int i = 0; i < tags.length; i++) {
				c[i] = doc.getElementsByTagName(tags[i]).getLength() == 0 ? "" : doc.getElementsByTagName(tags[i]).item(0).getTextContent().trim();
			}
			List<String> log = new ArrayList<>();
			try (Connection con = SchemaDatabase.connect(c[0], c[1], c[2], c[3], c[4], c[5]); Statement st = con.createStatement();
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
