package com.bixolon.mpos.printer.charset;

/** The printer's code page 1253, as the platform's windows-1253 table. */
public final class Windows1253 extends TableCharset {

	public Windows1253() {
		super("windows-1253");
	}
}
