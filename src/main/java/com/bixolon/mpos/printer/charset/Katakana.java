package com.bixolon.mpos.printer.charset;

/**
 * The printer's Katakana table, JIS X 0201: half-width katakana at 0xA1-0xDF. Bytes 0x5C and
 * 0x7E stay ASCII here, as every table's lower half.
 */
public final class Katakana extends TableCharset {

	public Katakana() {
		super("x-printer-Katakana", table(0xA1, range('\uFF61', '\uFF9F')));
	}
}
