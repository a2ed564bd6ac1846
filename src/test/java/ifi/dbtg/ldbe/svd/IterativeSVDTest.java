/*
 * Checks the SVD recovery step on the sample database. After experimentStep5, both categorised
 * series must carry alignment code 62. SVD must have under half the mean error of linear
 * interpolation. The stored reference lists, ranks and run record are read back. The second test
 * sets cat04 to 2 and expects the series left at alignment 30 with no reference list.
 */
package ifi.dbtg.ldbe.svd;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.SampleDatabase;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import org.junit.jupiter.api.Test;

class IterativeSVDTest {
	/** Mean distance from the curve that series 100 was drawn from, 20 + 6 sin(2 pi slot / 25), over its gaps. */
	static double error(RecoveryMethod mthd) throws Exception {
		Double[] data = new TimeSeries(100, new TSSet(1)).getFullData(0, mthd);
		double sum = 0;
		for (int slot : new int[] {10, 11, 12, 40, 41, 42, 43, 70})
			sum += Math.abs(data[slot] - 20 - 6 * Math.sin(2 * Math.PI * slot / 25));
		return sum / 8;
	}

	@Test
	void recoversCategorisedSeries() throws Exception {
		SampleDatabase.reset();
		IterativeSVD.experimentStep5();
		assertEquals(62, new TimeSeries(100, new TSSet(1)).getAlignmentCode());
		assertEquals(62, new TimeSeries(101, new TSSet(1)).getAlignmentCode());
		assertTrue(error(RecoveryMethod.SVD) < error(RecoveryMethod.LIN_INTERP_EVENTS) / 2);
		assertEquals("104 102 101 ", SampleDatabase.value("SELECT info05_01 FROM missing_value WHERE series_id = ? AND ts = ?", 100, 200));
		assertEquals("2", SampleDatabase.value("SELECT info05_02 FROM missing_value WHERE series_id = ? AND ts = ?", 100, 200));
		// 101 takes the one reference that cat02 names, at rank 1
		assertEquals("1", SampleDatabase.value("SELECT info05_02 FROM missing_value WHERE series_id = ? AND ts = ?", 101, 100));
		assertEquals("SVD 3", SampleDatabase.value("SELECT method || ' ' || ref_no FROM run_time WHERE series_id = ? AND no_iter > 0", 100));
	}

	@Test
	void leavesASeriesWhoseCat04IsNeitherZeroNorOne() throws Exception {
		SampleDatabase.reset();
		// Sets cat04 to 2, a value outside zero and one, before the constructor runs.
		SampleDatabase.value("UPDATE series SET cat04 = ? WHERE id = ? RETURNING id", 2, 100);
		new IterativeSVD(new TimeSeries(100, new TSSet(1)));
		assertEquals("30", SampleDatabase.value("SELECT align FROM series WHERE id = ?", 100));
		// max over rows whose list is unset yields one NULL row, which value returns as null.
		assertNull(SampleDatabase.value("SELECT max(info05_01) FROM missing_value WHERE series_id = ?", 100));
	}
}
