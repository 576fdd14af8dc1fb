package com.bixolon.mpos.printer.charset;

/** The printer's Thai table 16: TIS-620, as Thai42. */
public final class Thai16 extends TableCharset {

	public Thai16() {
		super("x-printer-Thai16", Thai42.TIS_620);
	}
}
