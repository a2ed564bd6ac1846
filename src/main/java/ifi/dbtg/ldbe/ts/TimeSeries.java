package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IterativeSVD;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.log4j.Logger;
import org.jfree.data.xy.XYSeries;

/**
 * TimeSeries class is the basic representation of the informations for
 * a time series.
 *
 */
public class TimeSeries {

  /**
   * Pairs a candidate series with its coefficient so candidates can be sorted by it; equal
   * coefficients are kept as separate entries.
   */
  private class Wrapper implements Comparable {

    Double pearson;
    TimeSeries ts;

    public int compareTo(Object o) {

      return this.pearson.compareTo(((Wrapper)o).pearson);
    }

    public Wrapper(TimeSeries ts, Double pearson) {
      this.ts = ts;
      this.pearson = pearson;
    }
  }

  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(TimeSeries.class);

  /**
   * {@link PreparedStatement}-ready SQL query for load time ordered observations
   */
  private static final String SQLQueryObservations =
      "BEGIN pkg_sest.load_series(?,?); END;";

  /**
   * {@link PreparedStatement}-ready SQL query for load missing value indexes
   */
  private static final String SQLQueryMVIndexes =
      "BEGIN pkg_sest.load_mv_indexes(?,?); END;";

  /**
   * {@link PreparedStatement}-ready SQL query for load recovered values
   */
  private static final String SQLQueryMVs =
      "BEGIN pkg_sest.get_mvs(?,?,?,?); END;";

  /**
   * {@link PreparedStatement}-ready SQL query for load removed values
   */
  private static final String SQLQueryRVs =
      "BEGIN pkg_sest.get_rvs(?,?,?); END;";

  /**
   * {@link PreparedStatement}-ready SQL query for load missing value blocks,
   * they are represented using only the first missing indexes in each wide subseries
   */
  private static final String SQLQueryMVBlocks =
      "BEGIN pkg_sest.load_mv_blocks(?,?); END;";

  /**
   * {@link PreparedStatement}-ready SQL query for loading basic information
   * about a time series
   */
  private static final String SQLQueryTSInfo =
      "SELECT granul gran, norm," +
          " TO_NUMBER(TO_CHAR(dt_fst,'YYYYMMDDHH24MISS')) dt_fst," +
          " TO_NUMBER(TO_CHAR(dt_lst,'YYYYMMDDHH24MISS')) dt_lst," +
          " label01 label, src_pk," +
          "pkg_sest.get_length(id) len," +
          "align,cat01,cat02,cat04,has_rmv,no_ref " +
          "FROM series WHERE id=:id";

  /**
   * {@link PreparedStatement}-ready SQL query for loading minimal and average values of
   * a time series.
   */
  private static final String SQLQueryOBSminANDavg =
      "SELECT MIN(val) v_min,AVG(val) v_avg" +
          " FROM observation WHERE series_id=:id";

  private static final String SQLQueryMVinsertBase4 =
      "INSERT INTO missing_value(series_id,add_dt,dt,ts,norm," +
          "val01,val02,val03,val04,val05,val06)" +
          " VALUES" +
          "(:id,CURRENT_DATE,null,:ts,:norm,:v_min,:v_avg,:v_nn1,:v_int,:v_int,:v_int) ";

  private static final String SQLQueryMVupdateBase4 =
      "UPDATE missing_value SET val01=:v_min,val02=:v_avg,val03=:v_nn1,val04=:v_int,val05=:v_int,val06=:v_int" +
          " WHERE series_id=:id AND norm=:norm AND ts=:ts ";

  private static final String SQLQuerySeriesUpdateAlign =
      "UPDATE series SET align=:align WHERE id=:id";

  /**
   * internal unique id of the time series
   */
  private final int id;

  /**
   * parent instance of {@link TSSet}
   */
  private final TSSet set;

  /**
   * first date value of the time series
   */
  private long baseDt;

  /**
   * last date value of the time series
   */
  private long lastDt;

  /**
   * granularity of the time series
   */
  private int granularity;

