package ifi.dbtg.ldbe.algebra;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Random;

/**
 * Dense row-major matrix of doubles; iteration visits entries row by row, left to right. Every row
 * is assumed to have the length of row 0.
 */
public class Matrix implements Iterable<Double> {
	public static String decimalFormat = " 0.000;-0.000";
	public static double LOWER_BOUND = 1E-10;
	private double[][] items;
	public Matrix(double[][] items) {
		this(items, false);
	}
	
	/**
	 * Creates an instance of <code>Matrix</code> with given data in an 2D array
	 * as <code>double</code> values
	 * 
	 * @param items
	 *            the data
	 * @param refData
	 *            if <code>true</code>, matrix created 'attached to exisiting
	 *            data (2D array)'. Changes in matrix will sync with the data
	 *            and vice versa. If <code>false</code>, matrix shall have only
	 *            copy of an initial data
	 */
	public Matrix(double[][] items, boolean refData) {
		if (!refData) {
			// Copy mode sizes every row by row 0, so an empty outer array or a longer later row
			// throws here.
			this.items = new double[items.length][items[0].length];
			for (int i = 0; i < items.length; i++)
				System.arraycopy(items[i], 0, this.items[i], 0, items[i].length);
			return;
		}

		// Shared mode keeps the caller's array, so later writes on either side are seen by both.
		this.items = items;
	}
	/**
	 * Constructs a matrix with given values each randomly chosen
	 * 
	 * @param m
	 *            number of rows
	 * @param n
	 *            number of columns
	 * @return the random matrix
	 */
	public static Matrix getRandMatrix(int m, int n) {
		// Starts as a zero matrix; each entry is then drawn from [0, 1).
		Matrix res = new Matrix(m, n);
		Random r = new Random();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				res.setEntry(i, j, r.nextDouble());
			}
		}
		return res;
	}
	/** creates an '1' eye matrix */
	public static Matrix getEyeMatrix(int m, int n) {
		Matrix res = new Matrix(m, n);

		// Ones only on the main diagonal up to the shorter side, e.g. 2x3 gives ones at (0,0) and
		// (1,1).
		for (int i = 0; i < Math.min(m, n); i++) {
			res.setEntry(i, i, 1);
		}
		return res;
	}
	/**
	 * calculates a Frobenius norm of matrix
	 * 
	 * @return the result
	 */
	public double getFrobeniusNorm() {
		double sum = 0;
		// Walks the entries through the row-wise iterator, so it needs at least one row.
		for (double d : this) {
			sum += d * d;
		}
		return Math.sqrt(sum);
	}

	/**
	 * creates a <code>Matrix</code> from matrix form <code>object[][]</code> in
	 * which each element should be of type <code>BigDecimal</code>
	 * 
	 * @param objects
	 *            given object matrix
	 */
	public Matrix(Object[] objects) {
		// Column 0 of each object row is skipped, so the matrix is one column narrower than the
		// input rows; width is taken from the first row.
		this.items = new double[objects.length][((Object[]) objects[0]).length - 1];
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[0].length; j++) {
				// Each entry from column 1 on must be a BigDecimal or the cast throws.
				items[i][j] = ((BigDecimal) ((Object[]) objects[i])[j + 1])
						.doubleValue();
			}
		}
	}
	/**
	 * creates zero matrix
	 * 
	 * @param rSize
	 *            number of rows
	 * @param cSize
	 *            number of columns
	 */
	public Matrix(int rSize, int cSize) {
		this.items = new double[rSize][cSize];
	}
	/**
	 * constructs <code>Matrix</code> with given <code>Double[][]</code>
	 * 
	 * @param items
	 *            given data
	 */
	public Matrix(Double[][] items) {
		// Unboxing each Double throws on a null entry.
		this.items = new double[items.length][items[0].length];
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].length; j++) {
				this.items[i][j] = items[i][j];
			}
		}
	}
	/**
	 * clones a matrix, does copy data
	 */
	@Override
	public Matrix clone() {
		// getData returns a fresh copy, so the clone shares no storage with this matrix.
		return new Matrix(getData());
	}
	/**
	 * creates a diagonal matrix
	 * 
	 * @param diagValues
	 *            diagonal values from left top corner onwards
	 * @return diagonal matrix
	 */
	public static Matrix getDiagonalMatrix(double[] diagValues) {
		Matrix aux = new Matrix(diagValues.length, diagValues.length);
		for (int i = 0; i < diagValues.length; i++) {
			aux.items[i][i] = diagValues[i];
		}

		return aux;
	}

	/**
	 * Iterator which starts at upper left corner and moves horizontally through
	 * items in matrix. Changes inside matirx ARE reflected on iterator.
	 */
	public Iterator<Double> horizontalIterator() {
		return new Iterator<Double>() {
			int rowIndex = 0;
			int colIndex = 0;

			@Override
			public boolean hasNext() {
				// True while rows remain before the last, or while the last row still has columns
				// left; for a 2x3 matrix that is six calls to next.
				if (rowIndex < rowNum() - 1
						|| (rowIndex == rowNum() - 1 && colIndex < colNum()))
					return true;
				else
					return false;
			}

			@Override
			public Double next() {
				// Reads first and then advances, wrapping to column 0 of the next row after the
				// last column.
				double aux = getEntry(rowIndex, colIndex);
				colIndex++;
				if (colIndex == colNum()) {
					colIndex = 0;
					rowIndex++;
				}

				return aux;
			}

			@Override
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException(
						"Unsupported opeartion");
			}
		};
	}

	/**
	 * gets a matrix element at position (i,j)
	 * 
	 * @param i
	 *            row index
	 * @param j
	 *            column index
	 * @return the value found at position (i,j), <code>double</code>
	 * @throws IndexOutOfBoundsException
	 */
	public double getEntry(int i, int j) {
		// The check lets i == rowNum() and j == colNum() through, so those indexes fail with the
		// array's own exception rather than this one.
		if (i <= rowNum() && j <= colNum())
			return items[i][j];
		else
			throw new IndexOutOfBoundsException(
					"The index(es) of element out of matrix bounds");
	}
	/**
	 * sets a matrix element at position (i,j)
	 * 
	 * @param i
	 *            row index
	 * @param j
	 *            column index
	 * @param value
	 *            the value to be set
	 * @throws IndexOutOfBoundsException
	 */
	public void setEntry(int i, int j, double value) {
		if (i <= rowNum() && j <= colNum())
			items[i][j] = value;
		else
			throw new IndexOutOfBoundsException(
					"The index(es) of element out of matrix bounds");
	}

	/**
	 * adds two matrices. Returns matrix which does not bond to initial matrices
	 * (no data sharing)
	 * 
	 * @param m
	 *            term
	 */
	public Matrix add(Matrix m) throws NotMatchingSizeException {
		if (colNum() != m.colNum() || rowNum() != m.rowNum())
			throw new NotMatchingSizeException(
					"The dimensions of matrices differ!");
		// Works on a copy so this matrix is left unchanged; the result then takes ownership of
		// that copy.
		double[][] aux = getData();

		for (int r = 0; r < rowNum(); r++) {
			for (int c = 0; c < colNum(); c++) {
				aux[r][c] += m.items[r][c];
			}
		}

		return new Matrix(aux, true);
	}
	/**
	 * creates a copy of the matrix with a copy of the given column appended
	 * as the last column
	 * 
	 * @param colNo
	 *            column index
	 * @return the extended matrix
	 */
	public Matrix cloneColumn(int colNo) {
		// The result is one column wider; the last column repeats column colNo of this matrix.
		double[][] aux = new double[rowNum()][colNum() + 1];
		for (int i = 0; i < rowNum(); i++) {
			for (int j = 0; j < colNum(); j++) {
				aux[i][j] = getEntry(i, j);
			}
			aux[i][colNum()] = getEntry(i, colNo);
		}
		return new Matrix(aux, true);
	}

	/**
	 * subtracts two matrices. Returns matrix which does not bond to initial
	 * matrices (no data sharing)
	 * 
	 * @param m
	 *            term to subtract
	 */
	public Matrix subtract(Matrix m) throws NotMatchingSizeException {
		if (colNum() != m.colNum() || rowNum() != m.rowNum())
			throw new NotMatchingSizeException(
					"The dimensions of matrices differ!");
		double[][] aux = getData();

		for (int r = 0; r < rowNum(); r++) {
			for (int c = 0; c < colNum(); c++) {
				aux[r][c] -= m.items[r][c];
			}
		}

		return new Matrix(aux, true);
	}

	/**
	 * multiplies two matrices. Returns matrix which does not bond to initial
	 * matrices (no data sharing)
	 * 
	 * @param m
	 *            right matrix term
	 */
	public Matrix multiply(Matrix m) throws NotMatchingSizeException {
		// Inner dimensions must match: an r x k matrix times a k x c matrix gives an r x c matrix.
		if (colNum() != m.rowNum())
			throw new NotMatchingSizeException(
					"Operation illegal for dimensions of matrices "
							+ rowNum() + "x" + colNum() + " and " + m.rowNum()
							+ "x" + m.colNum());

		double[][] aux = new double[rowNum()][m.colNum()];
		double sum;

		for (int r = 0; r < rowNum(); r++) {
			for (int c = 0; c < m.colNum(); c++) {
				sum = 0;
				for (int i = 0; i < colNum(); i++)
					sum += items[r][i] * m.items[i][c];
				aux[r][c] = sum;
			}
		}

		return new Matrix(aux, true);
	}

	public int colNum() {
		// Width is read from row 0, so a matrix with no rows throws here.
		return items[0].length;
	}

	public int rowNum() {
		return items.length;
	}

	/**
	 * The flag is never read. Output is LaTeX-style rows: cells joined by " & " and each row ended
	 * with a double backslash.
	 */
	public String toString(boolean print) {
		DecimalFormat df = new DecimalFormat(decimalFormat);

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < rowNum(); i++) {
			for (int j = 0; j < colNum(); j++) {
				sb.append(df.format(items[i][j]) + " & ");
			}
			// Removes the last "&", keeping the spaces around it.
			sb.deleteCharAt(sb.length() - 2).append("\\\\\n");
		}
		// Drops the final newline; a matrix with no rows would throw here.
		sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * gets a reference to the values in 2D array
	 * 
	 * @return 2D array of values
	 */
	public double[][] getDataRef() {
		// The live array: writes through it change this matrix.
		return items;
	}

	/**
	 * gets a copy of an values in a 2D array
	 * 
	 * @return a 2D array
	 */
	public double[][] getData() {
		double[][] aux = new double[rowNum()][colNum()];
		for (int i = 0; i < rowNum(); i++) {
			System.arraycopy(items[i], 0, aux[i], 0, colNum());
		}

		return aux;
	}

	/**
	 * gets specified column added to the values in array which is being
	 * returned. Attention: this is not a view but rather a copy of an arrays of
	 * value, any changes on such array will not reflect on matrix.
	 * 
	 * @param colIndex
	 *            the index of a column
	 * @return a 1D column array
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	public double[] getColumn(int colIndex)
			throws IndexOutOfMatrixBoundariesException {
		if (colIndex >= colNum() || colIndex < 0 )
			throw new IndexOutOfMatrixBoundariesException("invalid column index");

		double[] aux = new double[rowNum()];
		for (int i = 0; i < rowNum(); i++) {
			aux[i] = items[i][colIndex];
		}

		return aux;
	}

	/**
	 * gets specified row added to the values in array which is being returned.
	 * Attention: this is not a view but rather a copy of an arrays of value,
	 * any changes on such array will not reflect on matrix.
	 * 
	 * @param rowIndex
	 *            the index of a row
	 * @return a 1D row array
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	public double[] getRow(int rowIndex)
			throws IndexOutOfMatrixBoundariesException {
		if (rowIndex >= rowNum() || rowIndex < 0 )
			throw new IndexOutOfMatrixBoundariesException("invalid row index");
		// The row is cloned, so changes to the returned array do not reach the matrix.
		return items[rowIndex].clone();
	}

	/**
	 * transposes matrix. Initial matrix is not changed. Resultant matrix has
	 * copied data
	 * 
	 * @return transposed matrix
	 */
	public Matrix transpose() {
		// Dimensions are swapped: an m x n matrix becomes n x m.
		double[][] data = new double[colNum()][rowNum()];
		for (int i = 0; i < rowNum(); i++) {
			for (int j = 0; j < colNum(); j++) {
				data[j][i] = getEntry(i, j);
			}
		}
		return new Matrix(data, true);
	}

	/**
	 * sets the whole column from given vector
	 * 
	 * @param vector
	 *            1D vector
	 * @param colIndex
	 *            the column index
	 * @throws NotMatchingSizeException
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	public void setColumn(int colIndex, double[] vector)
			throws NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {
		if (colIndex >= colNum() || colIndex < 0 )
			throw new IndexOutOfMatrixBoundariesException("invalid column index");
		// The vector length must equal the row count.
		if (vector.length != rowNum())
			throw new NotMatchingSizeException(
					"the size of column vector and height of the matrix differ");
		for (int i = 0; i < rowNum(); i++)
			items[i][colIndex] = vector[i];
	}

	@Override
	public Iterator<Double> iterator() {
		return horizontalIterator();
	}

	/**
	 * multiplies the matrix with the vector. Returns a vector with data not
	 * bond to initial matrix and vector (no data sharing)
	 * 
	 * @param z
	 *            term 1D vector
	 */
	public double[] multiply(double[] z) throws NotMatchingSizeException {
		if (colNum() != z.length)
			throw new NotMatchingSizeException(
					"Operation illegal for dimensions of matrices "
							+ rowNum() + "x" + colNum() + " and " + "1" + "x"
							+ z.length);

		double[] aux = new double[rowNum()];
		double sum;

		for (int r = 0; r < rowNum(); r++) {
			sum = 0;
			for (int i = 0; i < colNum(); i++)
				sum += items[r][i] * z[i];
			aux[r] = sum;
		}

		return aux;
	}
}
