/*
 * Tests loading, gap filling, interpolation and correlation ranking of time series over the sample
 * database, which is reset before every test. Most tests read one series through getXYSeries for a
 * recovery method and compare a few slots with hand-computed values. Some first rewrite
 * observations through SampleDatabase.value to build a case, such as gaps at both ends or a
 * constant candidate.
 */
package ifi.dbtg.ldbe.ts;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.SampleDatabase;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IterativeSVD;

import java.util.List;

import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeSeriesTest {
	/**
	 * JUnit's default lifecycle builds a new test instance, and so a new set, for each test.
	 */
	private final TSSet set = new TSSet(1);

	@BeforeEach
	void reset() throws Exception {
		SampleDatabase.reset();
	}

	/**
	 * getY takes an item index, not an x value. The results therefore read slots only for series
	 * that keep one item per slot.
	 */
	private static double[] y(XYSeries s, int... slots) {
		double[] y = new double[slots.length];
		for (int i = 0; i < slots.length; i++)
			y[i] = s.getY(slots[i]).doubleValue();
		return y;
	}

	@Test
	void loadsASeries() throws Exception {
		TimeSeries ts = new TimeSeries(103, set);
		assertEquals("[103, Reference D, 100, 5, NONE]", ts.toString());
		assertArrayEquals(new Integer[] {150, 155, 160}, ts.getMVindexes());
		assertArrayEquals(new Integer[] {150}, ts.getMVBlocks());
		XYSeries original = ts.getXYSeriesOriginal(0);
		assertEquals(100, original.getItemCount());
		// Slot 29 holds 2.0 and slot 30, the gap at timestamp 150, is null.
		assertEquals(2.0, original.getY(29).doubleValue());
		assertNull(original.getY(30));
		assertFalse(ts.isAligned(RecoveryMethod.MIN_EVENTS));
	}

	@Test
	void baseRunWritesTheFourMethodsOfUncategorisedSeries() throws Exception {
		IterativeSVD.main(new String[0]);
		TimeSeries ts = new TimeSeries(103, set);
		assertEquals(30, ts.getAlignmentCode());
		assertEquals("0", SampleDatabase.value("SELECT align FROM series WHERE id = ?", 100));
		// 2.0 and 10.0 around slots 30 to 32; val04 to val06 all take the interpolated value
		assertArrayEquals(new double[] {4, 6, 8}, y(ts.getXYSeries(0, RecoveryMethod.LIN_INTERP_EVENTS), 30, 31, 32));
		assertArrayEquals(new double[] {4, 6, 8}, y(ts.getXYSeries(0, RecoveryMethod.CENTROID), 30, 31, 32));
		// Slot 30 is nearer slot 29, and slot 32 nearer slot 33. Slot 31 lies two from each side
		// and takes 2, so a tie goes to the earlier neighbour.
		assertArrayEquals(new double[] {2, 2, 10}, y(ts.getXYSeries(0, RecoveryMethod.NN1_EVENTS), 30, 31, 32));
		// The minimum is compared as text, so the database's rendering must match what
		// Double.toString prints.
		assertEquals(SampleDatabase.value("SELECT min(val) FROM observation WHERE series_id = ?", 103),
				Double.toString(y(ts.getXYSeries(0, RecoveryMethod.MIN_EVENTS), 31)[0]));
		// Each of the three gaps must get a val02 value.
		assertEquals(3, Integer.parseInt(SampleDatabase.value(
				"SELECT count(*) FROM missing_value WHERE series_id = ? AND val02 IS NOT NULL", 103)));
	}

	@Test
	void deleteEventsDropsTheMissingPoints() throws Exception {
		XYSeries s = new TimeSeries(103, set).getXYSeries(0, RecoveryMethod.DELETE_EVENTS);
		// 100 slots less the 3 gaps leaves 97 points.
		assertEquals(97, s.getItemCount());
		assertTrue(s.indexOf(155) < 0);
	}

	@Test
	void interpolation() throws Exception {
		// 4.0 is the line through (0, 2) and (4, 10) at 1, that is 2 + 8·1/4. The second call
		// repeats 3 as its first and third argument and must throw.
		assertEquals(4.0, TimeSeries.getInterp(0, 2, 4, 10, 1));
		assertThrows(InterpolationException.class, () -> TimeSeries.getInterp(3, 2, 3, 10, 5));
	}

	@Test
	void mostCorrelatedComeFirstUpToNoRef() throws Exception {
		TimeSeries ts = new TimeSeries(102, set);
		List<TimeSeries> best = ts.getMostCorrel(RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS);
		// The list must hold exactly no_ref series, in non-increasing Pearson order. No series
		// left out may correlate more than the last one kept.
		assertEquals(ts.no_ref, best.size());
		double last = 1;
		for (TimeSeries candidate : best) {
			double p = TimeSeries.pearson(ts, candidate, RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS);
			assertTrue(p <= last);
			last = p;
		}
		for (TimeSeries candidate : set.getTSList())
			if (candidate.getId() != 102 && !best.stream().anyMatch(b -> b.getId().equals(candidate.getId())))
				assertTrue(TimeSeries.pearson(ts, candidate, RecoveryMethod.LIN_INTERP_EVENTS,
						RecoveryMethod.LIN_INTERP_EVENTS) <= last);
		// A series correlated with itself must give 1.
		assertEquals(1.0, TimeSeries.pearson(ts, ts, RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS), 1e-9);
	}

	@Test
	void aConstantCandidateRanksLastAndTheShiftedRankingReturnsTheCountAsked() throws Exception {
		// Every value of 102 becomes 5, so it has zero variance and must not appear in the
		// ranking.
		SampleDatabase.value("UPDATE observation SET val = ? WHERE series_id = ? RETURNING 1", 5, 102);
		TimeSeries ts = new TimeSeries(100, set);
		List<TimeSeries> best = ts.getMostCorrel(RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS);
		assertFalse(best.stream().anyMatch(b -> b.getId() == 102));
		// Two series asked for with a shift of 1 must be the second and third of the unshifted
		// ranking.
		List<TimeSeries> shifted = ts.getMostCorrel(2, RecoveryMethod.LIN_INTERP_EVENTS, RecoveryMethod.LIN_INTERP_EVENTS, 1);
		assertEquals(List.of(best.get(1).getId(), best.get(2).getId()), shifted.stream().map(TimeSeries::getId).toList());
	}

	@Test
	void gapsAtTheEndsTakeTheirOneNeighbourAndASeriesWithoutGapsIsAligned() throws Exception {
		// Nulling timestamps 0, 5 and 495 makes gaps at slots 0, 1 and 99. Each of these has an
		// observed neighbour on one side only.
		SampleDatabase.value("UPDATE observation SET val = NULL WHERE series_id = ? AND ts IN (0, 5, 495) RETURNING 1", 103);
		TimeSeries ts = new TimeSeries(103, set);
		ts.addMVBase4Methods();
		// Nearest neighbour and linear interpolation must give the same values here, since only
		// one neighbour exists.
		assertArrayEquals(new double[] {7.22, 7.22, 3.11}, y(ts.getXYSeries(0, RecoveryMethod.NN1_EVENTS), 0, 1, 99));
		assertArrayEquals(new double[] {7.22, 7.22, 3.11}, y(ts.getXYSeries(0, RecoveryMethod.LIN_INTERP_EVENTS), 0, 1, 99));
		// Filling 102's gaps with 5 leaves it gap-free, and it must still count as aligned after
		// the base methods run.
		SampleDatabase.value("UPDATE observation SET val = ? WHERE series_id = ? AND val IS NULL RETURNING 1", 5, 102);
		TimeSeries full = new TimeSeries(102, set);
		full.addMVBase4Methods();
		assertTrue(full.isAligned(RecoveryMethod.LIN_INTERP_EVENTS));
	}
}