  /**
   * length of the time series
   */
  private int length;

  /**
   * custom alignment code used for integers representation of the
   * different recovery methods applied
   */
  private Integer alignmentCode;

  /**
   * source's primary key for the time series
   */
  private int src_pk;

  /**
   * flag is set when there are removed values for this time series
   */
  private boolean hasRMV;

  private Integer cat01;

  private Integer cat02;

  private Integer cat04;

  /**
   * instance of {@link NormalizationMethod}
   */
  private NormalizationMethod normMthd;

  /**
   * label of the time series
   */
  private String label;

  /**
   * local copy of time series data
   */
  private Double[] data;

  /**
   * local copy of indexes where the observations are missing
   */
  private Integer[] mvIndexes;

  /**
   * local copy of indexes which start blocks of missing values
   */
  private Integer[] mvBlocks;

  /**
   * number of best reference time series correlations to be returned
   */
  public int no_ref;

  public Integer[] getMVindexes() throws SQLException {

    if (mvIndexes == null) {
      loadMVIndexes();
    }

    return mvIndexes;
  }

  public Integer[] getMVBlocks() throws SQLException {

    if (mvBlocks == null) {
      loadMVBlocks();
    }

    return mvBlocks;
  }

  public TimeSeries(int id, TSSet set) throws SQLException {
    this.id = id;
    this.set = set;
    loadInfo();
  }

  public Object[] toObjectArray() {

    return new Object[] {id, getLabel(), getLength(), getGranularity(), normMthd};
  }

  public String toString() {

    return Arrays.toString(toStringArray());
  }

  public List<TimeSeries> getMostCorrel(RecoveryMethod mthd1, RecoveryMethod mthd2)
      throws SQLException, InterpolationException, NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    ArrayList<Wrapper> pearsons = new ArrayList<Wrapper>();

    long time_start = System.currentTimeMillis();

    for (TimeSeries ts2nd : set.getTSList()) {

      // Candidates must start on the same date and not end earlier, so index i refers to the same
      // time in both series.
      if (ts2nd.id != id && ts2nd.baseDt == baseDt && ts2nd.lastDt >= lastDt) {
        logger.info(ts2nd);
        pearsons.add(new Wrapper(ts2nd, pearson(this, ts2nd, mthd1, mthd2)));
      }
    }

    // Sorted in descending order, so the most correlated series come first.
    Collections.sort(pearsons, Collections.reverseOrder());

    logger.debug((System.currentTimeMillis() - time_start) / 1000 + " seconds.");

    List<TimeSeries> result = new ArrayList<TimeSeries>(no_ref);

