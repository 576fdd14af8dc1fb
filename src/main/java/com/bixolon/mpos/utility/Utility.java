package com.bixolon.mpos.utility;

/**
 * Byte formatting helpers.
 */
public class Utility {

	/** Two upper-case hex digits a byte, the bytes separated by a space: "1B 40". */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	/** Two upper-case hex digits a byte, with nothing between them: "1B40". */
	public static String toHexStringNoSpace(byte[] data) {
		return toHexString(data).replace(" ", "");
	}
}
