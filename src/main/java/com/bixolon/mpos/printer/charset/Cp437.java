package com.bixolon.mpos.printer.charset;

/** The printer's code page 437, as the platform's IBM437 table. */
public final class Cp437 extends TableCharset {

	public Cp437() {
		super("IBM437");
	}
}
