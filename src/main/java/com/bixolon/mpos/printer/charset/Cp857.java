package com.bixolon.mpos.printer.charset;

/** The printer's code page 857, as the platform's IBM857 table. */
public final class Cp857 extends TableCharset {

	public Cp857() {
		super("IBM857");
	}
}
