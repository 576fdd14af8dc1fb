package com.bixolon.mpos.printer.charset;

/** The printer's code page 1250, as the platform's windows-1250 table. */
public final class Windows1250 extends TableCharset {

	public Windows1250() {
		super("windows-1250");
	}
}
