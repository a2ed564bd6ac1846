/*
 * Checked exception whose message is always "Infinity result".
 */
package ifi.dbtg.ldbe.misc;

public class InterpolationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	@Override
	public String getMessage() {
		return "Infinity result";
	}
}
