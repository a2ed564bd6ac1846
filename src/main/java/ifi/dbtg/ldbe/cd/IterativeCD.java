/*
 * Recovers missing values of a time series by iterative centroid decomposition. createMatrix puts
 * the target series, with its gaps interpolated, in column 0 of X and the correlated series beside
 * it. process repeatedly overwrites the gap entries with the approximation from CD until it
 * settles, and save writes them to missing_value. createMatrix must run first, since process and
 * save read X and ts_mvIndexes.
 */
package ifi.dbtg.ldbe.cd;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.Matrix;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.log4j.Logger;

public class IterativeCD {
	static final Logger logger = Logger.getLogger(IterativeCD.class);
	private static final String SQLQueryUpdCD = "UPDATE missing_value SET val06=:val,info06_01=:info1,info06_02=:info2 WHERE series_id=:id AND ts=:ts AND norm=:norm";
	private static final String SQLQueryAlignRes = "INSERT INTO run_time VALUES(:series_id,'CD',:exec_time,:no_iter,:ref_no)";
	/**
	 * threshold bounds the relative change; since the loop tests k <= max_iter, at most 51
	 * approximations follow the first.
	 */
	private final static double threshold = 10E-5, max_iter=50;
	private TimeSeries ts; 
	private List<TimeSeries> mostCorrelated; 
	private Matrix X;
	private Integer[] ts_mvIndexes;
	Integer NO_OF_DIM_KEPT;
	
	/**
	 * One row per time step: the target series is in column 0 and the correlated series fill
	 * columns 1 onward, in list order.
	 */
	private void createMatrix() throws SQLException, InterpolationException, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		Double[] ts_data = ts.getFullData(0, RecoveryMethod.LIN_INTERP_EVENTS);
		this.ts_mvIndexes = ts.getMVindexes();
		Double[][] mostCorrelatedData = new Double[mostCorrelated.size()][];
		
		for (int i=0; i<mostCorrelatedData.length; i++){
			mostCorrelatedData[i] = mostCorrelated.get(i).getFullData(0, RecoveryMethod.LIN_INTERP_EVENTS);
		}
		
		X = new Matrix(ts.getLength(), mostCorrelated.size()+1);
		for (int i=0; i<ts_data.length; i++){
			X.setEntry(i, 0, ts_data[i]);
			for (int j=0; j<mostCorrelated.size(); j++){
				X.setEntry(i, j+1, mostCorrelatedData[j][i]);
			}
		}	
	}
	
	public IterativeCD(TimeSeries ts) throws Exception{
		this.ts = ts;
		this.mostCorrelated = ts.getMostCorrel(RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS);
				
		// Only series whose cat04 is 0 are processed; any other value throws before X is built.
		if (ts.getCat04() == 0){
			createMatrix();		
			process();
			save();
		} else {
			throw new Exception("Unexpected cat04 value");
		}
	}
	/**
	 * Stores the run time in milliseconds and the iteration count of process in run_time.
	 */
	private void saveTime(long execTime, int iter) throws SQLException{
		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);
		OraclePreparedStatement SQLStmt = (OraclePreparedStatement)conn.prepareStatement(SQLQueryAlignRes);
				
		SQLStmt.setIntAtName("series_id", ts.getId());
		SQLStmt.setLongAtName("exec_time", execTime);
		SQLStmt.setIntAtName("no_iter", iter);
		SQLStmt.setIntAtName("ref_no", ts.no_ref);


		SQLStmt.execute();

		SQLStmt.close();
	}
	/**
	 * info1 gets the ids of the correlated series separated by spaces, and info2 gets the number
	 * of dimensions kept.
	 */
	private void save() throws SQLException{
		String aux="";
		for(TimeSeries ts : mostCorrelated)
			aux+=ts.getId()+" ";
		
		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);
		try (OraclePreparedStatement SQLStmt = (OraclePreparedStatement)conn.prepareStatement(SQLQueryUpdCD)) {
				
			SQLStmt.setIntAtName("id", ts.getId());
			SQLStmt.setIntAtName("norm", ts.getNormMthd().ordinal());
			SQLStmt.setStringAtName("info1", aux);
			SQLStmt.setStringAtName("info2", NO_OF_DIM_KEPT.toString());

		
			// A missing timestamp divided by the granularity gives its row in X, e.g. timestamp
			// 120 with granularity 60 is row 2.
			for (int i=0; i<ts_mvIndexes.length; i++){
				SQLStmt.setIntAtName("ts", ts_mvIndexes[i]);
				SQLStmt.setDoubleAtName("val", X.getEntry(ts_mvIndexes[i]/ts.getGranularity(), 0)); // 0 is the index of column in X to be updated
				SQLStmt.executeUpdate();
			}

			// The CENTROID determinator is appended to the alignment code only if it is absent, in
			// the same transaction as the value updates.
			if(!ts.isAligned(RecoveryMethod.CENTROID)) {
				ts.setAlignmentCode(ts.getAlignmentCode()+RecoveryMethod.getDeterminator(RecoveryMethod.CENTROID));
		 		ts.updateAlign(conn, ts.getAlignmentCode());
			}
		
			conn.commit();
		} catch (Exception e) {
			// A failed save leaves nothing behind: its updates are undone.
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}
	
	private void process() throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException, SQLException {
		// With two or fewer correlated series a single rank-one term is kept; otherwise cat02
		// gives the count.
		NO_OF_DIM_KEPT = mostCorrelated.size() > 2 ? ts.getCat02() : 1;
	
		
		long start = System.currentTimeMillis();
		CD cDec = new CD();
		Matrix M = cDec.getApproximation(X, NO_OF_DIM_KEPT);
		
		double frobM=M.getFrobeniusNorm(), frobDelta = Double.MAX_VALUE;
		int k=0;
		double frobM1 = frobM;
		// Each pass copies column 0 of the current approximation into the gap rows of X and
		// approximates again. It stops when the norm of the difference between successive
		// approximations, divided by the earlier one's norm, is at most threshold.
		do {
			frobM = frobM1;
			for (int i=0; i<ts_mvIndexes.length; i++){
				X.setEntry(ts_mvIndexes[i]/ts.getGranularity(), 0, M.getEntry(ts_mvIndexes[i]/ts.getGranularity(), 0)); // 0 is the index of column in X to be updated
			}
			Matrix M1 = cDec.getApproximation(X, NO_OF_DIM_KEPT);	
			
			frobM1 = M1.getFrobeniusNorm();
			Matrix diff = M.subtract(M1);
			frobDelta = diff.getFrobeniusNorm();
			k++;
			M=M1;
			logger.debug(k);
		} while (k <= max_iter && frobDelta/frobM > threshold);
		saveTime(System.currentTimeMillis() - start, k);
	
	save();
}	

	
	/**
	 * Runs the recovery for each matching series in id order; an exception from one series ends
	 * the loop.
	 */
	public static void experimentStep6() throws Exception {
		String query = "SELECT id,src_set,cat01,cat02 FROM series JOIN sets_series ON "
			+ "(src_series=id) WHERE cat01 IS NOT NULL AND cat04=0 and align = 62"
			+ " ORDER BY id";
		
		try (OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection().prepareCall(query)) {
			OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();
			
			while(rs.next()) {
				int series_id = rs.getInt("id");
				int set_id = rs.getInt("src_set");
				TimeSeries ts = new TimeSeries(series_id, new TSSet(set_id));
				logger.info(ts);
				new IterativeCD(ts);
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		experimentStep6();
	}
}
