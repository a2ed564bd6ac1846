/*
 * Recovers the missing values of one time series by iterated truncated SVD and writes them to the
 * database. The constructor loads the most correlated series and builds a matrix whose column 0 is
 * the target series and whose other columns hold correlated series, all linearly interpolated. It
 * then repeatedly overwrites the target's missing entries with a low-rank reconstruction until the
 * result settles. cat04 picks the variant: 0 uses every correlated series, and 1 uses the one
 * picked by cat02 with rank 1. save stores the values, the correlated ids and the rank in one
 * transaction and marks the series as aligned for SVD.
 */
package ifi.dbtg.ldbe.svd;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.log4j.Logger;

public class IterativeSVD {
	/**
	 * Pairs a singular value with its column in S, so the original index survives sorting; the
	 * reverse-order sort puts the largest value first.
	 */
	class SVandIndex implements Comparable{
		int index;
		Double value;
		
		SVandIndex(int index, double value){
			this.index = index;
			this.value = value;
		}
		
		@Override
		public String toString(){
			return index+": "+value;
		}

		@Override
		public int compareTo(Object arg0) {
			return this.value.compareTo(((SVandIndex)arg0).value);
		}
	}
	static final Logger logger = Logger.getLogger(IterativeSVD.class);
	public static String decimalFormat = "#0.000";
	/**
	 * The named parameters are bound with the setXxxAtName calls in save.
	 */
	private static final String SQLQueryUpdSVD = "UPDATE missing_value SET val05=:val,info05_01=:info1,info05_02=:info2 WHERE series_id=:id AND ts=:ts AND norm=:norm";				
	/**
	 * One row per run with its elapsed time and iteration count; the method name is fixed to SVD.
	 */
	private static final String SQLQueryAlignRes = "INSERT INTO run_time VALUES(:series_id,'SVD',:exec_time,:no_iter,:ref_no)";
	/**
	 * The loop continues while the relative change is above 1.0E-4 and k is at most 50; k is
	 * tested after it is incremented, so there are at most 51 passes.
	 */
	private static final double threshold = 1.0E-4, max_iter = 50;
	private TimeSeries ts;
	private List<TimeSeries> mostCorrelated;
	private Object[] objects;
	private Matrix X;
	/**
	 * Missing-value timestamps; dividing one by the granularity gives its matrix row, e.g.
	 * timestamp 35 at granularity 5 is row 7.
	 */
	private Integer[] ts_mvIndexes;
	/**
	 * Rank of the reconstruction, also saved as info05_02.
	 */
	Integer NO_OF_DIM_KEPT;

