package com.bixolon.mpos.printer.charset;

/** The printer's code page 737, as the platform's x-IBM737 table. */
public final class Cp737 extends TableCharset {

	public Cp737() {
		super("x-IBM737");
	}
}
