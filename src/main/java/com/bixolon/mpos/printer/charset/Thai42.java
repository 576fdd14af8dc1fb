package com.bixolon.mpos.printer.charset;

/**
 * The printer's Thai table TIS620 (42pt code). Every Thai table of the printer (11, 14, 16, 18,
 * 42) takes TIS-620 bytes: Thai letters 0xA1-0xDA and 0xDF-0xFB.
 */
public final class Thai42 extends TableCharset {

	static final String TIS_620 = table(0xA1, range('\u0E01', '\u0E3A') + NONE + NONE + NONE + NONE
			+ range('\u0E3F', '\u0E5B'));

	public Thai42() {
		super("x-printer-Thai42", TIS_620);
	}
}
