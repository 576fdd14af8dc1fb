package com.bixolon.mpos.printer.charset;

/** The printer's code page 928 (Greek, ELOT 928), as the platform's ISO-8859-7 table. */
public final class Cp928 extends TableCharset {

	public Cp928() {
		super("ISO-8859-7");
	}
}
