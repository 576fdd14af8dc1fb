package com.bixolon.mpos.printer.charset;

/**
 * The printer's Vietnamese tables TCVN-3(1) and TCVN-3(2): TCVN 5712 VN3, which codes only
 * 0xA0-0xFF (0xFFFD below marks a byte with no char). VN3 has the seven base capitals (0xA1-0xA7) and
 * every small letter with its tone mark; capitals with tone marks have no code of their own (the
 * printer's capital table prints the small-letter codes as capitals).
 */
public final class TCVN3 extends TableCharset {

	public TCVN3() {
		super("x-printer-TCVN3", table(0xA0, ""
				+ "\u00A0\u0102\u00C2\u00CA\u00D4\u01A0\u01AF\u0110\u0103\u00E2\u00EA\u00F4\u01A1\u01B0\u0111\uFFFD"
				+ "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\u00E0\u1EA3\u00E3\u00E1\u1EA1\uFFFD\u1EB1\u1EB3\u1EB5\u1EAF\uFFFD"
				+ "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\u1EB7\u1EA7\u1EA9\u1EAB\u1EA5\u1EAD\u00E8\uFFFD\u1EBB\u1EBD"
				+ "\u00E9\u1EB9\u1EC1\u1EC3\u1EC5\u1EBF\u1EC7\u00EC\u1EC9\uFFFD\uFFFD\uFFFD\u0129\u00ED\u1ECB\u00F2"
				+ "\uFFFD\u1ECF\u00F5\u00F3\u1ECD\u1ED3\u1ED5\u1ED7\u1ED1\u1ED9\u1EDD\u1EDF\u1EE1\u1EDB\u1EE3\u00F9"
				+ "\uFFFD\u1EE7\u0169\u00FA\u1EE5\u1EEB\u1EED\u1EEF\u1EE9\u1EF1\u1EF3\u1EF7\u1EF9\u00FD\u1EF5\uFFFD"));
	}
}
