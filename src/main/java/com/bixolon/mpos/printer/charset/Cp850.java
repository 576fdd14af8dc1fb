package com.bixolon.mpos.printer.charset;

/** The printer's code page 850, as the platform's IBM850 table. */
public final class Cp850 extends TableCharset {

	public Cp850() {
		super("IBM850");
	}
}
