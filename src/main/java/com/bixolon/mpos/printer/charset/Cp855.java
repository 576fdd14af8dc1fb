package com.bixolon.mpos.printer.charset;

/** The printer's code page 855, as the platform's IBM855 table. */
public final class Cp855 extends TableCharset {

	public Cp855() {
		super("IBM855");
	}
}
