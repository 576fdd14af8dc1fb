package com.bixolon.mpos.printer.charset;

/**
 * The printer's Khmer table. Nothing here gives its upper half, so only ASCII encodes; every
 * other char is unmappable and replaced ('?' for String.getBytes).
 */
public final class KhmerCambodia extends TableCharset {

	public KhmerCambodia() {
		super("x-printer-KhmerCambodia", table(0x80, ""));
	}
}
