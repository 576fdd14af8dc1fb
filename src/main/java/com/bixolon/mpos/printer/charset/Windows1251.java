package com.bixolon.mpos.printer.charset;

/** The printer's code page 1251, as the platform's windows-1251 table. */
public final class Windows1251 extends TableCharset {

	public Windows1251() {
		super("windows-1251");
	}
}
