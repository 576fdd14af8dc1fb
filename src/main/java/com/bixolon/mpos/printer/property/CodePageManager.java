package com.bixolon.mpos.printer.property;

import com.bixolon.mpos.print.CharsetBuilder;
import com.bixolon.mpos.print.EscapeSequenceBuilder;

import java.util.Locale;

public final class CodePageManager {

	/**
	 * Encodes text in the device table codepage (a ServiceManager.CP_* value, 0x00-0x2F): the code
	 * page whose table command (ESC t n, EscapeSequenceBuilder.getCharacterSetData) selects that
	 * table gives the charset, as CharsetBuilder maps it. A table no code page selects falls back
	 * as CharsetBuilder does. Every table is single-byte, so the locale changes nothing.
	 */
	public static byte[] getBytes(String text, Locale locale, int codepage) {
		int page = -1;
		for (int p = 0; p <= 1258 && page < 0; p++) {
			byte[] select = EscapeSequenceBuilder.getCharacterSetData(p);
			if (select != null && select[select.length - 1] == codepage) {
				page = p;
			}
		}
		return text.getBytes(CharsetBuilder.getCharset(page));
	}
}