	/**
	 * Column j+1 holds the j-th correlated series, read at the same row indexes as the target; the
	 * row count is the target's length.
	 */
	private void createMatrix0() throws SQLException, InterpolationException, NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		Double[] ts_data = ts.getFullData(0L,RecoveryMethod.LIN_INTERP_EVENTS);
		ts_mvIndexes = ts.getMVindexes();
		Double[][] mostCorrelatedData=new Double[mostCorrelated.size()][];
		for(int i=0;i<mostCorrelatedData.length;i++)
			mostCorrelatedData[i]=mostCorrelated.get(i).getFullData(0L,RecoveryMethod.LIN_INTERP_EVENTS);
		//populate the X matrix
		X=new Matrix(ts.getLength(),mostCorrelated.size()+1);
		for(int i=0;i<ts_data.length;i++){
			X.setEntry(i,0,ts_data[i]);
			for(int j=0;j<mostCorrelated.size();j++)
				X.setEntry(i,j+1,mostCorrelatedData[j][i]);
		}		
	}

	/**
	 * Only the correlated series at position cat02 - 1 goes into column 1, so cat02 counts from 1;
	 * a value outside 1 to the list size makes get throw.
	 */
	private void createMatrix1() throws SQLException, InterpolationException, NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		Double[] ts_data = ts.getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS);
		ts_mvIndexes = ts.getMVindexes();
		Double[][] mostCorrelatedData=new Double[1][];
		mostCorrelatedData[0]=mostCorrelated.get(ts.getCat02()-1).getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS);
		//populate the X matrix
		X=new Matrix(ts.getLength(), mostCorrelated.size()+1);
		for(int i=0;i<ts_data.length;i++){
			X.setEntry(i,0,ts_data[i]);
			for(int j=0;j<mostCorrelatedData.length;j++)
				X.setEntry(i,j+1,mostCorrelatedData[j][i]);
		}
	}
	
	/**
	 * The two cat04 checks are separate ifs; any cat04 other than 0 or 1 leaves the object built
	 * with nothing computed or saved.
	 */
	public IterativeSVD(TimeSeries ts) throws SQLException, InterpolationException, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		this.ts = ts;
		mostCorrelated = ts.getMostCorrel(RecoveryMethod.SVD, RecoveryMethod.LIN_INTERP_EVENTS);
		if(ts.getCat04() == 0){
			createMatrix0();
			process0();
			save();
		}
		if(ts.getCat04() == 1){
			createMatrix1();
			process1();
			save();
		}
	}
	
	/**
	 * Writes one row update per missing timestamp, taking the value from column 0 of X, so it
	 * needs X filled and NO_OF_DIM_KEPT set by a process method. info1 gets the correlated ids
	 * joined by spaces with a trailing one, e.g. "12 15 ".
	 */
	private void save() throws SQLException{
		String aux = "";
		for(TimeSeries ts:mostCorrelated)
			aux += ts.getId()+" ";
		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);				
		try (OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn.prepareStatement(SQLQueryUpdSVD)) {
			SQLStmt.setIntAtName("id", ts.getId());
			SQLStmt.setIntAtName("norm", ts.getNormMthd().ordinal());
			SQLStmt.setStringAtName("info1", aux);
			SQLStmt.setStringAtName("info2", NO_OF_DIM_KEPT.toString());
			for(int i=0;i<ts_mvIndexes.length;i++){
				SQLStmt.setIntAtName("ts", ts_mvIndexes[i]);
				SQLStmt.setDoubleAtName("val", X.getEntry(ts_mvIndexes[i]/ts.getGranularity(),0));
				SQLStmt.executeUpdate();
			}
			// The alignment code grows by the SVD determinator only when the series is not yet
			// aligned for SVD.
			if(!ts.isAligned(RecoveryMethod.SVD)){
				ts.setAlignmentCode(ts.getAlignmentCode() + RecoveryMethod.getDeterminator(RecoveryMethod.SVD));
				ts.updateAlign(conn, ts.getAlignmentCode());
			}
			conn.commit();
		} catch (Exception e) {
			// A failed save leaves nothing behind: its updates are undone.
			conn.rollback();
			throw e;
		} finally {
			// Auto-commit is restored whether the save succeeded or not.
			conn.setAutoCommit(true);
		}
	}

	/**
	 * Inserts one run_time row with the elapsed milliseconds, the iteration count and the series'
	 * no_ref.
	 */
	private void saveTime(long execTime, int iter) throws SQLException{
		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);				
		OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn.prepareStatement(SQLQueryAlignRes);
		SQLStmt.setIntAtName("series_id", ts.getId());
		SQLStmt.setLongAtName("exec_time", execTime);
		SQLStmt.setIntAtName("no_iter", iter);
		SQLStmt.setIntAtName("ref_no", ts.no_ref);
		SQLStmt.execute();
		SQLStmt.close();
	}
	
	private void process0() throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException, SQLException{
		// initialization of missing values
		NO_OF_DIM_KEPT=(mostCorrelated.size()>2 ? ts.getCat02() : 1);
		long start = System.currentTimeMillis();
		SVD svd = new SVD(X);
		List<SVandIndex> svs = new ArrayList<SVandIndex>();
		// Singular values sit on the diagonal of S; each is paired with its index, then the list
		// is sorted largest first.
		for(int i=0;i<svd.getS().colNum();i++)
			svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
		Comparator comp = Collections.reverseOrder();
		Collections.sort(svs,comp);
		// M starts as a zero matrix of X's shape and sums the dimension matrices of the kept
		// components.
		Matrix M=new Matrix(X.rowNum(),X.colNum());
		for(int i=0;i<NO_OF_DIM_KEPT;i++)
			M=M.add(svd.getDimensionMatrix(svs.get(i).index));
		double frobM = M.getFrobeniusNorm(), frobM1 = frobM;
		double frobDelta = Double.MAX_VALUE;
		int k = 0;
		do{
			frobM = frobM1;
			// Only the missing entries of column 0 are overwritten with the reconstruction;
			// observed values and correlated columns stay as they are.
			for(int i=0;i<ts_mvIndexes.length;i++)
				X.setEntry(ts_mvIndexes[i]/ts.getGranularity(), 0, M.getEntry(ts_mvIndexes[i]/ts.getGranularity(), 0));
			svd = new SVD(X);
			svs = new ArrayList<SVandIndex>();
			for(int i=0;i<svd.getS().colNum();i++)
				svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
			Collections.sort(svs,comp);
			Matrix M1=new Matrix(X.rowNum(),X.colNum());
			for(int i=0;i<NO_OF_DIM_KEPT;i++)
				M1=M1.add(svd.getDimensionMatrix(svs.get(i).index));
			frobM1 = M1.getFrobeniusNorm();
			// Convergence is the Frobenius norm of the change between successive reconstructions,
			// divided by the previous norm; a change of 0.02 against a norm of 400 gives 5.0E-5
			// and stops the loop.
			frobDelta = M.subtract(M1).getFrobeniusNorm();
			k++;
			M = M1;
			logger.debug(k);
		}while(k <= max_iter && frobDelta/frobM > threshold);
		// The timing covers the decompositions and the loop, not the matrix build, and is saved
		// before the values.
		saveTime(System.currentTimeMillis() - start, k);
		save();
	}
	
	/**
	 * Same loop as process0, with the rank fixed at 1 and no timing saved.
	 */
	private void process1() throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException, SQLException{
		// initialization of missing values
		NO_OF_DIM_KEPT = 1;
		SVD svd = new SVD(X);
		List<SVandIndex> svs = new ArrayList<SVandIndex>();
		for(int i=0;i<svd.getS().colNum();i++)
			svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
		Comparator comp = Collections.reverseOrder();
		Collections.sort(svs,comp);
		Matrix M=new Matrix(X.rowNum(),X.colNum());
		for(int i=0;i<NO_OF_DIM_KEPT;i++)
			M=M.add(svd.getDimensionMatrix(svs.get(i).index));
		double frobM = M.getFrobeniusNorm(), frobM1 = frobM;
		double frobDelta = Double.MAX_VALUE;
		int k = 0;
		do{
			frobM = frobM1;
			for(int i=0;i<ts_mvIndexes.length;i++)
				X.setEntry(ts_mvIndexes[i]/ts.getGranularity(), 0, M.getEntry(ts_mvIndexes[i]/ts.getGranularity(), 0));
			svd = new SVD(X);
			svs = new ArrayList<SVandIndex>();
			for(int i=0;i<svd.getS().colNum();i++)
				svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
			Collections.sort(svs,comp);
			Matrix M1=new Matrix(X.rowNum(),X.colNum());
			for(int i=0;i<NO_OF_DIM_KEPT;i++)
				M1=M1.add(svd.getDimensionMatrix(svs.get(i).index));
			frobM1 = M1.getFrobeniusNorm();
			frobDelta = M.subtract(M1).getFrobeniusNorm();
			k++;
			M = M1;
			logger.debug(k);
		}while(k <= max_iter && frobDelta/frobM > threshold);
		save();
	}
	
	/**
	 * Adds missing-value bases to each series whose cat01 is still null.
	 */
	public static void experimentStep3() throws SQLException, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		String query = "SELECT id,src_set,cat01,cat02 FROM series "+
			"JOIN sets_series ON (src_series=id) "+
			"WHERE cat01 IS NULL";
		try (OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection().prepareCall(query)) {
			OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();
			while(rs.next()){
				int series_id = rs.getInt("id"), set_id = rs.getInt("src_set");
				TimeSeries ts = new TimeSeries(series_id, new TSSet(set_id));
				logger.info(ts);
				ts.addMVBase4Methods();
			}
		}
	}
	
	/**
	 * Runs the SVD recovery, in id order, for each series the query selects by id, cat01 and
	 * align.
	 */
	public static void experimentStep5() throws SQLException, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		String query = "SELECT id,src_set,cat01,cat02 FROM series "+
				"JOIN sets_series ON (src_series=id) "+
				"WHERE id >= 100 AND cat01 IS NOT NULL and align < 62 "+
				"ORDER BY id";
		try (OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection().prepareCall(query)) {
			OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();
			while(rs.next()){
				int series_id = rs.getInt("id"), set_id = rs.getInt("src_set");
				TimeSeries ts = new TimeSeries(series_id, new TSSet(set_id));
				logger.info(ts);
				new IterativeSVD(ts);
			}
		}
	}
	
	/**
	 * Runs only the base-creation step.
	 */
	public static void main(String[] args) throws NotMatchingSizeException, SQLException, InterpolationException, IndexOutOfMatrixBoundariesException {
		experimentStep3();
	}

}
