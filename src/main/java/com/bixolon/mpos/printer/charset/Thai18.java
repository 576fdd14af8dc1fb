package com.bixolon.mpos.printer.charset;

/** The printer's Thai table 18: TIS-620, as Thai42. */
public final class Thai18 extends TableCharset {

	public Thai18() {
		super("x-printer-Thai18", Thai42.TIS_620);
	}
}
