// Stand-in for the vendor's core-metamodel-cache-starter.jar of the build manager (001): the metamodel cache server.
package vendortools.metamodel;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.GZIPOutputStream;

import vendortools.ToolArgs;

/**
 * java -jar core-metamodel-cache-starter.jar -host … -port … -sid … -user … -psw … [-url …]
 * [-metamodel file]: reads the classes and criteria of the schema into the lines "CLASS id" and
 * "VIEW id class_id short_name", writes them gzipped to -metamodel when given, and serves them on
 * 127.0.0.1:65482 (one connection at a time, then closed) until the process is destroyed.
 */
public class CoreMetaModelCacheStarter {
	static final int PORT = 65482;

	public static void main(String[] args) {
		try {
			ToolArgs options = new ToolArgs(args);
			StringBuilder lines = new StringBuilder();
			try (Connection c = options.connect(); Statement st = c.createStatement()) {
				try (ResultSet rs = st.executeQuery("select id from classes order by id")) {
					while (rs.next()) {
						lines.append("CLASS ").append(rs.getString(1)).append('\n');
					}
				}
				try (ResultSet rs = st.executeQuery("select id, class_id, short_name from criteria order by id")) {
					while (rs.next()) {
						lines.append("VIEW ").append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append('\n');
					}
				}
			}
			byte[] data = lines.toString().getBytes(StandardCharsets.UTF_8);
			if (options.get("metamodel") != null) {
				try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(Paths.get(options.get("metamodel"))))) {
					out.write(data);
				}
			}
			try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
				System.out.println("metamodel served on 127.0.0.1:" + PORT);
				while (true) {
					try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
						out.write(data);
					} catch (java.io.IOException e) {
						// the client went away
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
