package com.bixolon.mpos.printer.charset;

/**
 * The printer's Farsi table (code pages 27 and 28), laid out as the Iran System code page: Persian
 * digits and signs at 0x80-0x8C, letter forms at 0x8D-0xAF and 0xE0-0xFE, box drawing at
 * 0xB0-0xDF (as code page 437), no-break space at 0xFF. A letter encodes here in its isolated
 * form; FarsiBuilder picks each letter's form through letterByte.
 */
public final class Farsi extends TableCharset {

	public static final int ISOLATED = 0, FINAL = 1, INITIAL = 2, MEDIAL = 3;

	/**
	 * Each letter, then its bytes in the isolated, final, initial and medial forms; 0 where the
	 * letter has no such form (it does not join that side). Where the table has one glyph for two
	 * forms, both give its byte.
	 */
	private static final String FORMS = ""
			+ "\u0621\u008F\u0000\u0000\u0000" // hamza
			+ "\u0622\u008D\u008D\u0000\u0000" // alef with madda
			+ "\u0626\u008E\u008E\u008E\u008E" // yeh with hamza (initial glyph only)
			+ "\u0627\u0090\u0091\u0000\u0000" // alef
			+ "\u0628\u0092\u0092\u0093\u0093" // beh
			+ "\u067E\u0094\u0094\u0095\u0095" // peh
			+ "\u062A\u0096\u0096\u0097\u0097" // teh
			+ "\u062B\u0098\u0098\u0099\u0099" // theh
			+ "\u062C\u009A\u009A\u009B\u009B" // jeem
			+ "\u0686\u009C\u009C\u009D\u009D" // tcheh
			+ "\u062D\u009E\u009E\u009F\u009F" // hah
			+ "\u062E\u00A0\u00A0\u00A1\u00A1" // khah
			+ "\u062F\u00A2\u00A2\u0000\u0000" // dal
			+ "\u0630\u00A3\u00A3\u0000\u0000" // thal
			+ "\u0631\u00A4\u00A4\u0000\u0000" // reh
			+ "\u0632\u00A5\u00A5\u0000\u0000" // zain
			+ "\u0698\u00A6\u00A6\u0000\u0000" // jeh
			+ "\u0633\u00A7\u00A7\u00A8\u00A8" // seen
			+ "\u0634\u00A9\u00A9\u00AA\u00AA" // sheen
			+ "\u0635\u00AB\u00AB\u00AC\u00AC" // sad
			+ "\u0636\u00AD\u00AD\u00AE\u00AE" // dad
			+ "\u0637\u00AF\u00AF\u00AF\u00AF" // tah
			+ "\u0638\u00E0\u00E0\u00E0\u00E0" // zah
			+ "\u0639\u00E1\u00E2\u00E4\u00E3" // ain
			+ "\u063A\u00E5\u00E6\u00E8\u00E7" // ghain
			+ "\u0641\u00E9\u00E9\u00EA\u00EA" // feh
			+ "\u0642\u00EB\u00EB\u00EC\u00EC" // qaf
			+ "\u06A9\u00ED\u00ED\u00EE\u00EE" // keheh
			+ "\u0643\u00ED\u00ED\u00EE\u00EE" // arabic kaf, printed as keheh
			+ "\u06AF\u00EF\u00EF\u00F0\u00F0" // gaf
			+ "\u0644\u00F1\u00F1\u00F3\u00F3" // lam
			+ "\uFEFB\u00F2\u00F2\u0000\u0000" // lam with alef
			+ "\u0645\u00F4\u00F4\u00F5\u00F5" // meem
			+ "\u0646\u00F6\u00F6\u00F7\u00F7" // noon
			+ "\u0648\u00F8\u00F8\u0000\u0000" // waw
			+ "\u0647\u00F9\u00F9\u00FB\u00FA" // heh
			+ "\u06CC\u00FD\u00FC\u00FE\u00FE" // farsi yeh
			+ "\u064A\u00FD\u00FC\u00FE\u00FE" // arabic yeh, printed as farsi yeh
			+ "\u0649\u00FD\u00FC\u00FE\u00FE" // alef maksura, printed as farsi yeh
			+ "\u0640\u008B\u008B\u008B\u008B"; // tatweel, joins both sides

	private static final String TABLE = table();

	public Farsi() {
		super("x-printer-Farsi", TABLE);
	}

	/** Bytes 0x80-0xFF: each letter byte decodes to its letter. */
	private static String table() {
		char[] high = table(0x80, range('\u06F0', '\u06F9') + "\u060C\u0640\u061F").toCharArray();
		platformTable("IBM437").getChars(0x30, 0x60, high, 0x30);
		high[0x7F] = '\u00A0';
		for (int i = 0; i < FORMS.length(); i += 5) {
			for (int form = 1; form <= 4; form++) {
				char b = FORMS.charAt(i + form);
				if (b != 0 && high[b - 0x80] == NONE) {
					high[b - 0x80] = FORMS.charAt(i);
				}
			}
		}
		return new String(high);
	}

	/**
	 * Returns the byte of letter in form (ISOLATED, FINAL, INITIAL or MEDIAL), or -1 when letter
	 * is not a letter of the table or has no such form.
	 */
	public static int letterByte(char letter, int form) {
		for (int i = 0; i < FORMS.length(); i += 5) {
			if (FORMS.charAt(i) == letter) {
				char b = FORMS.charAt(i + 1 + form);
				return b == 0 ? -1 : b;
			}
		}
		return -1;
	}

	@Override
	int byteOf(char c) {
		int b = letterByte(c, ISOLATED);
		return b >= 0 ? b : super.byteOf(c);
	}
}
