package com.bixolon.mpos.printer.charset;

import static org.junit.Assert.assertArrayEquals;

import com.bixolon.mpos.printer.property.CodePageManager;
import com.bixolon.mpos.utility.CommandPrinter;

import java.nio.charset.Charset;
import java.util.Locale;

import org.junit.Test;

public class CharsetTablesTest {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void platformPageHandsOnButKeepsAscii() {
		String text = "\u20ac\u00e9\u001c";
		assertArrayEquals(text.getBytes(Charset.forName("IBM00858")), text.getBytes(new Cp858()));
		// the platform's IBM864 has no '%' (its 0x25 is the Arabic percent sign); the printer's keeps it
		assertArrayEquals(bytes('%'), "%".getBytes(new Cp864()));
	}

	@Test
	public void thaiIsTis620() {
		// ko kai, baht sign, khomut; 0x0E3B has no code
		assertArrayEquals(bytes(0xA1, 0xDF, 0xFB, '?'), "\u0e01\u0e3f\u0e5b\u0e3b".getBytes(new Thai11()));
	}

	@Test
	public void tcvn3HasSmallToneLettersAndBaseCapitalsOnly() {
		// "Vi\u1ec7t", d-stroke, D-stroke, O-circumflex-acute (a capital with a tone: no code)
		assertArrayEquals(bytes('V', 'i', 0xD6, 't', 0xAE, 0xA7, '?'),
				"Vi\u1ec7t\u0111\u0110\u1ed0".getBytes(new TCVN3()));
	}

	@Test
	public void katakanaIsJisX0201WithAsciiBelow() {
		// half-width a, half-width semi-voiced mark, backslash and tilde as ASCII, hiragana a: no code
		assertArrayEquals(bytes(0xB1, 0xDF, '\\', '~', '?'), "\uff71\uff9f\\~\u3042".getBytes(new Katakana()));
	}

	@Test
	public void farsiEncodesLettersIsolatedAndPersianDigits() {
		// beh, farsi yeh, arabic yeh (as farsi yeh), digit five, no-break space
		assertArrayEquals(bytes(0x92, 0xFD, 0xFD, 0x85, 0xFF), "\u0628\u06cc\u064a\u06f5\u00a0".getBytes(new Farsi()));
	}

	@Test
	public void codePageManagerTakesTheTableNumber() {
		assertArrayEquals(bytes(0xE9), CodePageManager.getBytes("\u00e9", Locale.ROOT, CommandPrinter.CP_1252_LATIN1));
		assertArrayEquals(bytes(0x82), CodePageManager.getBytes("\u00e9", Locale.ROOT, CommandPrinter.CP_437_USA));
	}
}
