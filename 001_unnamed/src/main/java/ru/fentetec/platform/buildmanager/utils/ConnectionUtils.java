/*
 * Opens Oracle JDBC connections from settings read out of a config file and runs two single-value
 * queries through them. getOracleConnection is a shortcut that reads config_orm.xml; callers of
 * the two connection methods own the returned Connection and must close it. getSysDate and
 * getDataTimeGenJava close theirs through try-with-resources and turn every failure into a
 * fallback return value instead of an exception.
 */
package ru.fentetec.platform.buildmanager.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.configuration.utils.Utils;

public class ConnectionUtils {

	public static final String DATA_TIME_GEN_JAVA_VAL = "date-time-gen-java-value";

	private ConnectionUtils() {}

	public static Connection getOracleConnection() throws SQLException {
		return getOracleConnectionFrom("config_orm.xml");
	}

	public static Connection getOracleConnectionFrom(String filename) throws SQLException {
		String[] config = Utils.parseConfig(filename);

		try {
			// Loading the driver class registers it with DriverManager; if loading fails, the
			// whole process exits with status 1 rather than throwing to the caller.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		// A non-empty config[6] is used as the full URL; otherwise it is assembled from
		// config[0..3], e.g. thin, dbhost, 1521, ORCL gives jdbc:oracle:thin:@dbhost:1521:ORCL.
		String url = config[6];
		if (url == null || url.isEmpty()) {
			url = String.format("jdbc:oracle:%s:@%s:%s:%s", config[0], config[1], config[2], config[3]);
		}

		// config[4] is the user name and config[5] holds the password in the form Utils.decrypt
		// expects.
		return DriverManager.getConnection(
				url, config[4], Utils.decrypt(config[5]));
	}

	public static String getSysDate() {
		String sysdate = null;

		try (Connection conn = getOracleConnection();
				Statement stmt = conn.createStatement()) {

			// The ResultSet returned here is dropped and fetched again through getResultSet; the
			// query against dual yields exactly one row, so next() is not checked.
			stmt.executeQuery("select to_char(sysdate, 'yyyy.mm.dd hh24:mi:ss') from dual");

			stmt.getResultSet().next();
			sysdate = stmt.getResultSet().getString(1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the connection or the query failed, otherwise a string such as yyyy.mm.dd
		// hh24:mi:ss in database time.
		return sysdate;
	}

	public static String getDataTimeGenJava(String filename) {
		// "0" is returned both when SETTINGS has no DATE_TIME_GEN_JAVA row and when any error
		// occurs, so callers cannot tell the two apart.
		String result = "0";

		try (Connection conn  = getOracleConnectionFrom(filename);
				PreparedStatement st = conn.prepareStatement("select value from SETTINGS where name = 'DATE_TIME_GEN_JAVA'")) {

			ResultSet rs = st.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				result = rs.getString("value");
			}
		}
		catch (Exception e) {
			System.out.println(Messages.getString("ConnectionUtils.CanNotGetDataTimeGenJava"));
			e.printStackTrace();
		}

		return result;
	}

}
