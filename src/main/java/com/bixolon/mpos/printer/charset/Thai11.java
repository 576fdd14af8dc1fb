package com.bixolon.mpos.printer.charset;

/** The printer's Thai table 11: TIS-620, as Thai42. */
public final class Thai11 extends TableCharset {

	public Thai11() {
		super("x-printer-Thai11", Thai42.TIS_620);
	}
}
