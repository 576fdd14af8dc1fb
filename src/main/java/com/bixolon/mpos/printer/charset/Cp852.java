package com.bixolon.mpos.printer.charset;

/** The printer's code page 852, as the platform's IBM852 table. */
public final class Cp852 extends TableCharset {

	public Cp852() {
		super("IBM852");
	}
}
