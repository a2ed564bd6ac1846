package ifi.dbtg.ldbe.cd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import ifi.dbtg.ldbe.algebra.Matrix;

import org.junit.jupiter.api.Test;

class CDTest {
	/**
	 * Each row of the rebuilt matrix must equal the matching row of a within 1e-9.
	 */
	private static void assertApproximation(double[][] a, int terms) throws Exception {
		Matrix r = new CD().getApproximation(new Matrix(a), terms);
		for (int i = 0; i < a.length; i++)
			assertArrayEquals(a[i], r.getRow(i), 1e-9);
	}

	@Test
	void asManyTermsAsColumnsGiveTheMatrixBack() throws Exception {
		// Three terms for three columns must give the whole matrix back.
		assertApproximation(new double[][] { { 1, 2, 0 }, { -1, 3, 1 }, { 4, 0, 2 }, { 2, -2, 5 } }, 3);
	}

	@Test
	void signFlipsFindATermWhenTheRowsCancelOut() throws Exception {
		// With all signs +1 the centroid Aᵀz is zero here; flipping a sign recovers the rank-one matrix.
		assertApproximation(new double[][] { { 1, 2 }, { -1, -2 } }, 1);
	}
}
