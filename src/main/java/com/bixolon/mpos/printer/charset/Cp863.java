package com.bixolon.mpos.printer.charset;

/** The printer's code page 863, as the platform's IBM863 table. */
public final class Cp863 extends TableCharset {

	public Cp863() {
		super("IBM863");
	}
}
