package com.bixolon.mpos.printer.charset;

/** The printer's code page 775, as the platform's IBM775 table. */
public final class Cp775 extends TableCharset {

	public Cp775() {
		super("IBM775");
	}
}
