/*
 * Checks the printer command bytes that BarCodeManager builds for 1D, 2D, GS1 DataBar and
 * composite symbols. Each test either compares a whole command with one assembled from
 * CommandPrinter constants, or expects null where the input breaks a symbology rule. The expected
 * arrays are built through bytes(), so they follow the constants rather than hard-coding them.
 * Null is the only failure result checked; no test expects an exception.
 */
package com.bixolon.mpos.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.utility.CommandPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class BarCodeManagerTest {

	/** Integers are single bytes, byte arrays go as they are, strings as ASCII. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			// An Integer is truncated to its low 8 bits, so 303 would become 47. Any part that is
			// not an Integer, byte[] or String throws ClassCastException.
			byte[] b = part instanceof Integer ? new byte[] { (byte) (int) (Integer) part }
					: part instanceof byte[] ? (byte[]) part : ((String) part).getBytes(StandardCharsets.US_ASCII);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	private static byte[] barcode(int symbology, String data) {
		// Fixes every other argument to 0, 3, 162, 2, so the 1D tests vary only the data and the
		// symbology.
		return BarCodeManager.get1DBarCode(data, symbology, 0, 3, 162, 2);
	}

	@Test
	public void upcAndEanTakeTheirDigitCountsOnly() {
		// Ten digits for UPC-A, nine for EAN-8, and twelve characters including a letter for
		// EAN-13 are all refused.
		assertNull(barcode(BixolonConst.MPOS_BARCODE_UPCA, "0123456789"));
		assertNull(barcode(BixolonConst.MPOS_BARCODE_EAN8, "123456789"));
		assertNull(barcode(BixolonConst.MPOS_BARCODE_EAN13, "59012341234A"));
	}

	@Test
	public void upcENeedsNumberSystemZeroOrAZeroSuppressibleUpcA() {
		assertNull(barcode(BixolonConst.MPOS_BARCODE_UPCE, "1234567"));
		// The accepted and refused 11-digit inputs differ only in their fifth digit, so the
		// refusal comes from the digit pattern, not the length; "1234567" fails on its leading 1.
		assertNotNull(barcode(BixolonConst.MPOS_BARCODE_UPCE, "04210000526"));
		assertNull(barcode(BixolonConst.MPOS_BARCODE_UPCE, "04211000526"));
	}

	@Test
	public void itfNeedsAnEvenNumberOfDigits() {
		assertNull(barcode(BixolonConst.MPOS_BARCODE_ITF, "12345"));
	}

	@Test
	public void codabarNeedsStartAndStopCharacters() {
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODABAR, "40156"));
	}

	@Test
	public void code39TakesItsSetWithStarOnlyAsAStartStopPair() {
		// Lowercase letters are refused, and so is a '*' at the start without a matching one at
		// the end.
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODE39, "code39"));
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODE39, "*CODE39"));
	}

	@Test
	public void code93And128TakeAsciiOnly() {
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODE93, "caf\u00e9"));
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODE128, "caf\u00e9"));
	}

	@Test
	public void code128PutsPlainTextInCodeSetBWithBracesDoubled() {
		// The length byte counts "{B", which selects code set B, plus the data with '{' doubled:
		// "a{b" becomes "a{{b", so 2 + 4 = 6.
		assertArrayEquals(bytes(CommandPrinter.BAR_CODE_CODE128, 6, "{Ba{{b"), barcode(BixolonConst.MPOS_BARCODE_CODE128, "a{b"));
	}

	@Test
	public void dataLongerThan255AndUnknownSymbologiesGiveNull() {
		char[] data = new char[256];
		Arrays.fill(data, '1');
		// 256 characters is one more than a single length byte can state.
		assertNull(barcode(BixolonConst.MPOS_BARCODE_CODE93, new String(data)));
		assertNull(barcode(105, "1234"));
	}

	@Test
	public void qrCodeSetsModelSizeAndLevelThenStoresWithLengthPlusThree() {
		// The store length is the data length plus three, low byte first: "AB" gives 5, 0. ECC
		// level M is written as 0x31, and size 4 is copied unchanged.
		assertArrayEquals(bytes(CommandPrinter.QR_CODE_MODEL2, CommandPrinter.QR_CODE_SIZE, 4, CommandPrinter.QR_CODE_ERROR_CORRECTION_LEVEL, 0x31,
				CommandPrinter.QR_CODE_STORE, 5, 0, CommandPrinter.QR_CODE_STORE_PARAMETER, "AB", CommandPrinter.QR_CODE_PRINT),
				BarCodeManager.getQrCode("AB".getBytes(), BixolonConst.MPOS_BARCODE_QRCODE_MODEL2, 4, BixolonConst.MPOS_QRCODE_ECC_LEVEL_M, 0));
	}

	@Test
	public void pdf417DefaultsParametersOutOfRangeAndStoresWithLength() {
		// The arguments 31, 2 and 9 come out as 0, 0 and 3, height 2 is kept, and level 2 becomes
		// the ASCII digit 0x32. The store length is again data length plus three, 5, 0.
		assertArrayEquals(bytes(CommandPrinter.PDF417_COLUMN_NUMBER, 0, CommandPrinter.PDF417_ROW_NUMBER, 0, CommandPrinter.PDF417_WIDTH, 3,
				CommandPrinter.PDF417_HEIGHT, 2, CommandPrinter.PDF417_ERROR_LEVEL, 0x32,
				CommandPrinter.PDF417_STORE, 5, 0, CommandPrinter.PDF417_STORE_PARAMETER, "AB", CommandPrinter.PDF417_PRINT),
				BarCodeManager.getPdf417("AB".getBytes(), 31, 2, 9, 2, 2));
	}

	@Test
	public void dataMatrixStoreLengthTakesTwoBytes() {
		// 300 data bytes plus three is 303, written low byte first: 303 % 256 = 47 and 303 / 256 =
		// 1.
		byte[] out = BarCodeManager.getDataMatrix(new byte[300], 4);
		// The length starts after the size command, its one parameter byte and the store command.
		int store = CommandPrinter.DATA_MATRIX_SIZE.length + 1 + CommandPrinter.DATA_MATRIX_STORE.length;
		assertEquals(303 % 256, out[store] & 0xFF);
		assertEquals(303 / 256, out[store + 1]);
		// The total is the prefix, the two length bytes, 303 stored bytes (the parameter bytes
		// plus the data, by that length) and the print command.
		assertEquals(store + 2 + 303 + CommandPrinter.DATA_MATRIX_PRINT.length, out.length);
	}

	@Test
	public void twoDimensionalSymbolsWithoutDataGiveNull() {
		assertNull(BarCodeManager.getQrCode(new byte[0], BixolonConst.MPOS_BARCODE_QRCODE_MODEL2, 3, BixolonConst.MPOS_QRCODE_ECC_LEVEL_L, 0));
		assertNull(BarCodeManager.getPdf417(new byte[0], 0, 0, 3, 3, 1));
		assertNull(BarCodeManager.getDataMatrix(new byte[0], 3));
	}

	@Test
	public void gs1DatabarStoresItsTypeAndData() {
		// The last argument 0 comes out as width byte 2. The stored text is the type letter 'H'
		// plus 13 digits, 14 bytes, so the length is 14 + 3 = 17.
		assertArrayEquals(bytes(CommandPrinter.GS1_DATABAR_WIDTH, 2, CommandPrinter.GS1_DATABAR_STORE, 17, 0, CommandPrinter.GS1_DATABAR_STORE_PARAMETER,
				"H0001234567890", CommandPrinter.GS1_DATABAR_PRINT),
				BarCodeManager.getGS1Databar("0001234567890", BixolonConst.MPOS_BARCODE_GS1_RSS14, 0));
	}

	@Test
	public void gs1DatabarChecksItsData() {
		// A 12-digit truncated input and a limited input starting with 2 are refused. The expanded
		// form accepts parenthesized application identifiers but refuses '#'.
		assertNull(BarCodeManager.getGS1Databar("000123456789", BixolonConst.MPOS_BARCODE_GS1_RSS14TRUNCATED, 2));
		assertNull(BarCodeManager.getGS1Databar("2001234567890", BixolonConst.MPOS_BARCODE_GS1_RSSLIMITED, 2));
		assertNotNull(BarCodeManager.getGS1Databar("(01)90012345678908(3103)001750", BixolonConst.MPOS_BARCODE_GS1_RSSEXPANDED, 2));
		assertNull(BarCodeManager.getGS1Databar("(01)9001234567890#", BixolonConst.MPOS_BARCODE_GS1_RSSEXPANDED, 2));
	}

	@Test
	public void compositeStoresLinearThen2DComponent() {
		// '|' separates the linear part from the 2D part. 'C' plus 11 digits is 12 + 3 = 15, and
		// 'A' plus "(21)A1" is 7 + 3 = 10.
		assertArrayEquals(bytes(CommandPrinter.COMPOSITE_WIDTH, 3,
				CommandPrinter.COMPOSITE_STORE, 15, 0, CommandPrinter.COMPOSITE_STORE_LINEAR, "C01234567890",
				CommandPrinter.COMPOSITE_STORE, 10, 0, CommandPrinter.COMPOSITE_STORE_2D, "A(21)A1", CommandPrinter.COMPOSITE_PRINT),
				BarCodeManager.getCompositeBarcode("01234567890|(21)A1", BixolonConst.MPOS_BARCODE_GS1_UPCA, 3));
	}

	@Test
	public void compositeNeedsBothComponents() {
		// A missing '|' gives null, and so does a 10-digit linear part even when the 2D part is
		// present.
		assertNull(BarCodeManager.getCompositeBarcode("01234567890", BixolonConst.MPOS_BARCODE_GS1_UPCA, 3));
		assertNull(BarCodeManager.getCompositeBarcode("0123456789|(21)A1", BixolonConst.MPOS_BARCODE_GS1_UPCA, 3));
	}
}
