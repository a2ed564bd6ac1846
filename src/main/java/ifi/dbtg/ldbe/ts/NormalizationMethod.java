package ifi.dbtg.ldbe.ts;

/**
 * Normalization of a series' values; series.norm holds the ordinal.
 */
public enum NormalizationMethod {
	NONE;

	public static NormalizationMethod getNormalization(int norm) {
		// Only NONE exists, so any norm but 0 throws ArrayIndexOutOfBoundsException.
		return values()[norm];
	}
}
