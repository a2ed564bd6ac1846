/*
 * A set's series, read once from sets_series in ascending series order on the first getTSList
 * call, then returned as the same TimeSeries list on each later call.
 */
package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.db.DBConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

/**
 * A set of time series (sets_series); its series are loaded on first request.
 */
public class TSSet {
	private static final String SQLQuerySeries =
			"SELECT src_series FROM sets_series WHERE src_set=:set ORDER BY src_series";
	private final int id;
	private List<TimeSeries> tsList;

	public TSSet(int setId) {
		this.id = setId;
	}

	public List<TimeSeries> getTSList() throws SQLException {
		if (tsList == null) {
			// Uses the shared connection and Oracle's named binding, so :set in the query is bound
			// by name.
			OraclePreparedStatement SQLStmt = (OraclePreparedStatement) DBConnection.getConnection()
					.prepareStatement(SQLQuerySeries);
			SQLStmt.setIntAtName("set", id);
			OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();
			tsList = new ArrayList<TimeSeries>();
			while (rs.next())
				tsList.add(new TimeSeries(rs.getInt("src_series"), this));
			// Closing the statement also closes its result set.
			SQLStmt.close();
		}
		return tsList;
	}
}
