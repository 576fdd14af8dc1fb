package com.bixolon.mpos.printer.charset;

/** The printer's code page 1256, as the platform's windows-1256 table. */
public final class Windows1256 extends TableCharset {

	public Windows1256() {
		super("windows-1256");
	}
}
