package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.print.BarCodeManager;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.CommandPrinter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.hub.PrinterDevice;
import stubs.hub.StandInHub;

/** The receipt printer over TCP in command mode 0, against the stand-in hub's printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MPosControllerPrinterTest {

	/**
	 * Prefix of the escape sequences that printText reads inside its text: the ESC character, then
	 * '|'.
	 */
	private static final String ESC = "\u001b|";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Registered as both the status and the data listener, so nextStatus and nextData read from
	 * this one object.
	 */
	private final HubFixture.Events events = new HubFixture.Events();
	private StandInHub hub;
	private MPosControllerPrinter printer;

	/** Integers are single bytes, byte arrays go as they are, strings as ISO-8859-1. */
	static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			// An Integer keeps only its low 8 bits, so 0x80 becomes the byte 0x80; characters
			// outside ISO-8859-1 become '?', and a part of any other type fails the String cast.
			byte[] b = part instanceof Integer ? new byte[] {(byte) (int) (Integer) part}
					: part instanceof byte[] ? (byte[]) part : ((String) part).getBytes(StandardCharsets.ISO_8859_1);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	@Before
	public void openPrinter() throws Exception {
		hub = HubFixture.hub(10);
		// The SRP-350III is registered only when slot 10 holds no printer, so a printer already in
		// that slot is kept.
		if (!(hub.device(10) instanceof PrinterDevice)) {
			hub.register(10, 19, new PrinterDevice("SRP-350III", "V01.00"));
		}
		// Cleared before the open so that the model query is the first payload read below; the
		// second clear after the open leaves each test only its own payloads.
		hub.clearReceived();
		printer = new MPosControllerPrinter();
		printer.addStatusUpdateListener(events);
		printer.addDataListener(events);
		assertEquals(0, printer.selectInterface(1, HubFixture.address()));
		assertEquals(0, printer.openService(context));
		assertEquals(2001, events.nextStatus());
		assertArrayEquals(CommandPrinter.PRINTER_ID_PRINTER_MODEL, hub.next(10, 2000));
		hub.clearReceived();
	}

	@After
	public void closePrinter() {
		// The close's return code is not checked, so only isOpen can fail here.
		printer.closeService(0);
		assertFalse(printer.isOpen());
	}

	/** The next payload the printer received. */
	private byte[] printed() {
		return hub.next(10, 2000);
	}

	@Test
	public void opensBySearchAndByIdAndClosesOverTcp() throws Exception {
		assertTrue(printer.isOpen());
		assertEquals(10, printer.getDeviceId());
		assertEquals("SRP-350III", MPosControllerDevices.getServiceManager().getModelName());
		printer.closeService(0);
		assertFalse(printer.isOpen());
		// a slot with no printer fails, and the earlier open's slot is not taken instead
		assertEquals(1006, printer.openService(11, context));
		assertFalse(printer.isOpen());

		assertEquals(0, printer.openService(10, context));
		assertEquals(2001, events.nextStatus());
		assertTrue(printer.isOpen());
		assertArrayEquals(CommandPrinter.PRINTER_ID_PRINTER_MODEL, printed());

		// a model the SDK doesn't open: 1006, and the reply handled after the close is dropped
		printer.closeService(0);
		hub.register(10, 19, new PrinterDevice("XYZ-1", "V01.00"));
		try {
			assertEquals(1006, printer.openService(context));
			// Runs the main looper's pending work so that the reply is handled after the failed
			// open; the finally block puts the SRP-350III back even if an assertion fails, so the
			// reopen below can find it.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			hub.register(10, 19, new PrinterDevice("SRP-350III", "V01.00"));
		}
		assertEquals(0, printer.openService(context));
		assertEquals(2001, events.nextStatus());
	}

	@Test
	public void printsTextPlainWithEscapeSequencesAndWithAFontAttribute() {
		// With no FontAttribute, each payload starts with the table-select command of the page set
		// here, which is USA for CP437.
		printer.setCharacterset(BixolonConst.MPOS_CODEPAGE_CP437);
		printer.setTextEncoding(BixolonConst.MPOS_CODEPAGE_CP437);
		assertEquals(0, printer.printText("Total 9.99$\n", null));
		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA, "Total 9.99$\n"), printed());
		// an unsupported sequence last stays text, as does the text before it
		assertEquals(0, printer.printText("A" + ESC + "bCkeep" + ESC + "iCtail\n", null));
		// The bytes are "A", then ESC|bC as EMPHASIZED_ON, then "keep" followed by the unsupported
		// ESC|iC and "tail", all sent as plain text.
		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA, "A", CommandPrinter.EMPHASIZED_ON,
				"keep" + ESC + "iCtail\n"), printed());
		assertEquals(0, printer.setInternationalCharacterset(3));
		// The international set is its own payload: the command, then 3 as a single byte.
		assertArrayEquals(bytes(CommandPrinter.SELECT_INTERNATIONAL_CODE_SET, 3), printed());

		// Trace: cA centers, bC and !bC turn emphasis on and off, uC and !uC set the thick
		// underline and clear it, and 4C gives size 0x11. Then 3hC and 5vC each change one half of
		// the size byte (0x11 to 0x21, then 0x21 to 0x24). N resets emphasis, underline, reverse,
		// size, alignment, double strike and font, and the feed and cut sequences end the payload
		// with two newlines, a line feed and the partial cut.
		assertEquals(0, printer.printText(ESC + "cA" + ESC + "bC" + "Shop" + ESC + "!bC" + ESC + "uC" + "Name" + ESC + "!uC"
				+ ESC + "4C" + "Big" + ESC + "3hC" + ESC + "5vC" + "$" + ESC + "N" + ESC + "2lF" + ESC + "fP", null));
		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA, CommandPrinter.ALIGNMENT_CENTER,
				CommandPrinter.EMPHASIZED_ON, "Shop", CommandPrinter.EMPHASIZED_OFF, CommandPrinter.UNDERLINE_2DOT_THICK, "Name",
				CommandPrinter.UNDERLINE_OFF, CommandPrinter.CHARACTER_SIZE, 0x11, "Big", CommandPrinter.CHARACTER_SIZE, 0x21,
				CommandPrinter.CHARACTER_SIZE, 0x24, "$", CommandPrinter.EMPHASIZED_OFF, CommandPrinter.UNDERLINE_OFF,
				CommandPrinter.REVERSE_OFF, CommandPrinter.CHARACTER_SIZE, 0, CommandPrinter.ALIGNMENT_LEFT,
				CommandPrinter.DOUBLE_STRIKE_MODE_OFF, CommandPrinter.DEVICE_FONT_A, "\n\n",
				CommandPrinter.LINE_FEED, CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT), printed());

		// With a FontAttribute no table-select command is sent. The payload is right alignment,
		// font B, the 1-dot underline, emphasis, reverse off, size 0x11 from WIDTH_1|HEIGHT_1, and
		// Ж as 0x86 in CP866.
		FontAttribute font = new FontAttribute();
		font.setAlignment(BixolonConst.MPOS_ALIGNMENT_RIGHT);
		font.setFontType(BixolonConst.MPOS_FONT_TYPE_B);
		font.setUnderline(true);
		font.setBold(true);
		font.setReverse(false);
		font.setFontSize(BixolonConst.MPOS_FONT_SIZE_WIDTH_1 | BixolonConst.MPOS_FONT_SIZE_HEIGHT_1);
		font.setTextEncoding(BixolonConst.MPOS_CODEPAGE_CP866);
		assertEquals(0, printer.printText("\u0416", font));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_RIGHT, CommandPrinter.DEVICE_FONT_B, CommandPrinter.UNDERLINE_1DOT_THICK,
				CommandPrinter.EMPHASIZED_ON, CommandPrinter.REVERSE_OFF, CommandPrinter.CHARACTER_SIZE, 0x11, 0x86), printed());
	}

	@Test
	public void textReachesThePrinterInTheCodePagesTable() {
		// Each row holds a code page, a text, the table-select command expected first, and the
		// text's bytes in that page; for example, CP437 turns é and £ into 0x82 and 0x9c.
		Object[][] pages = {
				{BixolonConst.MPOS_CODEPAGE_CP437, "\u00e9\u00a3", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA, bytes(0x82, 0x9c)},
				{BixolonConst.MPOS_CODEPAGE_WPC1252, "\u00e9\u20ac", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1252_LATIN1, bytes(0xe9, 0x80)},
				{BixolonConst.MPOS_CODEPAGE_CP866, "\u0416\u044f", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2, bytes(0x86, 0xef)},
				{BixolonConst.MPOS_CODEPAGE_THAI42, "\u0e01\u0e3f", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI42, bytes(0xa1, 0xdf)},
				{BixolonConst.MPOS_CODEPAGE_KATAKANA, "\uff71\uff9f", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_KATAKANA, bytes(0xb1, 0xdf)},
				{BixolonConst.MPOS_CODEPAGE_TCVN, "Vi\u1ec7t\u0111", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1, bytes("Vi", 0xd6, "t", 0xae)},
				// "salam", right to left: initial seen, lam-alef, isolated meem
				{BixolonConst.MPOS_CODEPAGE_FARSI, "\u0633\u0644\u0627\u0645", CommandPrinter.SELECT_CHARACTER_CODE_TABLE_FARSI, bytes(0xf4, 0xf2, 0xa8)},
				// the extended set keeps Latin runs left to right
				{BixolonConst.MPOS_CODEPAGE_FARSI_II, "\u0645 ab", new byte[0], bytes("ab ", 0xf4)},
		};
		// In the FARSI row, four letters become three bytes. The FARSI_II row expects no
		// table-select command, so its empty array makes bytes() add nothing before the text.
		for (Object[] p : pages) {
			int page = (Integer) p[0];
			printer.setCharacterset(page);
			printer.setTextEncoding(page);
			assertEquals(0, printer.printText((String) p[1], null));
			// The code page number labels the assertion, so a mismatch names the row that failed.
			assertArrayEquals("code page " + page, bytes(p[2], p[3]), printed());
		}
	}

	@Test
	public void printsEachOneDimensionalSymbology() {
		// Each row holds a symbology, data valid for it, and the CommandPrinter symbology command
		// expected just before the length byte.
		Object[][] codes = {
				{BixolonConst.MPOS_BARCODE_UPCA, "01234567890", CommandPrinter.BAR_CODE_UPC_A},
				{BixolonConst.MPOS_BARCODE_UPCE, "0123456", CommandPrinter.BAR_CODE_UPC_E},
				{BixolonConst.MPOS_BARCODE_JAN8, "12345670", CommandPrinter.BAR_CODE_EAN8},
				{BixolonConst.MPOS_BARCODE_JAN13, "590123412345", CommandPrinter.BAR_CODE_EAN13},
				{BixolonConst.MPOS_BARCODE_ITF, "1234", CommandPrinter.BAR_CODE_ITF},
				{BixolonConst.MPOS_BARCODE_CODABAR, "A40156B", CommandPrinter.BAR_CODE_CODABAR},
				{BixolonConst.MPOS_BARCODE_CODE39, "*ABC-1*", CommandPrinter.BAR_CODE_CODE39},
				{BixolonConst.MPOS_BARCODE_CODE93, "Code 93", CommandPrinter.BAR_CODE_CODE93},
				{BixolonConst.MPOS_BARCODE_CODE128, "{BNo. 128", CommandPrinter.BAR_CODE_CODE128},
		};
		for (Object[] c : codes) {
			String data = (String) c[1];
			// The expected payload is alignment, width 2, height 80, HRI below, the symbology, the
			// data length as one byte, and then the data; for UPC-A, "01234567890" gives a length
			// of 11.
			assertEquals(0, printer.print1dBarcode(data, (Integer) c[0], 2, 80, BixolonConst.MPOS_ALIGNMENT_CENTER, 2));
			assertArrayEquals(data, bytes(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.BAR_CODE_WIDTH, 2, CommandPrinter.BAR_CODE_HEIGHT, 80,
					CommandPrinter.HRI_CHARACTERS_BELOW_BAR_CODE, c[2], data.length(), data), printed());
		}
		// out of range: width 3, height 162; no HRI
		assertEquals(0, printer.print1dBarcode("1234", BixolonConst.MPOS_BARCODE_ITF, 7, 0, BixolonConst.MPOS_ALIGNMENT_LEFT, 0));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_LEFT, CommandPrinter.BAR_CODE_WIDTH, 3, CommandPrinter.BAR_CODE_HEIGHT, 162,
				CommandPrinter.HRI_CHARACTERS_NOT_PRINTED, CommandPrinter.BAR_CODE_ITF, 4, "1234"), printed());
	}

	@Test
	public void printsTwoDimensionalAndGs1Symbols() {
		// The expected bytes come from BarCodeManager itself, so these checks cover only the
		// alignment prefix and the unchanged forwarding of the manager's encoding, not the symbol
		// encodings.
		assertEquals(0, printer.printQrCode("https://example.org", BixolonConst.MPOS_BARCODE_QRCODE_MODEL2, BixolonConst.MPOS_ALIGNMENT_CENTER, 4,
				BixolonConst.MPOS_QRCODE_ECC_LEVEL_M));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_CENTER, BarCodeManager.getQrCode("https://example.org".getBytes(),
				BixolonConst.MPOS_BARCODE_QRCODE_MODEL2, 4, BixolonConst.MPOS_QRCODE_ECC_LEVEL_M, 0)), printed());

		assertEquals(0, printer.printPDF417("PDF417", BixolonConst.MPOS_BARCODE_PDF417, BixolonConst.MPOS_ALIGNMENT_RIGHT, 0, 0, 3, 3, 1));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_RIGHT, BarCodeManager.getPdf417("PDF417".getBytes(), 0, 0, 3, 3, 1)), printed());

		assertEquals(0, printer.printDataMatrix("DM-1", BixolonConst.MPOS_ALIGNMENT_LEFT, 4));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_LEFT, BarCodeManager.getDataMatrix("DM-1".getBytes(), 4)), printed());

		assertEquals(0, printer.printGS1Databar("0001234567890", BixolonConst.MPOS_BARCODE_GS1_RSS14, BixolonConst.MPOS_ALIGNMENT_CENTER, 2));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_CENTER,
				BarCodeManager.getGS1Databar("0001234567890", BixolonConst.MPOS_BARCODE_GS1_RSS14, 2)), printed());

		assertEquals(0, printer.printCompositeBarcode("01234567890|(21)A1", BixolonConst.MPOS_BARCODE_GS1_UPCA, BixolonConst.MPOS_ALIGNMENT_LEFT, 3));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_LEFT,
				BarCodeManager.getCompositeBarcode("01234567890|(21)A1", BixolonConst.MPOS_BARCODE_GS1_UPCA, 3)), printed());
	}

	@Test
	public void invalidOrEmptyBarcodeDataReturns1004AndSendsNothing() {
		// Empty data, a letter in UPC-A data, a two-digit RSS-14 and a composite without its '|'
		// part are all rejected with 1004.
		assertEquals(1004, printer.print1dBarcode("", BixolonConst.MPOS_BARCODE_CODE128, 3, 100, 0, 0));
		assertEquals(1004, printer.print1dBarcode("12A", BixolonConst.MPOS_BARCODE_UPCA, 3, 100, 0, 0));
		assertEquals(1004, printer.printQrCode("", BixolonConst.MPOS_BARCODE_QRCODE_MODEL2, 0, 4, BixolonConst.MPOS_QRCODE_ECC_LEVEL_L));
		assertEquals(1004, printer.printPDF417("", BixolonConst.MPOS_BARCODE_PDF417, 0, 0, 0, 3, 3, 1));
		assertEquals(1004, printer.printDataMatrix("", 0, 4));
		assertEquals(1004, printer.printGS1Databar("12", BixolonConst.MPOS_BARCODE_GS1_RSS14, 0, 2));
		assertEquals(1004, printer.printCompositeBarcode("01234567890", BixolonConst.MPOS_BARCODE_GS1_UPCA, 0, 3));
		// null shows that none of the rejected calls sent anything to slot 10.
		assertEquals(null, hub.next(10, 300));
	}

	/** 16 x 2: the top row black on the left half, the bottom row on the right half. */
	static Bitmap picture() {
		// Each 16-pixel row packs into 2 bytes of 8 dots: the top row gives 0xff 0x00 and the
		// bottom row 0x00 0xff.
		Bitmap b = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 16; x++) {
			b.setPixel(x, 0, x < 8 ? Color.BLACK : Color.WHITE);
			b.setPixel(x, 1, x < 8 ? Color.WHITE : Color.BLACK);
		}
		return b;
	}

	/** The same picture as a PNG file's image. */
	static BufferedImage pictureImage() {
		// Here 0 is black and 0xffffff is white, so this is the pattern of picture() and the file
		// print must give the same bytes.
		BufferedImage image = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			image.setRGB(x, 0, x < 8 ? 0 : 0xffffff);
			image.setRGB(x, 1, x < 8 ? 0xffffff : 0);
		}
		return image;
	}

	@Test
	public void printsBitmapsFromABitmapAndFromAFileDotForDot() throws Exception {
		// The raster payload is the command, 2 bytes per row as 2,0 (low byte first), 2 rows as
		// 2,0, and then the two rows of dots.
		byte[] dots = bytes(CommandPrinter.RASTER_BIT_IMAGE_NORMAL, 2, 0, 2, 0, 0xff, 0x00, 0x00, 0xff);
		assertEquals(0, printer.printBitmap(picture(), 16, BixolonConst.MPOS_ALIGNMENT_CENTER, 50, false, false));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_CENTER, dots), printed());
		// the brightest setting prints no dot
		assertEquals(0, printer.printBitmap(picture(), 16, BixolonConst.MPOS_ALIGNMENT_CENTER, 100, false, false));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.RASTER_BIT_IMAGE_NORMAL, 2, 0, 2, 0, 0, 0, 0, 0), printed());

		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		// ImageIO.write returns false when it finds no PNG writer, so this asserts that the file
		// was really written.
		assertTrue(ImageIO.write(pictureImage(), "png", file));
		// -2: the picture's own width
		assertEquals(0, printer.printBitmap(file.getPath(), -2, BixolonConst.MPOS_ALIGNMENT_LEFT, 50, false, false));
		assertArrayEquals(bytes(CommandPrinter.ALIGNMENT_LEFT, dots), printed());
	}

	@Test
	public void printsLinesBoxesPagesCutsAndOpensTheDrawer() {
		// Coordinates go as two bytes, low byte first, so 300 = 0x012C becomes 0x2c,1; the last
		// argument, 2, goes as one byte.
		assertEquals(0, printer.printLine(10, 20, 300, 20, 2));
		assertArrayEquals(bytes(CommandPrinter.PRINT_LINE, 10, 0, 20, 0, 0x2c, 1, 20, 0, 2), printed());
		// 260 = 0x0104 goes as 4,1.
		assertEquals(0, printer.printBox(0, 0, 260, 100, 1));
		assertArrayEquals(bytes(CommandPrinter.PRINT_BOX, 0, 0, 0, 0, 4, 1, 100, 0, 1), printed());

		assertEquals(0, printer.setPageMode(1));
		assertArrayEquals(CommandPrinter.PAGE_MODE, printed());
		// The second argument, 10, is sent doubled as 20, while 384 and 300 go unchanged as 0x80,1
		// and 0x2c,1.
		assertEquals(0, printer.setPagemodePrintArea(0, 10, 384, 300));
		assertArrayEquals(bytes(CommandPrinter.PRINT_AREA, 0, 0, 20, 0, 0x80, 1, 0x2c, 1), printed());
		assertEquals(0, printer.setPagemodeDirection(1));
		assertArrayEquals(CommandPrinter.PRINT_DIRECION_BOTTOM_TO_TOP, printed());
		// In the same way, 5 is sent as 10 after the horizontal position 300 (0x2c,1).
		assertEquals(0, printer.setPagemodePosition(300, 5));
		assertArrayEquals(bytes(CommandPrinter.ABSOLUTE_POSITION, 0x2c, 1, CommandPrinter.ABSOLUTE_VERTICAL_POSITION, 10, 0), printed());
		// Leaving page mode gives FORM_FEED and then STANDARD_MODE, read here one after the other.
		assertEquals(0, printer.setPageMode(0));
		assertArrayEquals(CommandPrinter.FORM_FEED, printed());
		assertEquals(0, printer.setPageMode(0));
		assertArrayEquals(CommandPrinter.STANDARD_MODE, printed());

		// cutPaper(65) gives PARTIAL_CUT, and cutPaper(1) gives the variant without a feed.
		assertEquals(0, printer.cutPaper(65));
		assertArrayEquals(CommandPrinter.PARTIAL_CUT, printed());
		assertEquals(0, printer.cutPaper(1));
		assertArrayEquals(CommandPrinter.PARTIAL_CUT_NO_FEED, printed());
		assertEquals(0, printer.openDrawer(BixolonConst.MPOS_CASHDRAWER_PIN2));
		assertArrayEquals(CommandPrinter.DRAWER_CONNECTOR_PIN2, printed());
		assertEquals(0, printer.openDrawer(BixolonConst.MPOS_CASHDRAWER_PIN5));
		assertArrayEquals(CommandPrinter.DRAWER_CONNECTOR_PIN5, printed());
	}

	@Test
	public void readsStatusBatteryAndFirmwareFromThePrinter() {
		assertEquals(0, printer.checkPrinterStatus());
		// the request goes inside a page of the hub's, with the printer's read mode on
		assertArrayEquals(new byte[] {Command.READ_DEVICE_INFO[0], 10, 1}, hub.next(0, 2000));
		assertArrayEquals(bytes(Command.START_PAGE, 10), hub.next(0, 2000));
		// Cover open reads as 1 and paper out as 2; each condition is cleared before the next one,
		// so the values are never seen combined.
		hub.typed("10 cover open");
		assertEquals(1, printer.checkPrinterStatus());
		hub.typed("10 cover close");
		hub.typed("10 paper out");
		assertEquals(2, printer.checkPrinterStatus());
		hub.typed("10 paper in");
		assertEquals(0, printer.checkPrinterStatus());

		// The levels read full 0, high 16, mid 32 and low 64, with each level typed and then
		// polled.
		Object[][] levels = {{"full", 0}, {"high", 16}, {"mid", 32}, {"low", 64}};
		for (Object[] l : levels) {
			hub.typed("10 battery " + l[0]);
			assertEquals(((Integer) l[1]).longValue(), printer.checkBattStatus());
		}
		// Set back to full so that the hub's printer is left with a full battery.
		hub.typed("10 battery full");

		byte[] version = new byte[8];
		// "_V01.00" plus the ending 0 fill all 8 bytes.
		assertEquals(0, printer.getFirmwareVersion(version));
		assertArrayEquals(bytes("_V01.00", 0), version);
	}

	@Test
	public void automaticStatusBackReportsEachChangeOfTheHubsState() throws Exception {
		// With ASB on, each change typed at the hub reaches the listener as a status event without
		// polling, and getASB returns the latest value.
		assertEquals(0, printer.asbEnable(true));
		hub.typed("10 cover open");
		assertEquals(1, events.nextStatus());
		assertEquals(1, printer.getASB());
		// The cover close is typed only once EventRunnable reports busy, and the paper change only
		// after it is idle again, so changes are checked both during and after event dispatch.
		HubFixture.idleUntil(EventRunnable::isBusy);
		hub.typed("10 cover close");
		assertEquals(0, events.nextStatus());
		HubFixture.idleUntil(() -> !EventRunnable.isBusy());
		hub.typed("10 paper out");
		assertEquals(2, events.nextStatus());
		hub.typed("10 paper in");
		assertEquals(0, events.nextStatus());
		hub.typed("10 battery low");
		assertEquals(64, events.nextStatus());
		assertEquals(64, printer.getASB());
		hub.typed("10 battery full");
		assertEquals(0, events.nextStatus());

		assertEquals(0, printer.asbEnable(false));
		// The enable payload was never read, so it is still first in slot 10's queue, ahead of the
		// disable payload.
		assertArrayEquals(CommandPrinter.ENABLE_ASB, printed());
		assertArrayEquals(CommandPrinter.DISABLE_ASB, printed());
		hub.typed("10 cover open");
		assertEquals(1, printer.checkPrinterStatus());
		assertEquals(0, printer.getASB()); // no automatic status came
		// Leaves the hub's printer with its cover closed.
		hub.typed("10 cover close");
	}

	@Test
	public void directIoIsAnsweredAsADataEvent() throws Exception {
		assertEquals(0, printer.directIO(CommandPrinter.PRINTER_ID_PRINTER_MODEL));
		// The answer to the model query reaches the data listener as '_' and the model name,
		// ending in 0.
		assertArrayEquals(bytes("_SRP-350III", 0), events.nextData());
	}

	@Test
	public void callsBeforeOpenServiceReturn1006() {
		// Never opened, so each call below returns 1006.
		MPosControllerPrinter idle = new MPosControllerPrinter();
		assertEquals(1006, idle.printText("x", null));
		assertEquals(1006, idle.print1dBarcode("1234", BixolonConst.MPOS_BARCODE_ITF, 3, 100, 0, 0));
		assertEquals(1006, idle.checkPrinterStatus());
		assertEquals(1006, idle.cutPaper(65));
		assertEquals(1006, idle.directIO(new byte[] {0x0a}));
	}
}
