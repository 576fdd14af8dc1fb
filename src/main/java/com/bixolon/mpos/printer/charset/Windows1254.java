package com.bixolon.mpos.printer.charset;

/** The printer's code page 1254, as the platform's windows-1254 table. */
public final class Windows1254 extends TableCharset {

	public Windows1254() {
		super("windows-1254");
	}
}
