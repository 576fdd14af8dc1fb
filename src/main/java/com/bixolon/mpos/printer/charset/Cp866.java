package com.bixolon.mpos.printer.charset;

/** The printer's code page 866, as the platform's IBM866 table. */
public final class Cp866 extends TableCharset {

	public Cp866() {
		super("IBM866");
	}
}