    // Returns at most no_ref series; fewer when there are fewer candidates.
    for (int i = 0; i < Math.min(no_ref,pearsons.size()); ++i) {
      result.add(pearsons.get(i).ts);
    }
    return result;
  }

  public List<TimeSeries> getMostCorrel(int nTopBest, RecoveryMethod mthd1, RecoveryMethod mthd2, int shift)
      throws SQLException, InterpolationException, NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    // Keyed by coefficient, so candidates with an equal coefficient overwrite each other and only
    // one is kept.
    HashMap<Double,TimeSeries> pearsons = new HashMap<Double, TimeSeries>();

    long time_start = System.currentTimeMillis();

    for (TimeSeries ts2nd : set.getTSList()) {

      if (ts2nd.id != id && ts2nd.baseDt == baseDt && ts2nd.lastDt >= lastDt) {
        pearsons.put(pearson(this, ts2nd, mthd1, mthd2), ts2nd);
      }
    }

    List<Double> tmp = new ArrayList<Double>(pearsons.keySet());
    Collections.sort(tmp, Collections.reverseOrder());

    DecimalFormat df = new DecimalFormat(IterativeSVD.decimalFormat);
    for (double d : tmp) {
      logger.debug("pearson: " + pearsons.get(d) + "\t\t" + df.format(d));
    }

    logger.debug((System.currentTimeMillis() - time_start) / 1000 + " seconds.");

    List<TimeSeries> result = new ArrayList<TimeSeries>(nTopBest);

    // Skips the first shift best entries; throws when fewer than nTopBest + shift distinct
    // coefficients exist.
    for (int i = shift; i < nTopBest+shift; i++) {
      result.add(pearsons.get(tmp.get(i)));
    }
    return result;
  }

  public void addMVBase4Methods()
      throws SQLException, InterpolationException {

    // Skips all work when MIN_EVENTS is already part of the alignment code; the other three
    // methods are assumed to come with it.
    if (!isAligned(RecoveryMethod.MIN_EVENTS)) {

      if (data == null) {
        loadObservations();
      }
      if (mvIndexes == null) {
        loadMVIndexes();
      }

      if (mvIndexes.length > 0) {

        double[] minANDavg = getMinANDAvgValues();

        logger.debug(Arrays.toString(minANDavg));

        // Works in slot indexes, where slot = stored index / granularity; prevIndex is the slot
        // before the first missing value, its known left neighbour, or -1 when the series starts
        // with a gap.
        int prevIndex = mvIndexes[0] / getGranularity() - 1;
        boolean inMVblock = false;
        Connection conn = DBConnection.getConnection();
        // Autocommit is off so all missing-value rows and the alignment update commit together.
        conn.setAutoCommit(false);

        int alignmentCode = 0;
        // When the series has removed values, rows already exist and are updated; otherwise new
        // rows are inserted. The same :v_int value fills val04 to val06.
        try (OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn.prepareStatement(
            hasRMV() ? SQLQueryMVupdateBase4 : SQLQueryMVinsertBase4)) {
          SQLStmt.setIntAtName("id", getId());
          SQLStmt.setIntAtName("norm", normMthd.ordinal());

          // Runs one slot past the last missing value so the final gap is closed by its right
          // neighbour, or by the end of data when the series ends with a gap.
          for (int i = prevIndex + 1; i <= mvIndexes[mvIndexes.length - 1] / getGranularity() + 1; ++i) {

            if (i < data.length && data[i] == null) {
              inMVblock = true;
            }
            else {
              inMVblock = false;
            }

            // Only a present value closes a gap; prevIndex then holds the last present slot, so i -
            // prevIndex - 1 is the number of missing slots between them.
            if (!inMVblock) {

              // Adjacent present values leave no gap and write nothing. Example: prevIndex 4 and i 8
              // give three missing slots 5, 6 and 7.
              if (i - prevIndex > 1) {

                // A gap at the start or the end of the series has one neighbour, which also stands
                // in for the missing other one.
                Double left = prevIndex < 0 ? data[i] : data[prevIndex];
                Double right = i < data.length ? data[i] : left;

                // the gap's first half takes the left neighbour as NN1 value, the second half the right one
                double middle = prevIndex + (i - prevIndex - 1) / 2.0;

                // With an odd gap the centre slot gets its own row, its NN1 value being the smaller
                // of the two neighbours. Example: prevIndex 4, i 8 gives middle 5.0, so slot 6 is
                // written here.
                if ((i - prevIndex - 1) % 2 == 1) {
                  SQLStmt.setIntAtName("ts", (prevIndex + (i - prevIndex) / 2) * getGranularity());
                  SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
                  SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
                  SQLStmt.setDoubleAtName("v_nn1", left < right ? left : right);
                  SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex * getGranularity(), left, i * getGranularity(), right, (prevIndex + (i - prevIndex) / 2) * getGranularity()));
                  SQLStmt.execute();
                }

                // Left half up to floor(middle) copies the left neighbour as NN1. With prevIndex 4,
                // i 8 this is slot 5 only.
                for (int j = prevIndex + 1; j <= (int) Math.floor(middle); ++j) {
                  SQLStmt.setIntAtName("ts", j * getGranularity());
                  SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
                  SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
                  SQLStmt.setDoubleAtName("v_nn1", left);
                  SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex * getGranularity(), left, i * getGranularity(), right, j * getGranularity()));
                  SQLStmt.execute();
                }
                // Right half from ceil(middle)+1 copies the right neighbour, skipping the centre
                // slot already written. With prevIndex 4, i 8 this is slot 7; for an even gap such
                // as prevIndex 4, i 7, middle is 5.5, so the halves are 5 and 6.
                for (int j = (int) Math.ceil(middle) + 1; j < i; ++j) {
                  SQLStmt.setIntAtName("ts", j * getGranularity());
                  SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
                  SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
                  SQLStmt.setDoubleAtName("v_nn1", right);
                  SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex * getGranularity(), left, i * getGranularity(), right, j * getGranularity()));
                  SQLStmt.execute();
                }
              }
              prevIndex = i;
            }
          }

          // The alignment code is the sum of the four method determinators; isAligned tests it with
          // a bitwise AND, so each determinator is taken as a separate bit.
          alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.MIN_EVENTS);
          alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.MEAN_EVENTS);
          alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.NN1_EVENTS);
          alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.LIN_INTERP_EVENTS);

          updateAlign(conn, alignmentCode);

          conn.commit();
        } catch (Exception e) {
          // A failed run leaves nothing behind: its rows and alignment update are undone.
          conn.rollback();
          throw e;
        } finally {
          conn.setAutoCommit(true);
        }

        // The local code is set only after the commit, so the field and the stored align column
        // agree.
        setAlignmentCode(alignmentCode);
      }
      else {

        // With no missing values nothing is inserted, yet the series is still marked as aligned
        // for all four methods, here and in the database.
        int alignmentCode = 0;

        alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.MIN_EVENTS);
        alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.MEAN_EVENTS);
        alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.NN1_EVENTS);
        alignmentCode += RecoveryMethod.getDeterminator(RecoveryMethod.LIN_INTERP_EVENTS);

        updateAlign(DBConnection.getConnection(), alignmentCode);
        setAlignmentCode(alignmentCode);
      }
    }
  }

  public boolean isAligned(RecoveryMethod mthd) {

    // True when any bit of the method's determinator is present in the alignment code.
    if ((getAlignmentCode() & RecoveryMethod.getDeterminator(mthd)) > 0) {

      return true;
    }
    else {

      return false;
    }
  }

  private void loadObservations() throws SQLException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryObservations);


    SQLStmt.setInt(1, getId()); // :id
    SQLStmt.registerOutParameter(2, OracleTypes.ARRAY, "TY_SERIES");

    SQLStmt.execute();

    Array simpleArray = SQLStmt.getArray(2);

    BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

    data = new Double[msgArray.length];
    for (int i = 0; i < msgArray.length; ++i) {

      // NULL observations become null entries; these mark the missing slots.
      data[i] = msgArray[i] == null ? null : msgArray[i].doubleValue();
    }

    SQLStmt.close();
  }

  private void loadMVIndexes() throws SQLException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryMVIndexes);


    SQLStmt.setInt(1, getId()); // :id
    SQLStmt.registerOutParameter(2, OracleTypes.ARRAY, "TY_MV_INDEXES");

    SQLStmt.execute();

    Array simpleArray = SQLStmt.getArray(2);

    BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

    mvIndexes = new Integer[msgArray.length];

    for (int i = 0; i < msgArray.length; ++i) {

      // Indexes must not be NULL, since intValue would fail on them.
      mvIndexes[i] = msgArray[i].intValue();
    }

    SQLStmt.close();
  }

  private void loadMVBlocks() throws SQLException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryMVBlocks);


    SQLStmt.setInt(1, getId()); // :id
    SQLStmt.registerOutParameter(2, OracleTypes.ARRAY, "TY_MV_INDEXES");

    SQLStmt.execute();

    Array simpleArray = SQLStmt.getArray(2);

    BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

    mvBlocks = new Integer[msgArray.length];

    for (int i = 0; i < msgArray.length; ++i) {

      mvBlocks[i] = msgArray[i].intValue();
    }

    SQLStmt.close();
  }

  private void loadInfo() throws SQLException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryTSInfo);


    SQLStmt.setInt(1, getId()); // :id
    OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();

    // Expects exactly one series row; a missing row fails on the column reads and an extra row
    // throws.
    rs.next();
    setLength(rs.getInt("len"));
    setGranularity(rs.getInt("gran"));
    setNormMthd(NormalizationMethod.getNormalization(rs.getInt("norm")));
    baseDt = rs.getLong("dt_fst");
    lastDt = rs.getLong("dt_lst");
    setLabel(rs.getString("label"));
    setAlignmentCode(rs.getInt("align"));
    setSrc_pk(rs.getInt("src_pk"));
    cat01 = rs.getInt("cat01");
    setCat02(rs.getInt("cat02"));
    setCat04(rs.getInt("cat04"));
    setHasRMV(rs.getInt("has_rmv") == 1);
    no_ref = rs.getInt("no_ref");

    if (rs.next()) {

      throw new RuntimeException("More rows than expected");
    }

    SQLStmt.close();
  }

  public void updateAlign(Connection conn, int alignCode) throws SQLException {

     OracleCallableStatement SQLStmt = (OracleCallableStatement) conn.prepareCall(
         SQLQuerySeriesUpdateAlign);

     SQLStmt.setIntAtName("id", getId());
     SQLStmt.setIntAtName("align", alignCode);
     SQLStmt.execute();

     SQLStmt.close();
  }

  private double[] getMinANDAvgValues()
      throws SQLException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryOBSminANDavg);


    SQLStmt.setInt(1, getId()); // :id
    OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();

    // Aggregates always return one row; with no observations getDouble gives 0 for the null min
    // and avg.
    rs.next();

    double min = rs.getDouble("v_min");
    double avg = rs.getDouble("v_avg");

    if (rs.next()) {

      throw new RuntimeException("More rows than expected");
    }

    SQLStmt.close();

    return new double[] {min, avg};
  }

  public XYSeries getXYSeriesOriginal(long shift) throws SQLException {

    if (data == null) {
      loadObservations();
    }

    XYSeries series = new XYSeries(getLabel());

    for (int i = 0; i < data.length; ++i) {

      series.add(i * getGranularity() + shift, data[i]);
    }

    return series;
  }

  private Object[] getMVs(long shift, int alignCode) throws SQLException, InterpolationException,
      NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    // Missing-value rows are rebuilt when any bit of alignCode is absent from this series' code.
    if ((alignCode & alignmentCode.intValue()) != alignCode) {

      addMVBase4Methods();
    }

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryMVs);
    
    
    SQLStmt.registerOutParameter(4, OracleTypes.ARRAY, "TY_MVS");
    SQLStmt.setInt(1, getId());//:id
    SQLStmt.setInt(2, normMthd.ordinal());//:norm
    SQLStmt.setInt(3, alignCode);//:algn
    
    SQLStmt.execute();

    Array simpleArray = SQLStmt.getArray(4);
    
    Object[] msgArray = (Object[]) simpleArray.getArray();

    for (int i = 0; i < msgArray.length; ++i) {

      // Each element of the returned TY_MVS array is itself an SQL array; it is unpacked in place
      // so callers receive an array of row arrays.
      msgArray[i] = ((Array) msgArray[i]).getArray();
    }

    SQLStmt.close();

    return msgArray;
  }

  private Object[] getRVs(long shift) throws SQLException, InterpolationException,
      NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection.getConnection()
            .prepareCall(SQLQueryRVs);
    
    
    SQLStmt.registerOutParameter(3, OracleTypes.ARRAY, "TY_MVS");
    SQLStmt.setInt(1, getId());//:id
    SQLStmt.setInt(2, normMthd.ordinal());//:norm
    
    SQLStmt.execute();

    Array simpleArray = SQLStmt.getArray(3);
    
    Object[] msgArray = (Object[]) simpleArray.getArray();

    for (int i = 0; i < msgArray.length; ++i) {

      msgArray[i] = ((Array) msgArray[i]).getArray();
    }

    SQLStmt.close();

    return msgArray;
  }

  public XYSeries getXYSeries(long shift, RecoveryMethod mthd) throws SQLException,
      NotMatchingSizeException,
      InterpolationException,
      IndexOutOfMatrixBoundariesException {

    XYSeries series = getXYSeriesOriginal(shift);

    if (mthd == RecoveryMethod.DELETE_EVENTS) {

      for (Integer idx : getMVindexes()) {

        // Removes by key; relies on the XYSeries x values matching the stored indexes when shift
        // is 0.
        series.remove(idx);
      }

      return series;
    }
    else {

      for (Object dataRow : getMVs(shift, RecoveryMethod.getDeterminator(mthd))) {

        // Column 0 is the stored index, divided by granularity to give the slot; the value column
        // is chosen by the method's ordinal, so RecoveryMethod order must match the column order
        // of the TY_MVS rows.
        series.updateByIndex(
            ((BigDecimal[])dataRow)[0].intValue() / getGranularity(),
            ((BigDecimal[])dataRow)[mthd.ordinal()].doubleValue()
        );
      }
    }

    return series;
  }

  public XYSeries getXYRVSeries(long shift) throws SQLException,
      NotMatchingSizeException,
      InterpolationException,
      IndexOutOfMatrixBoundariesException {

    XYSeries series = new XYSeries("Removed observations");

    // Uses data without loading it, so observations must already be loaded before this is called.
    for (int i = 0; i < data.length; ++i) {

      series.add(i * getGranularity() + shift, data[i]);
    }

    for (Object dataRow : getRVs(shift)) {

      series.updateByIndex(
          ((BigDecimal[])dataRow)[0].intValue() / getGranularity(),
          ((BigDecimal[])dataRow)[1].doubleValue()
      );
    }

    return series;
  }

  public Double[] getFullData(long shift, RecoveryMethod mthd)
      throws SQLException,
      InterpolationException,
      NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    if (data == null) {
      loadObservations();
    }

    // Works on a clone so the cached observations keep their missing values.
    Double[] data_copy = data.clone();

    if (!isAligned(mthd)) {

      addMVBase4Methods();
    }

    Object[] mvs = getMVs(shift, RecoveryMethod.getDeterminator(mthd));
    if (mvs.length > 0) {

      for (Object dataRow : mvs) {

        // Each recovered row overwrites its slot in the copy; slots with no row stay null.
        data_copy[
          ((BigDecimal[])dataRow)[0].intValue() / getGranularity()] =
            ((BigDecimal[])dataRow)[mthd.ordinal()].doubleValue();
      }

      return data_copy;
    }
    else {
      return data_copy;
    }
  }

  
  
  
  public void setNormMthd(NormalizationMethod normMthd) {
    this.normMthd = normMthd;
  }

  public NormalizationMethod getNormMthd() {
    return normMthd;
  }

  /**
   * Do linear interpolation to obtain y2 value
   *
   * @param x0 x value of the first known data point
   * @param y0 y value of the first known data point
   * @param x1 x value of the second known data point
   * @param y1 y value of the second known data point
   * @param x2 x value where the linear interpolation shall be calculated
   * @return interpolated value y2
   * @throws InterpolationException if calculation of y2 results in Infinity
   */
  public static double getInterp(double x0, double y0, double x1, double y1, double x2) throws
      InterpolationException {

    // Straight line through (x0,y0) and (x1,y1). Example: (0,2), (4,10), x2=1 gives 2 + 8/4·1 = 4.
    // Equal x0 and x1 give NaN or Infinity, and only Infinity throws.
    double aux = y0 + (y1 - y0) / (x1 - x0) * (x2 - x0);

    if (Double.isInfinite(aux)) {

      throw new InterpolationException();
    }

    return aux;
  }

  public static double pearson(TimeSeries ts, TimeSeries candTS, RecoveryMethod method1,
                               RecoveryMethod method2) throws SQLException,
      InterpolationException,
      NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {

    double pearson = .0d;

    if (ts.data == null) {

      ts.loadObservations();
    }

    if (candTS.data == null) {

      candTS.loadObservations();
    }

    Double[] dataTS = ts.getFullData(0, method1);
    Double[] dataCandTS = candTS.getFullData(0, method2);

    double x = 0d;
    double y = 0d;
    double xx = 0d;
    double yy = 0d;
    double xy = 0d;

    // Both arrays are walked over this series' length; callers select candidates whose last date
    // is not before this series' last date. A null slot left after recovery fails the unboxing.
    for (int i = 0; i < dataTS.length; ++i) {

      x += dataTS[i];
      xx += dataTS[i] * dataTS[i];

      y += dataCandTS[i];
      yy += dataCandTS[i] * dataCandTS[i];

      xy += dataTS[i] * dataCandTS[i];
    }

    // Single-pass Pearson formula: (Σxy − ΣxΣy/n) / (√(Σxx − (Σx)²/n) · √(Σyy − (Σy)²/n)); a
    // constant series makes the divisor zero, and the NaN or Infinity that follows, no correlation,
    // is returned as 0.
    pearson = (xy - (x * y) / dataTS.length)
        / (Math.sqrt(xx - (x * x) / dataTS.length)
        * Math.sqrt(yy - (y * y) / dataTS.length)
    );

    // The absolute value ranks strong negative correlation as high as positive.
    return Double.isFinite(pearson) ? Math.abs(pearson) : 0d;
  }

  public static void main(String args[]) throws SQLException,
      InterpolationException,
      NotMatchingSizeException,
      IndexOutOfMatrixBoundariesException {



  }

  /**
   * Returns unique identifier of the time series.
   *
   * @return internal time series identifier
   */
  public Integer getId() {
    return id;
  }

  /**
   * Sets length of the time series.
   *
   * @param length the time series length (number of observations)
   */
  public void setLength(int length) {
    this.length = length;
  }

  /**
   * Returns the length of the time series (number of observations).
   *
   * @return length the time series length.
   */
  public Integer getLength() {
    return length;
  }

  /**
   * Sets granularity of the time series.
   *
   * @param granularity the time series granularity
   */
  public void setGranularity(int granularity) {
    this.granularity = granularity;
  }

  /**
   * Returns the granularity of the time series.
   *
   * @return the granularity of the time series
   */
  public Integer getGranularity() {
    return granularity;
  }

  /**
   * Sets the alignmentCode of this time series.
   *
   * @param alignmentCode the custom alignmentCode
   */
  public void setAlignmentCode(Integer alignmentCode) {
    this.alignmentCode = alignmentCode;
  }

  /**
   * Returns the alignmentCode of this time series
   *
   * @return the custom alignmentCode depending on the recovery methods previously applied
   */
  public Integer getAlignmentCode() {
    return alignmentCode;
  }

  /**
   * Sets the label of this time series.
   *
   * @param label String representation of the time series
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns the Label of this time series
   *
   * @return the String representation of this time series
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the source primary key of this time series.
   *
   * @param src_pk the source primary key
   */
  public void setSrc_pk(int src_pk) {
    this.src_pk = src_pk;
  }

  /**
   * Returns the source primary key of this time series.
   *
   * @return the source primary key
   */
  public int getSrc_pk() {
    return src_pk;
  }

  public String[] toStringArray() {

    return new String[]{getId().toString(), getLabel(), getLength().toString(), getGranularity().toString(), normMthd.toString()};
  }

  public void setCat02(Integer cat02) {
    this.cat02 = cat02;
  }

  public Integer getCat02() {
    return cat02;
  }

  public void setCat04(Integer cat04) {
    this.cat04 = cat04;
  }

  public Integer getCat04() {
    return cat04;
  }

  public void setHasRMV(boolean hasRMV) {
    this.hasRMV = hasRMV;
  }

  public boolean hasRMV() {
    return hasRMV;
  }
}
