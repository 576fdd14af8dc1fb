package com.bixolon.mpos.printer.charset;

/** The printer's code page 862, as the platform's IBM862 table. */
public final class Cp862 extends TableCharset {

	public Cp862() {
		super("IBM862");
	}
}
