package com.bixolon.mpos.printer.charset;

/** The printer's code page 858, as the platform's IBM00858 table. */
public final class Cp858 extends TableCharset {

	public Cp858() {
		super("IBM00858");
	}
}
