package com.bixolon.mpos.printer.charset;

/** The printer's Thai table 14: TIS-620, as Thai42. */
public final class Thai14 extends TableCharset {

	public Thai14() {
		super("x-printer-Thai14", Thai42.TIS_620);
	}
}
