/*
 * Checks the centroid recovery run end to end on the sample database. The SVD step runs first,
 * then the CD main. The test then reads back a recovered value, the stored reference list and the
 * run record. A second test expects construction to fail for a series whose cat04 is not zero.
 */
package ifi.dbtg.ldbe.cd;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.SampleDatabase;
import ifi.dbtg.ldbe.svd.IterativeSVD;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import org.junit.jupiter.api.Test;

class IterativeCDTest {
	@Test
	void recoversSeriesAlignedBySVD() throws Exception {
		SampleDatabase.reset();
		// experimentStep5 runs before the CD main, and every value expected below assumes that
		// order.
		IterativeSVD.experimentStep5();
		IterativeCD.main(new String[0]);
		TimeSeries ts = new TimeSeries(100, new TSSet(1));
		assertEquals(126, ts.getAlignmentCode());
		Double[] cd = ts.getFullData(0, RecoveryMethod.CENTROID), interp = ts.getFullData(0, RecoveryMethod.LIN_INTERP_EVENTS);
		// the curve that series 100 was drawn from, at a slot of its four-slot gap
		double truth = 20 + 6 * Math.sin(2 * Math.PI * 41 / 25);
		// At slot 41 the centroid estimate must sit less than half as far from the curve as linear
		// interpolation does.
		assertTrue(Math.abs(cd[41] - truth) < Math.abs(interp[41] - truth) / 2);
		assertEquals("104 102 101 ", SampleDatabase.value("SELECT info06_01 FROM missing_value WHERE series_id = ? AND ts = ?", 100, 205));
		assertEquals("CD 3", SampleDatabase.value("SELECT method || ' ' || ref_no FROM run_time WHERE series_id = ? AND method = 'CD'", 100));
		assertEquals("62", SampleDatabase.value("SELECT align FROM series WHERE id = ?", 101));
	}

	@Test
	void refusesASeriesWhoseCat04IsNotZero() throws Exception {
		SampleDatabase.reset();
		Exception e = assertThrows(Exception.class, () -> new IterativeCD(new TimeSeries(101, new TSSet(1))));
		assertEquals("Unexpected cat04 value", e.getMessage());
	}
}
