package com.bixolon.mpos.printer.charset;

/** The printer's code page 865, as the platform's IBM865 table. */
public final class Cp865 extends TableCharset {

	public Cp865() {
		super("IBM865");
	}
}
