package com.bixolon.mpos.print;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.utility.CommandPrinter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds the printer's barcode commands: GS k for the 1D symbologies, GS ( k for the 2D,
 * GS1 DataBar and composite symbols. Each returns null when the data can't be encoded.
 */
public final class BarCodeManager {

	/** The GS1 character set (82 characters) that GS1 element strings are written in. */
	private static final String GS1_CHARACTERS = "[!\"%-?A-Z_a-z]";

	/**
	 * Returns GS k m n d1...dn (the CommandPrinter.BAR_CODE_* prefix, the data length, the data).
	 * The caller sends the alignment, width, height and HRI position before it.
	 */
	public static byte[] get1DBarCode(String data, int symbology, int alignment, int width, int height, int textPosition) {
		if (data == null) {
			return null;
		}

		byte[] prefix;
		String rule;

		switch (symbology) {
			case BixolonConst.MPOS_BARCODE_UPCA :
				prefix = CommandPrinter.BAR_CODE_UPC_A;
				rule = "\\d{11,12}";
				break;
			case BixolonConst.MPOS_BARCODE_UPCE :
				// six digits, with number system 0 and check digit, or the UPC-A form that zero-suppresses
				prefix = CommandPrinter.BAR_CODE_UPC_E;
				rule = "\\d{6}|0\\d{6,7}|0(\\d\\d[0-2]0000\\d{3}|\\d{3}00000\\d\\d|\\d{4}00000\\d|\\d{5}0000[5-9])\\d?";
				break;
			case BixolonConst.MPOS_BARCODE_EAN8 :
				prefix = CommandPrinter.BAR_CODE_EAN8;
				rule = "\\d{7,8}";
				break;
			case BixolonConst.MPOS_BARCODE_EAN13 :
				prefix = CommandPrinter.BAR_CODE_EAN13;
				rule = "\\d{12,13}";
				break;
			case BixolonConst.MPOS_BARCODE_ITF :
				prefix = CommandPrinter.BAR_CODE_ITF;
				rule = "(\\d\\d)+";
				break;
			case BixolonConst.MPOS_BARCODE_CODABAR :
				// start and stop characters A to D around the data
				prefix = CommandPrinter.BAR_CODE_CODABAR;
				rule = "[A-Da-d][0-9$+\\-./:]*[A-Da-d]";
				break;
			case BixolonConst.MPOS_BARCODE_CODE39 :
				// '*' only as a start and stop pair
				prefix = CommandPrinter.BAR_CODE_CODE39;
				rule = "(\\*?)[0-9A-Z $%+\\-./]+\\1";
				break;
			case BixolonConst.MPOS_BARCODE_CODE93 :
				prefix = CommandPrinter.BAR_CODE_CODE93;
				rule = "[\\x00-\\x7F]+";
				break;
			case BixolonConst.MPOS_BARCODE_CODE128 :
				// the printer needs a code set ({A, {B or {C) first; plain text goes in code set B, '{' doubled
				prefix = CommandPrinter.BAR_CODE_CODE128;
				if (!data.matches("(?s)\\{[ABC].*")) {
					data = data.matches("[ -\\x7F]+") ? "{B" + data.replace("{", "{{") : "";
				}
				rule = "\\{[ABC][\\x00-\\x7F]+";
				break;
			default :
				return null;
		}

		if (data.length() > 255 || !data.matches(rule)) {
			return null;
		}

		return join(prefix, new byte[] { (byte) data.length() }, data.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * version: 0, the printer takes the smallest version that holds the data; no other value is sent.
	 */
	public static byte[] getQrCode(byte[] data, int model, int size, int errorCorrectionLevel, int version) {
		byte[] store = store(CommandPrinter.QR_CODE_STORE, CommandPrinter.QR_CODE_STORE_PARAMETER, data, 7089);

		return store == null ? null : join(
				model == BixolonConst.MPOS_BARCODE_QRCODE_MODEL1 ? CommandPrinter.QR_CODE_MODEL1 : CommandPrinter.QR_CODE_MODEL2,
				CommandPrinter.QR_CODE_SIZE, value(size, 1, 16, 3),
				CommandPrinter.QR_CODE_ERROR_CORRECTION_LEVEL, new byte[] { (byte) (0x30 | (errorCorrectionLevel & 0x03)) },
				store, CommandPrinter.QR_CODE_PRINT);
	}

	/**
	 * columns 0 (automatic) to 30, rows 0 (automatic) or 3 to 90, module width and height 2 to 8,
	 * error correction level 0 to 8 (or 0x30 to 0x38).
	 */
	public static byte[] getPdf417(byte[] data, int columns, int rows, int moduleWidth, int moduleHeight, int eccLevel) {
		byte[] store = store(CommandPrinter.PDF417_STORE, CommandPrinter.PDF417_STORE_PARAMETER, data, 2710);

		return store == null ? null : join(
				CommandPrinter.PDF417_COLUMN_NUMBER, value(columns, 0, 30, 0),
				CommandPrinter.PDF417_ROW_NUMBER, value(rows, 3, 90, 0),
				CommandPrinter.PDF417_WIDTH, value(moduleWidth, 2, 8, 3),
				CommandPrinter.PDF417_HEIGHT, value(moduleHeight, 2, 8, 3),
				CommandPrinter.PDF417_ERROR_LEVEL, new byte[] { (byte) (0x30 + Math.min(eccLevel & 0x0F, 8)) },
				store, CommandPrinter.PDF417_PRINT);
	}

	public static byte[] getDataMatrix(byte[] data, int moduleSize) {
		byte[] store = store(CommandPrinter.DATA_MATRIX_STORE, CommandPrinter.DATA_MATRIX_STORE_PARAMETER, data, 3116);

		return store == null ? null : join(CommandPrinter.DATA_MATRIX_SIZE, value(moduleSize, 1, 16, 3), store, CommandPrinter.DATA_MATRIX_PRINT);
	}

	/**
	 * symbol: BixolonConst.MPOS_BARCODE_GS1_RSS* (131 to 136). Expanded takes a GS1 element string,
	 * Limited 13 digits starting 0 or 1, the others 13 digits (the GTIN without its check digit).
	 */
	public static byte[] getGS1Databar(String data, int symbol, int moduleSize) {
		if (data == null || symbol < BixolonConst.MPOS_BARCODE_GS1_RSS14 || symbol > BixolonConst.MPOS_BARCODE_GS1_RSSLIMITED
				|| !data.matches(symbol == BixolonConst.MPOS_BARCODE_GS1_RSSEXPANDED ? GS1_CHARACTERS + "{1,74}"
						: symbol == BixolonConst.MPOS_BARCODE_GS1_RSSLIMITED ? "[01]\\d{12}" : "\\d{13}")) {
			return null;
		}

		// symbol types in the order 131 to 136: omnidirectional, expanded, stacked omnidirectional, stacked, truncated, limited
		String body = "HMKJIL".charAt(symbol - BixolonConst.MPOS_BARCODE_GS1_RSS14) + data;

		return join(CommandPrinter.GS1_DATABAR_WIDTH, value(moduleSize, 2, 8, 2),
				store(CommandPrinter.GS1_DATABAR_STORE, CommandPrinter.GS1_DATABAR_STORE_PARAMETER, body.getBytes(StandardCharsets.US_ASCII), 255),
				CommandPrinter.GS1_DATABAR_PRINT);
	}

	/**
	 * symbol: BixolonConst.MPOS_BARCODE_GS1_UPCA to MPOS_BARCODE_GS1_EAN128CC_C (137 to 142); data:
	 * the linear component's data, '|', the 2D component's GS1 element string.
	 */
	public static byte[] getCompositeBarcode(String data, int symbol, int moduleSize) {
		int bar = data == null ? -1 : data.indexOf('|');

		if (bar < 0 || symbol < BixolonConst.MPOS_BARCODE_GS1_UPCA || symbol > BixolonConst.MPOS_BARCODE_GS1_EAN128CC_C) {
			return null;
		}

		int i = symbol - BixolonConst.MPOS_BARCODE_GS1_UPCA;
		String linear = data.substring(0, bar);
		String composite = data.substring(bar + 1);
		// in the order 137 to 142: UPC-A, UPC-E, EAN13, EAN8, GS1-128 with CC-A/B, GS1-128 with CC-C
		String[] rules = { "\\d{11,12}", "\\d{6}", "\\d{12,13}", "\\d{7,8}", GS1_CHARACTERS + "+", GS1_CHARACTERS + "+" };

		if (!linear.matches(rules[i]) || !composite.matches(GS1_CHARACTERS + "+")) {
			return null;
		}

		byte[] linearStore = store(CommandPrinter.COMPOSITE_STORE, CommandPrinter.COMPOSITE_STORE_LINEAR, ("CDBAMM".charAt(i) + linear).getBytes(StandardCharsets.US_ASCII), 256);
		byte[] compositeStore = store(CommandPrinter.COMPOSITE_STORE, CommandPrinter.COMPOSITE_STORE_2D, ((i == 5 ? "B" : "A") + composite).getBytes(StandardCharsets.US_ASCII), 2362);

		return linearStore == null || compositeStore == null ? null
				: join(CommandPrinter.COMPOSITE_WIDTH, value(moduleSize, 2, 8, 2), linearStore, compositeStore, CommandPrinter.COMPOSITE_PRINT);
	}

	/** STORE pL pH, the store parameter, the data; null when there is no data or more than max bytes. */
	private static byte[] store(byte[] store, byte[] parameter, byte[] data, int max) {
		if (data == null || data.length == 0 || data.length > max) {
			return null;
		}

		int len = parameter.length + data.length;

		return join(store, new byte[] { (byte) (len % 256), (byte) (len / 256) }, parameter, data);
	}

	/** The one-byte value, or def when it is outside min to max. */
	private static byte[] value(int value, int min, int max, int def) {
		return new byte[] { (byte) (value < min || value > max ? def : value) };
	}

	private static byte[] join(byte[]... parts) {
		int len = 0;

		for (byte[] part : parts) {
			len += part.length;
		}

		ByteBuffer buf = ByteBuffer.allocate(len);

		for (byte[] part : parts) {
			buf.put(part);
		}

		return buf.array();
	}
}
