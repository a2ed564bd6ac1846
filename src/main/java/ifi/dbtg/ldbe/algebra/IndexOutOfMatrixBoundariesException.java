/*
 * Checked exception for an invalid matrix row or column index; getMessage returns the given text.
 */
package ifi.dbtg.ldbe.algebra;

public class IndexOutOfMatrixBoundariesException extends Exception {
	private static final long serialVersionUID = 1L;
	String text;
	public IndexOutOfMatrixBoundariesException(String text) {
		this.text = text;
	}
	public String getMessage() {
		return text;
	}
}
