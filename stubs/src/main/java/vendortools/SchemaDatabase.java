// Stand-in for the Oracle schema server of the build manager (001): an H2 database in Oracle mode on 127.0.0.1.
package vendortools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.Server;

/**
 * The in-memory database {@code name}, filled by {@code vendortools/schema.sql} and served over TCP
 * on a free loopback port, so the program and its tool processes share it.
 */
public class SchemaDatabase implements AutoCloseable {
	private final Connection keeper;
	private final Server server;
	private final String name;

	private SchemaDatabase(String name, Connection keeper, Server server) {
		this.name = name;
		this.keeper = keeper;
		this.server = server;
	}

	public static SchemaDatabase start(String name) throws SQLException {
		// H2 binds its TCP server to every interface unless told otherwise (read when H2 is first loaded)
		System.setProperty("h2.bindAddress", "127.0.0.1");
		Connection keeper = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE", "sa", "");
		keeper.createStatement().execute("RUNSCRIPT FROM 'classpath:/vendortools/schema.sql'");
		Server server = Server.createTcpServer("-tcpPort", "0").start();
		return new SchemaDatabase(name, keeper, server);
	}

	public String url() {
		return "jdbc:h2:tcp://127.0.0.1:" + server.getPort() + "/mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE";
	}

	@Override
	public void close() throws SQLException {
		server.stop();
		keeper.close();
	}

	/**
	 * The tools' connection: the url when given, else the Oracle thin form (no driver here, so it
	 * fails clearly). An encrypted password is refused with exit status 2.
	 */
	public static Connection connect(String url, String host, String port, String sid, String user, String psw) throws SQLException {
		if (psw != null && psw.startsWith("=")) {
			System.err.println("encrypted passwords are not supported");
			System.exit(2);
		}
		if (url == null || url.isEmpty()) {
			url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
		}
		return DriverManager.getConnection(url, user, psw == null ? "" : psw);
	}
}
