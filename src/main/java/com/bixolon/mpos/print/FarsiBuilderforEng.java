package com.bixolon.mpos.print;

/**
 * Turns Persian text mixed with Latin into bytes of the printer's Farsi table (code page 28): as
 * FarsiBuilder, but runs of Latin letters and digits stay left to right.
 */
public final class FarsiBuilderforEng {

	/**
	 * Returns text in the Farsi table, every line right to left but its Latin and digit runs;
	 * never null.
	 */
	public static byte[] UnicodeToIranforEng(String text) {
		return FarsiBuilder.build(text, true);
	}
}
