package com.bixolon.mpos.printer.charset;

/** The printer's code page 1258, as the platform's windows-1258 table. */
public final class Windows1258 extends TableCharset {

	public Windows1258() {
		super("windows-1258");
	}
}
