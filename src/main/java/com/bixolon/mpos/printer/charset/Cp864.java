package com.bixolon.mpos.printer.charset;

/** The printer's code page 864, as the platform's IBM864 table. */
public final class Cp864 extends TableCharset {

	public Cp864() {
		super("IBM864");
	}
}
