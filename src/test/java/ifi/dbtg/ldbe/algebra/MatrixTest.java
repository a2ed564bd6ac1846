/*
 * Tests Matrix arithmetic, row and column access, printing with & separators, and the exceptions
 * thrown for indexes outside the matrix and for operands of mismatched sizes.
 */
package ifi.dbtg.ldbe.algebra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MatrixTest {
	private final Matrix a = new Matrix(new double[][] { { 1, -2 }, { 3, 4 } });
	private final Matrix c = new Matrix(new double[][] { { 1, 2, 3 }, { 4, 5, 6 } });

	@Test
	void algebra() throws Exception {
		Matrix b = new Matrix(new double[][] { { 5, 6 }, { 7, 8 } });
		assertArrayEquals(new double[][] { { 6, 4 }, { 10, 12 } }, a.add(b).getData());
		assertArrayEquals(new double[][] { { -4, -8 }, { -4, -4 } }, a.subtract(b).getData());
		// Row 2 of a times c: 3·1+4·4 = 19, 3·2+4·5 = 26, 3·3+4·6 = 33.
		assertArrayEquals(new double[][] { { -7, -8, -9 }, { 19, 26, 33 } }, a.multiply(c).getData());
		// Multiplying by [1, 0, -1] subtracts column 3 from column 1: 1-3 and 4-6.
		assertArrayEquals(new double[] { -2, -2 }, c.multiply(new double[] { 1, 0, -1 }));
		assertArrayEquals(new double[][] { { 1, 4 }, { 2, 5 }, { 3, 6 } }, c.transpose().getData());
		assertArrayEquals(new double[] { 3, 6 }, c.getColumn(2));
		assertArrayEquals(new double[] { 4, 5, 6 }, c.getRow(1));
		// setColumn changes c in place; JUnit builds a new instance for each test, so the other
		// tests still see the original c.
		c.setColumn(1, new double[] { 0, 9 });
		assertArrayEquals(new double[][] { { 1, 0, 3 }, { 4, 9, 6 } }, c.getData());
		// operands are left unchanged
		assertArrayEquals(new double[][] { { 1, -2 }, { 3, 4 } }, a.getData());
		// Each row ends with an escaped double backslash, and rows are separated by a newline with
		// none after the last row.
		assertEquals(" 1.000 & -2.000  \\\\\n 3.000 &  4.000  \\\\", a.toString(true));
	}

	@Test
	void indexesOutsideTheMatrix() {
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> c.getColumn(-1));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> c.getColumn(3));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> c.getRow(-1));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> c.getRow(2));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> c.setColumn(3, new double[2]));
	}

	@Test
	void mismatchedSizes() {
		assertThrows(NotMatchingSizeException.class, () -> a.add(c));
		assertThrows(NotMatchingSizeException.class, () -> a.subtract(c.transpose()));
		// c is 2x3 and a is 2x2, so c·a fails because c's 3 columns do not match a's 2 rows.
		assertThrows(NotMatchingSizeException.class, () -> c.multiply(a));
		assertThrows(NotMatchingSizeException.class, () -> a.multiply(new double[3]));
		assertThrows(NotMatchingSizeException.class, () -> c.setColumn(0, new double[3]));
	}
}
