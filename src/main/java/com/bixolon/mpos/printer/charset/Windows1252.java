package com.bixolon.mpos.printer.charset;

/** The printer's code page 1252, as the platform's windows-1252 table. */
public final class Windows1252 extends TableCharset {

	public Windows1252() {
		super("windows-1252");
	}
}
