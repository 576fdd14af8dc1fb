package com.bixolon.mpos.print;

import com.bixolon.mpos.printer.charset.Farsi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Turns Persian text into bytes of the printer's Farsi table (code page 27): each letter takes the
 * form its neighbours call for (joining rules), and each line is laid out right to left.
 */
public final class FarsiBuilder {

	private static final Charset FARSI = new Farsi();
	/** Brackets in pairs; a bracket in a right-to-left run turns to its partner. */
	private static final String MIRRORED = "()[]{}<>";

	/** Returns text in the Farsi table, every line right to left; never null. */
	public static byte[] UnicodeToIran(String text) {
		return build(text, false);
	}

	/**
	 * Each line (CR and LF stay where they are) right to left; with keepLtr, runs of Latin letters
	 * and digits, with the spaces and signs between them, stay left to right.
	 */
	static byte[] build(String text, boolean keepLtr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int start = 0;
		for (int i = 0; text != null && i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\r' || text.charAt(i) == '\n') {
				byte[] line = line(text.substring(start, i), keepLtr);
				out.write(line, 0, line.length);
				if (i < text.length()) {
					out.write(text.charAt(i));
				}
				start = i + 1;
			}
		}
		return out.toByteArray();
	}

	private static byte[] line(String text, boolean keepLtr) {
		// the table has no vowel marks; lam then alef is one glyph
		StringBuilder s = new StringBuilder();
		for (char c : text.toCharArray()) {
			int last = s.length() - 1;
			if (c == '\u0627' && last >= 0 && s.charAt(last) == '\u0644') {
				s.setCharAt(last, '\uFEFB');
			} else if (Character.getType(c) != Character.NON_SPACING_MARK) {
				s.append(c);
			}
		}
		int n = s.length();
		byte[] bytes = new byte[n];
		boolean[] ltr = new boolean[n];
		for (int i = 0, lastLtr = -1; i < n; i++) {
			char c = s.charAt(i);
			boolean joinsPrev = i > 0 && joins(s.charAt(i - 1), Farsi.INITIAL) && joins(c, Farsi.FINAL);
			boolean joinsNext = i + 1 < n && joins(c, Farsi.INITIAL) && joins(s.charAt(i + 1), Farsi.FINAL);
			int b = Farsi.letterByte(c, joinsPrev ? (joinsNext ? Farsi.MEDIAL : Farsi.FINAL)
					: (joinsNext ? Farsi.INITIAL : Farsi.ISOLATED));
			bytes[i] = b >= 0 ? (byte) b : String.valueOf(c).getBytes(FARSI)[0];
			byte dir = Character.getDirectionality(c);
			if (keepLtr && (dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT
					|| dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER)) {
				Arrays.fill(ltr, lastLtr < 0 ? i : lastLtr + 1, i + 1, true);
				lastLtr = i;
			} else if (Character.isLetterOrDigit(c)) {
				lastLtr = -1;
			}
		}
		// reverse the line, then each left-to-right run back
		byte[] visual = new byte[n];
		for (int i = 0; i < n; ) {
			int j = i + 1;
			while (ltr[i] && j < n && ltr[j]) {
				j++;
			}
			System.arraycopy(bytes, i, visual, n - j, j - i);
			int m = MIRRORED.indexOf(bytes[i]);
			if (!ltr[i] && m >= 0) {
				visual[n - j] = (byte) MIRRORED.charAt(m ^ 1);
			}
			i = j;
		}
		return visual;
	}

	private static boolean joins(char c, int form) {
		return Farsi.letterByte(c, form) >= 0;
	}
}
