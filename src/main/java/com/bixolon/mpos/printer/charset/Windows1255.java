package com.bixolon.mpos.printer.charset;

/** The printer's code page 1255, as the platform's windows-1255 table. */
public final class Windows1255 extends TableCharset {

	public Windows1255() {
		super("windows-1255");
	}
}
