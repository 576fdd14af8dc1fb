package com.bixolon.mpos.printer.charset;

/** The printer's code page 860, as the platform's IBM860 table. */
public final class Cp860 extends TableCharset {

	public Cp860() {
		super("IBM860");
	}
}
