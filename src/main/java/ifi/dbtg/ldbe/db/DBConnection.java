package ifi.dbtg.ldbe.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The one database connection shared by all classes, opened on first use with the url, user and
 * password of db.properties on the class path.
 */
public class DBConnection {
	private static Connection connection;

	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null) {
			Properties settings = new Properties();
			// If the file is absent, the stream is null and Properties.load throws
			// NullPointerException, not SQLException.
			try (InputStream in = DBConnection.class.getResourceAsStream("/db.properties")) {
				settings.load(in);
			} catch (IOException e) {
				throw new SQLException("db.properties cannot be read", e);
			}
			// A missing key passes null to DriverManager.
			connection = DriverManager.getConnection(settings.getProperty("url"),
					settings.getProperty("user"), settings.getProperty("password"));
		}
		// A connection once opened is returned as it is, even after it is closed.
		return connection;
	}
}
