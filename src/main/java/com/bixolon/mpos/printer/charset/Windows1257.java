package com.bixolon.mpos.printer.charset;

/** The printer's code page 1257, as the platform's windows-1257 table. */
public final class Windows1257 extends TableCharset {

	public Windows1257() {
		super("windows-1257");
	}
}
