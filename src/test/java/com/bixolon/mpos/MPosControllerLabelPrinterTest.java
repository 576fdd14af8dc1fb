package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.print.RunLengthEncoding;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.hub.LabelPrinterDevice;
import stubs.hub.StandInHub;

/** The label printer at slot 1 of the stand-in hub, which also takes command mode 1's raw bytes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MPosControllerLabelPrinterTest {

	/**
	 * The label printer's id in command mode 0; in mode 1 the controller reports 10 instead.
	 */
	private static final int SLOT = 1;
	/**
	 * Static, like the hub, so the printer is attached once per test class.
	 */
	private static boolean attached;

	private final Context context = RuntimeEnvironment.getApplication();
	private final HubFixture.Events events = new HubFixture.Events();
	private MPosControllerLabelPrinter opened;

	private static synchronized StandInHub hub() throws IOException {
		StandInHub hub = HubFixture.hub(SLOT);
		if (!attached) {
			LabelPrinterDevice.attach(hub, SLOT, LabelPrinterDevice.MODEL, LabelPrinterDevice.FIRMWARE, true);
			attached = true;
		}
		// Without this, writes left by an earlier test would be read first by hub.next.
		hub.clearReceived();
		return hub;
	}

	/** A label printer opened by search (devID 0) or at devID. */
	private MPosControllerLabelPrinter open(int devID) throws Exception {
		MPosControllerLabelPrinter label = new MPosControllerLabelPrinter();
		label.addStatusUpdateListener(events);
		assertEquals(0, label.selectInterface(1, HubFixture.address()));
		// Either way the open is checked only after 2001 arrives, which Events.next waits for
		// while running the looper.
		assertEquals(0, devID == 0 ? label.openService(context) : label.openService(devID, context));
		assertEquals(2001, events.nextStatus());
		assertTrue(label.isOpen());
		return opened = label;
	}

	/** A test that failed leaves no printer open for the next. */
	@After
	public void closeLeftOpen() {
		if (opened != null && opened.isOpen())
			opened.closeService(0);
	}

	/** What the printer at id received next, count writes joined. */
	private static String lines(StandInHub hub, int id, int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			byte[] b = hub.next(id, 2000);
			s.append(b == null ? "<none>" : new String(b, StandardCharsets.ISO_8859_1));
		}
		return s.toString().replace("\r\n", "|");
	}

	@Test
	public void opensAndClosesInBothCommandModes() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = open(0);
		assertEquals(SLOT, label.getDeviceId());
		// directIO passes the bytes as they are. Open itself wrote nothing to the slot, since the
		// first write read back is this one.
		assertEquals(0, label.directIO("SS2\r\n".getBytes()));
		assertEquals("SS2|", lines(hub, SLOT, 1));
		assertEquals(0, label.closeService(0));
		assertFalse(label.isOpen());

		label = open(SLOT);
		assertEquals(SLOT, label.getDeviceId());
		assertEquals(0, label.closeService(0));

		// command mode 1: raw bytes to and from the printer, which is device 10
		label.selectCommandMode(1);
		try {
			label = open(0);
			// In mode 1 the id reads 10 whether the search or slot 1 opened it, and writes reach
			// the hub's RAW channel.
			assertEquals(10, label.getDeviceId());
			assertEquals(0, label.directIO("SS3\r\n".getBytes()));
			assertEquals("SS3|", lines(hub, StandInHub.RAW, 1));
			// Model and firmware come back as the device's bytes in spaced hex, as
			// Utility.toHexString formats them.
			assertEquals(Utility.toHexString(LabelPrinterDevice.MODEL.getBytes()), label.getModelName());
			assertEquals(Utility.toHexString(LabelPrinterDevice.FIRMWARE.getBytes()), label.getFirmwareVersion());
			assertEquals(0, label.closeService(0));
			label = open(SLOT);
			assertEquals(10, label.getDeviceId());
			assertEquals(0, label.closeService(0));
			assertFalse(label.isOpen());
		} finally {
			// Reset in finally: mode 1, set on one instance, held for the instances opened after
			// it, so it would otherwise carry into later tests.
			label.selectCommandMode(0);
		}
	}

	@Test
	public void settingsSendTheirLines() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = open(0);
		label.initializePrinter();
		label.printerInformation(null);
		label.bufferClear(null);
		label.setCharacterSet(3, 16);
		label.setCharacterSet(16, 0); // out of range: nothing
		label.setPrintingType(BixolonConst.MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL);
		label.setMarginValue(10, -4);
		label.setBackFeedOption(true, 5);
		label.setBackFeedOption(false, 5);
		label.setLength(800, 24, BixolonConst.MPOS_LABEL_MEDIA_TYPE_GAP, 0);
		label.setLength(800, 24, BixolonConst.MPOS_LABEL_MEDIA_TYPE_BLACK_MARK, 7);
		label.setWidth(832);
		label.setWidth(865); // out of range: nothing
		label.setBufferMode(true);
		label.setSpeed(BixolonConst.MPOS_LABEL_SPEED_50IPS);
		label.setSpeed(7); // out of range: nothing
		label.setDensity(14);
		label.setOrientation(BixolonConst.MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM);
		label.offsetValue(-5);
		label.setCutterPosition(100);
		label.setAutoCutter(true, 0);
		label.setAutoCutter(true, 3);
		label.setAutoCutter(false, 3);
		// 23 calls give 20 lines, since the three out-of-range calls send nothing.
		// setBackFeedOption(false, 5) drops the 5. The gap length ends with an empty field where
		// black mark has 7. setAutoCutter(true, 0) drops its 0, while 3 gives CUTy,3.
		assertEquals("@|PI|CB|CS3,16|STd|SM10,-4|SF1,5|SF0|SL800,24,G,|SL800,24,B,7|SW832|SB1|SS3|SD14|SOT|SA-5|TA100|CUTy|CUTy,3|CUTn|",
				lines(hub, SLOT, 20));
		assertEquals(0, label.closeService(0));
	}

	@Test
	public void drawsTextBarcodesAndShapesThenPrints() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = open(0);
		// Code page 437 makes é the byte 0x82 in the first T line.
		assertEquals(0, label.setTextEncoding(BixolonConst.MPOS_CODEPAGE_CP437));
		label.setTransactionControl(1);
		assertEquals(0, label.drawTextDeviceFont("Caf\u00e9", 10, 20, '3', 2, 3, 1, 0, false, true, BixolonConst.MPOS_LABEL_ALIGNMENT_LEFT));
		label.drawTextDeviceFont("-2", 10, 20, '3', 1, 1, -2, 1, true, false, 3);
		label.drawTextVectorFont("Vector", 5, 6, 'U', 20, 30, 0, 2, true, false, true, false, BixolonConst.MPOS_LABEL_ALIGNMENT_CENTER);
		label.drawTextVectorFont("RTL", 5, 6, 'U', 20, 30, -2, 0, false, true, false, true, 3);
		label.drawBarcode1D("12345", 10, 100, BixolonConst.MPOS_LABEL_BARCODE_TYPE_CODE128, 2, 4, 50, 1, 0, 0);
		label.drawBarcode1D("12345", 10, 100, 0, 2, 4, 50, 0, 21, 3);
		label.drawBarcodeMaxiCode("MAXI", 1, 2, 2);
		label.drawBarcodePDF417("PDF", 1, 2, 10, 5, 2, 0, 0, 1, 3, 10, 0);
		label.drawBarcodeQRCode("QR", 1, 2, 3, 2, BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_M, 0);
		label.drawBarcodeDataMatrix("DM", 1, 2, 2, true, 1);
		label.drawBarcodeAztec("AZ", 1, 2, 4, 0, 23, 0, 1, "ID", 0);
		label.drawBarcodeCode49("C49", 1, 2, 2, 4, 30, 1, 0, 0);
		label.drawBarcodeCodaBlock("CB", 1, 2, 2, 4, 30, 0, 10, 'A', 5, 0);
		label.drawBarcodeMicroPDF("MP", 1, 2, 2, 10, 0, 0);
		label.drawBarcodeIMB("0123", 1, 2, 1, 0);
		label.drawBarcodeMSI("123", 1, 2, 2, 4, 30, 1, 1, 1, 0);
		label.drawBarcodePlessey("123", 1, 2, 2, 4, 30, 1, 2, 0);
		label.drawBarcodeTLC39("123", 1, 2, 2, 4, 30, 10, 3, 0);
		label.drawBarcodeRSS("123", 1, 2, 0, 2, 1, 30, 22, 0);
		label.drawBlock(10, 10, 200, 100, 'B', 3);
		label.drawBlock(10, 10, 200, 100, 'O', 3);
		label.drawBlock(10, 10, 200, 100, 'X', 3); // unknown type: nothing
		label.drawCircle(50, 60, 2, 1);
		label.drawCircle(50, 60, 7, 1); // size out of range: nothing
		label.printBuffer(2);
		label.setTransactionControl(0);
		// 25 calls give 23 lines, since block type X and circle size 7 send nothing. Among the
		// rest, CodaBlock's 'A' is written as 65, the O block drops its trailing 3, and
		// printBuffer(2) gives P2,2.
		assertEquals("T10,20,3,2,3,C1,0,N,B,F,'Caf\u0082'|T10,20,3,1,1,E-2,1,R,N,,'-2'|V5,6,U,20,30,0,N,R,I,2,C,0,'Vector'|"
				+ "V5,6,U,20,30,E-2,B,N,N,0,,1,'RTL'|B110,100,1,2,4,50,0,1,0,'12345'|B110,100,0,2,4,50,3,0,'12345'|"
				+ "B21,2,M,2,'MAXI'|B21,2,P,10,5,2,0,0,1,3,10,0,'PDF'|B21,2,Q,2,M,3,0,'QR'|B21,2,D,2,R,1,'DM'|"
				+ "B21,2,A,4,0,23,0,1,ID,0,'AZ'|B21,2,F,2,4,30,1,0,0,'C49'|B21,2,C,2,4,30,0,10,65,5,0,'CB'|"
				+ "B21,2,B,2,10,0,0,'MP'|B31,2,I,0,1,'0123'|B31,2,M,2,4,30,1,1,0,1,'123'|B31,2,P,2,4,30,1,0,2,'123'|"
				+ "B31,2,T,2,4,30,10,3,0,'123'|B31,2,R,0,2,1,30,22,0,'123'|BD10,10,200,100,B,3|BD10,10,200,100,O|CD50,60,2,1|P2,2|",
				lines(hub, SLOT, 23));
		// the transaction ends with the printer id request
		assertArrayEquals(CommandPrinter.PRINTER_ID_MANUFACTURER, hub.next(SLOT, 2000));
		// The transaction setting reads back as the 0 set above.
		assertEquals(0, label.getTransactionControl());
		assertEquals(0, label.closeService(0));
	}

	@Test
	public void drawsImagesAsRunLengthCodedDots() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = open(0);
		// 20 x 10: a dot column, a block and white; its rows are 3 bytes
		Bitmap small = picture(20, 10, (x, y) -> x == 3 || x >= 8 && x < 16 && y >= 2 && y < 8);
		assertEquals(0, label.drawImage(small, 300, 40, 20));
		byte[] cmd = hub.next(SLOT, 2000);
		// The header is LCR and a 0 byte, then x 300 as 44 1 (44 + 256), y 40, 3 bytes a row and
		// 10 rows, each value two bytes with the low byte first.
		assertArrayEquals(new byte[] {'L', 'C', 'R', 0, 44, 1, 40, 0, 3, 0, 10, 0}, Arrays.copyOf(cmd, 12));
		assertDots(small, cmd);

		// 40 x 700 from a file: more than 255 equal bytes and more than 600 rows
		Bitmap tall = picture(40, 700, (x, y) -> y < 100 ? x < 20 : y >= 600 && (x + y) % 7 == 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the decoded file has exactly these dots.
		assertTrue(tall.compress(Bitmap.CompressFormat.PNG, 100, png));
		File file = File.createTempFile("label", ".png");
		Files.write(file.toPath(), png.toByteArray());
		assertEquals(0, label.drawImageFile(file.getPath(), 0, 0, 40));
		cmd = hub.next(SLOT, 2000);
		// 40 dots make 5 bytes a row; 700 rows are written low byte first, (byte) 700 then 2.
		assertArrayEquals(new byte[] {'L', 'C', 'R', 0, 0, 0, 0, 0, 5, 0, (byte) 700, 700 >> 8}, Arrays.copyOf(cmd, 12));
		assertDots(tall, cmd);
		file.delete();
		assertEquals(0, label.closeService(0));

		// 8-dot stripes over 1000 rows of a full-width label: each byte a run of one, coded in two
		byte[] stripes = new byte[104 * 1000];
		for (int i = 0; i < stripes.length; i += 2)
			stripes[i] = (byte) 0xFF;
		// Each row is 832 / 8 = 104 bytes. FF and 00 alternate, so no run is longer than one, and
		// each byte costs its value plus a count.
		assertEquals(2 * stripes.length, RunLengthEncoding.encodeforLabel(stripes, 832, 1000).length);
		// the same in three bands (600, 300, 100 rows), each with its 17-byte header and trailer
		assertEquals(2 * stripes.length + 3 * 17, RunLengthEncoding.encode(stripes, 832, 1000).length);
	}

	/**
	 * Says which dots of a generated picture are black.
	 */
	private interface Dots {
		boolean black(int x, int y);
	}

	private static Bitmap picture(int width, int height, Dots dots) {
		// Every pixel is set to opaque black or white, matching the Color.BLACK test in
		// assertDots.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				b.setPixel(x, y, dots.black(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	/** Decodes the rows after the 12-byte header (00 n, FF n: n such bytes) and checks each dot and the CR LF. */
	private static void assertDots(Bitmap picture, byte[] cmd) {
		// Rounds the width up to whole bytes: 20 dots give 3.
		int rowBytes = (picture.getWidth() + 7) / 8;
		byte[] rows = new byte[rowBytes * picture.getHeight()];
		int at = 12, n = 0;
		while (n < rows.length) {
			byte b = cmd[at++];
			// Only 00 and FF carry a count byte; any other byte stands for itself once. FF 05
			// fills five bytes with FF, and 3C fills one.
			int count = b == 0 || b == (byte) 0xFF ? cmd[at++] & 0xff : 1;
			// A run past the end makes fill throw, so overlong data fails here.
			Arrays.fill(rows, n, n + count, b);
			n += count;
		}
		assertEquals(n, rows.length);
		// After the rows, only CR LF may remain.
		assertEquals("\r\n", new String(cmd, at, cmd.length - at, StandardCharsets.ISO_8859_1));
		for (int y = 0; y < picture.getHeight(); y++)
			for (int x = 0; x < rowBytes * 8; x++)
				assertEquals("dot " + x + "," + y, x < picture.getWidth() && picture.getPixel(x, y) == Color.BLACK,
						(rows[y * rowBytes + x / 8] & 0x80 >> x % 8) != 0);
	}

	@Test
	public void reportsStatusModelAndFirmware() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = open(SLOT);
		assertEquals(Utility.toHexString(LabelPrinterDevice.MODEL.getBytes()), label.getModelName());
		assertEquals(Utility.toHexString(LabelPrinterDevice.FIRMWARE.getBytes()), label.getFirmwareVersion());
		// With nothing typed at the hub, the printer reports idle.
		assertEquals(BixolonConst.MPOS_LABEL_STATUS_IDLE, label.checkPrinterStatus());
		Object[][] states = {
				{"paper empty", "paper in", BixolonConst.MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY},
				{"cover open", "cover close", BixolonConst.MPOS_LABEL_STATUS_PRINTER_COVEROPEN},
				{"cutter jam", "cutter ok", BixolonConst.MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED},
				{"head hot", "head ok", BixolonConst.MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT},
				{"gap error", "gap ok", BixolonConst.MPOS_LABEL_STATUS_PRINTER_GAP_ERROR},
				{"ribbon end", "ribbon in", BixolonConst.MPOS_LABEL_STATUS_PRINTER_RIBBON_END},
				{"label building", "label idle", BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED},
				{"label printing", "label idle", BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL},
				{"label paused", "label idle", BixolonConst.MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED}};
		for (Object[] s : states) {
			// Typed lines set the device's state. Each state is set, checked and cleared before
			// the next.
			hub.typed(SLOT + " " + s[0]);
			// longValue picks assertEquals(String, long, long), with the state name as the
			// message.
			assertEquals(s[0].toString(), ((Integer) s[2]).longValue(), label.checkPrinterStatus());
			hub.typed(SLOT + " " + s[1]);
		}
		// of several faults the lowest bit tested wins; a fault hides the label state
		hub.typed(SLOT + " paper empty");
		hub.typed(SLOT + " ribbon end");
		hub.typed(SLOT + " label paused");
		// Ribbon end shows over paper empty; once it clears, paper empty shows.
		assertEquals(BixolonConst.MPOS_LABEL_STATUS_PRINTER_RIBBON_END, label.checkPrinterStatus());
		hub.typed(SLOT + " ribbon in");
		assertEquals(BixolonConst.MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY, label.checkPrinterStatus());
		hub.typed(SLOT + " paper in");
		hub.typed(SLOT + " label idle");
		assertEquals(0, label.closeService(0));

		// a reply handled after the last close is dropped
		label = open(SLOT);
		// The reply may arrive after the close below. Idling the looper after close runs whatever
		// is still queued, and the test needs only that nothing throws.
		label.getFirmwareVersion();
		assertEquals(0, label.closeService(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mistakesAreHarmless() throws Exception {
		StandInHub hub = hub();
		MPosControllerLabelPrinter label = new MPosControllerLabelPrinter();
		// Before any open, every call here returns 1006 and getModelName returns null.
		assertEquals(1006, label.drawTextDeviceFont("A", 0, 0, '3', 1, 1, 0, 0, false, false, 0));
		assertEquals(1006, label.drawImage(null, 0, 0, 8));
		assertEquals(1006, label.setWidth(100));
		assertEquals(1006, label.printBuffer(1));
		assertEquals(1006, label.checkPrinterStatus());
		assertEquals(1006, label.directIO(new byte[] {'@'}));
		assertNull(label.getModelName());

		label = open(0);
		label.setTextEncoding(BixolonConst.MPOS_CODEPAGE_CP437);
		// Empty text and data still return 0 but write nothing, since the first write read below
		// is P1,1.
		assertEquals(0, label.drawTextDeviceFont("", 0, 0, '3', 1, 1, 0, 0, false, false, 0));
		assertEquals(0, label.drawTextVectorFont("", 0, 0, 'U', 1, 1, 0, 0, false, false, false, false, 0));
		assertEquals(0, label.drawBarcodeQRCode("", 0, 0, 3, 2, BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_M, 0));
		label.printBuffer(1);
		assertEquals("P1,1|", lines(hub, SLOT, 1));
		assertEquals(0, label.closeService(0));
	}
}
