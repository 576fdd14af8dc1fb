package com.bixolon.mpos.printer.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * A single-byte printer table: bytes 0x00-0x7F are ASCII, bytes 0x80-0xFF the 128 chars of the
 * table (NONE where it has none). A char the table lacks is unmappable, which String.getBytes
 * replaces with '?'.
 */
abstract class TableCharset extends Charset {

	static final char NONE = '\uFFFD';

	private final String high;

	/**
	 * A code page the platform has: bytes 0x80-0xFF are the chars the platform charset of that
	 * name decodes them to. Its bytes 0x00-0x7F are ASCII here even where the platform's differ.
	 */
	TableCharset(String platformName) {
		this("x-printer-" + platformName, platformTable(platformName));
	}

	TableCharset(String name, String high) {
		super(name, null);
		this.high = high;
	}

	static String platformTable(String platformName) {
		byte[] bytes = new byte[128];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (0x80 + i);
		}
		return new String(bytes, Charset.forName(platformName));
	}

	/** The chars for bytes 0x80-0xFF: chars from firstByte on, NONE for the rest. */
	static String table(int firstByte, String chars) {
		StringBuilder table = new StringBuilder();
		for (int i = 0x80 - firstByte; table.length() < 128; i++) {
			table.append(i >= 0 && i < chars.length() ? chars.charAt(i) : NONE);
		}
		return table.toString();
	}

	/** The chars from first to last. */
	static String range(char first, char last) {
		StringBuilder chars = new StringBuilder();
		for (char c = first; c <= last; c++) {
			chars.append(c);
		}
		return chars.toString();
	}

	/** Returns the byte for c, or -1 when the table has none. */
	int byteOf(char c) {
		int i = high.indexOf(c);
		return c < 0x80 ? c : (c == NONE || i < 0) ? -1 : 0x80 + i;
	}

	@Override
	public boolean contains(Charset cs) {
		return cs.getClass() == getClass() || cs.name().equals("US-ASCII");
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1f, 1f) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					int b = byteOf(in.get(in.position()));
					if (b < 0) {
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					out.put((byte) b);
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1f, 1f) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					int b = in.get(in.position()) & 0xFF;
					char c = b < 0x80 ? (char) b : high.charAt(b - 0x80);
					if (c == NONE) {
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						return CoderResult.OVERFLOW;
					}
					out.put(c);
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}
