package ifi.dbtg.ldbe.svd;

import ifi.dbtg.ldbe.algebra.Matrix;
import Jama.SingularValueDecomposition;

/**
 * Singular value decomposition A = U·S·Vᵀ of a matrix with at least as many rows as columns,
 * computed by Jama.
 */
public class SVD {
	private final double[][] u, v;
	private final double[] s;

	public SVD(Matrix a) {
		SingularValueDecomposition svd = new Jama.Matrix(a.getData()).svd();
		u = svd.getU().getArray();
		v = svd.getV().getArray();
		s = svd.getSingularValues();
	}

	/** Diagonal matrix of the singular values in descending order, one per column of the input. */
	public Matrix getS() {
		return Matrix.getDiagonalMatrix(s);
	}

	/** The rank-one part σᵢ·uᵢ·vᵢᵀ, of the input's size; the parts for all i add up to the input. */
	public Matrix getDimensionMatrix(int i) {
		// u has one row per input row and v one row per input column. i must be below the column
		// count.
		double[][] d = new double[u.length][v.length];
		for (int r = 0; r < u.length; r++)
			for (int c = 0; c < v.length; c++)
				d[r][c] = s[i] * u[r][i] * v[c][i];
		// Example: σ = 2, u column (1, 0), v column (0, 1) gives [[0, 2], [0, 0]].
		return new Matrix(d, true);
	}
}
