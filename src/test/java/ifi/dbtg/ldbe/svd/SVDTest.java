/*
 * Decomposes a 3×2 matrix with known singular values. It checks the diagonal of S, the first
 * rank-one term, and that the two terms sum back to the input within 1e-9.
 */
package ifi.dbtg.ldbe.svd;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.algebra.Matrix;

import org.junit.jupiter.api.Test;

class SVDTest {
	private static void assertMatrix(double[][] expected, Matrix m) throws Exception {
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], m.getRow(i), 1e-9);
	}

	@Test
	void decomposesAKnownMatrix() throws Exception {
		// AᵀA = [[17, 8], [8, 17]] has eigenvalues 25 and 9, so the singular values are 5 and 3.
		double[][] a = { { 3, 2 }, { 2, 3 }, { 2, -2 } };
		SVD svd = new SVD(new Matrix(a));
		assertEquals(2, svd.getS().colNum());
		assertEquals(5, svd.getS().getEntry(0, 0), 1e-9);
		assertEquals(3, svd.getS().getEntry(1, 1), 1e-9);
		// σ₁·u₁·v₁ᵀ with v₁ = (1, 1)/√2
		assertMatrix(new double[][] { { 2.5, 2.5 }, { 2.5, 2.5 }, { 0, 0 } }, svd.getDimensionMatrix(0));
		// The second term must be a minus the first: [[0.5, -0.5], [-0.5, 0.5], [2, -2]]. That
		// equals 3·u₂·v₂ᵀ with v₂ = (1, -1)/√2.
		assertMatrix(a, svd.getDimensionMatrix(0).add(svd.getDimensionMatrix(1)));
	}
}
