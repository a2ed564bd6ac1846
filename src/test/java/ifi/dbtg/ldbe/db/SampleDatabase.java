/*
 * Test helper over the shared DBConnection. reset replays the schema script and then the
 * sample-data script from the classpath, each in one execute call. value runs a query with
 * positional parameters and returns the first column of the first row as a string, or null when
 * there is no row.
 */
package ifi.dbtg.ldbe.db;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Lays the schema and the sample data anew, and reads single values for the tests. */
public class SampleDatabase {
	public static void reset() throws Exception {
		try (Statement stmt = DBConnection.getConnection().createStatement()) {
			for (String file : new String[] {"/db/schema.sql", "/db/sample-data.sql"})
				stmt.execute(new String(SampleDatabase.class.getResourceAsStream(file).readAllBytes(),
						StandardCharsets.UTF_8));
		}
	}

	/**
	 * executeQuery needs a result set, so the tests' UPDATE statements end in RETURNING to pass
	 * through here.
	 */
	public static String value(String sql, Object... args) throws Exception {
		try (PreparedStatement stmt = DBConnection.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
