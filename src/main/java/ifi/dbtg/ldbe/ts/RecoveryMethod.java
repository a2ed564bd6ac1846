package ifi.dbtg.ldbe.ts;

/**
 * Ways of filling missing values. A method's ordinal is the column of its value in a recovered
 * row [ts, val01 ... val06]; its determinator is the bit it adds to a series' alignment code.
 */
public enum RecoveryMethod {
	DELETE_EVENTS, MIN_EVENTS, MEAN_EVENTS, NN1_EVENTS, LIN_INTERP_EVENTS, SVD, CENTROID;

	/**
	 * The four base methods give 2 + 4 + 8 + 16 = 30, and with SVD 62.
	 */
	public static int getDeterminator(RecoveryMethod mthd) {
		// DELETE_EVENTS gives 1 and CENTROID 64. Reordering the constants changes every code and
		// column.
		return 1 << mthd.ordinal();
	}
}
