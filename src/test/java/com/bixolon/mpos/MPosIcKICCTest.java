/*
 * Drives MPosIcKICC through a PrinterDevice at id 10 on a StandInHub, the way an app would. The
 * printer is opened first, then the reader on top of it, and each command is checked both by its
 * result buffer and by the frame the hub received. The hub and printer are created once per class.
 * @Before resets the printer's handler to KICC and switches device 10 on, because several tests
 * replace the handler or turn the device off. Results are compared as byte-exact strings whose
 * widths are the sums of the fixed fields.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.IcReaderKicc;
import stubs.hub.PrinterDevice;
import stubs.hub.StandInHub;

/** The KICC reader behind the receipt printer, run as an app runs it against the stand-in hub. */
@RunWith(RobolectricTestRunner.class)
public class MPosIcKICCTest {

	private static final String INFO = "IC READER KICC 1.00";
	/**
	 * Handler that the printer forwards reader frames to; its INFO text is what
	 * getDeviceInformation returns and what checkIntegrity's checksum is computed over.
	 */
	private static final IcReaderKicc KICC = new IcReaderKicc(INFO);
	private static PrinterDevice stand;
	private static StandInHub hub;

	private final Context context = RuntimeEnvironment.getApplication();
	private MPosControllerPrinter printer;
	private MPosIcKICC reader;

	@BeforeClass
	public static void hub() throws Exception {
		// Static, so every test in the class shares this hub and the printer registered on it.
		hub = HubFixture.hub(10);
		stand = new PrinterDevice("SRP-350III", "V01.00");
		hub.register(10, 19, stand);
	}

	@Before
	public void openPrinter() throws Exception {
		// Restored before each test because some tests swap in a lambda handler that would
		// otherwise carry into the next test.
		stand.behind(KICC);
		// Undoes the "10 off" that the timeout test types.
		hub.typed("10 on");
		printer = new MPosControllerPrinter();
		printer.selectInterface(1, HubFixture.address());
		assertEquals(0, printer.openService(context));
		// The reader is opened only after the printer reports open.
		HubFixture.idleUntil(printer::isOpen);
	}

	@After
	public void close() throws Exception {
		// Null when a test failed before openReader assigned it; the reader is closed before the
		// printer it sits behind.
		if (reader != null)
			reader.closeService(0);
		printer.closeService(0);
	}

	private void openReader() throws Exception {
		reader = new MPosIcKICC();
		HubFixture.Events events = new HubFixture.Events();
		// Registered before openService so the 2001 status raised by opening is not missed.
		reader.addStatusUpdateListener(events);
		reader.selectInterface(1, HubFixture.address());
		assertEquals(0, reader.openService(context));
		assertEquals(2001, events.nextStatus());
		// Drops the frames sent while opening, so hub.next in a test returns the test's own frames
		// first.
		hub.clearReceived();
	}

	/**
	 * Every field is fixed, so the request text is 52 bytes (1+1+14+9+8+1+1+1+16); only the
	 * timeout and the result buffer vary.
	 */
	private long credit(byte[] result, int timeOut) {
		return reader.creditTransaction("1", "0", "20240131120000", "000012000", "12345678", "0", "1", "E",
				"0123456789ABCDEF", timeOut, result);
	}

	@Test
	public void opensAndCloses() throws Exception {
		// A reader that was never opened answers 1006, the same code checkIntegrity gives below
		// once the reader is closed.
		assertEquals(1006, new MPosIcKICC().getDeviceInformation(new byte[30]));
		openReader();
		assertTrue(reader.isOpen());
		assertEquals(10, reader.getDeviceId());
		assertEquals(0, reader.closeService(0));
		assertFalse(reader.isOpen());
		assertEquals(1006, reader.checkIntegrity(new byte[3]));
		// Closing the reader leaves the printer open.
		assertTrue(printer.isOpen());
	}

	@Test
	public void getDeviceInformation() throws Exception {
		openReader();
		byte[] r = new byte[30];
		assertEquals(0, reader.getDeviceInformation(r));
		// Arrays.copyOf pads INFO with zero bytes up to 30, so the bytes after INFO must stay
		// zero.
		assertArrayEquals(Arrays.copyOf(INFO.getBytes(), 30), r);
	}

	@Test
	public void checkIntegrity() throws Exception {
		openReader();
		byte[] r = new byte[3];
		assertEquals(0, reader.checkIntegrity(r));
		byte[] crc = reader.getCheckSum(INFO.getBytes(), INFO.length());
		// The result is '0' followed by the two bytes that getCheckSum computes over the INFO
		// text.
		assertArrayEquals(new byte[] {'0', crc[0], crc[1]}, r);
	}

	@Test
	public void creditTransaction() throws Exception {
		openReader();
		byte[] r = new byte[40];
		assertEquals(0, credit(r, 30));
		// 35 bytes: "00", "0", the 14-digit time, the 9-digit amount, the 8-digit field and "I".
		assertEquals("00" + "0" + "20240131120000" + "000012000" + "12345678" + "I", new String(r, 0, 35));
		// The fields go out unpadded, in call order, from byte 12 of the request frame.
		assertEquals("1" + "0" + "20240131120000" + "000012000" + "12345678" + "0" + "1" + "E" + "0123456789ABCDEF",
				new String(hub.next(10, 2000), 12, 52));
		// a fixed-width field shorter than its width
		assertEquals(1004, reader.creditTransaction("1", "0", "20240131120000", "12000", "12345678", "0", "1", "E",
				"0123456789ABCDEF", 30, r));
	}

	@Test
	public void secondGenerate() throws Exception {
		openReader();
		byte[] r = new byte[12];
		// The 10 input bytes come back after "TC", filling the 12-byte buffer.
		assertEquals(0, reader.secondGenerate("00ARPC1234".getBytes(), r));
		assertEquals("TC00ARPC1234", new String(r));
	}

	@Test
	public void fallbackTransaction() throws Exception {
		openReader();
		assertEquals(0, credit(new byte[40], 30));
		byte[] r = new byte[60];
		// Run on a worker thread because the call blocks until the hub reports a swipe.
		FutureTask<Long> wait = new FutureTask<>(() -> reader.fallbackTransaction(r));
		Thread t = new Thread(wait);
		t.start();
		// Polling for TIMED_WAITING makes the swipe arrive while the call is already waiting;
		// isDone ends the loop if the call returned early.
		while (t.getState() != Thread.State.TIMED_WAITING && !wait.isDone())
			Thread.sleep(5); // until it waits for the swipe
		hub.typed("10 swipe 9410123412341234");
		assertEquals(0L, (long) wait.get(10, TimeUnit.SECONDS));
		// 51 bytes: the credit reply's 34-byte prefix, then "F" and the 16 typed digits where the
		// credit reply had "I".
		assertEquals("00" + "0" + "20240131120000" + "000012000" + "12345678" + "F9410123412341234", new String(r, 0, 51));
	}

	@Test
	public void cancelTransaction() throws Exception {
		openReader();
		assertEquals(0, credit(new byte[40], 30));
		byte[] r = new byte[3];
		assertEquals(0, reader.cancelTransaction(r));
		// A transaction is started with credit first; the three result bytes are compared exactly.
		assertArrayEquals(new byte[] {'0', '0', 0x20}, r);
	}

	@Test
	public void nakGives1004AndTheRetryKeepsTheCounter() throws Exception {
		openReader();
		// The noise makes the next exchange fail, and the retry that follows reuses its counter.
		hub.typed("10 noise");
		assertEquals(1004, reader.getDeviceInformation(new byte[30]));
		assertEquals(0, reader.getDeviceInformation(new byte[30]));
		assertEquals(0, reader.getDeviceInformation(new byte[30]));
		// Byte 8 of each request is the counter: 1 for the failed call, 1 again for its retry,
		// then 2.
		assertEquals(1, hub.next(10, 2000)[8]);
		assertEquals(1, hub.next(10, 2000)[8]);
		assertEquals(2, hub.next(10, 2000)[8]);
	}

	@Test
	public void noAnswerOrAnotherCommandGives1017AfterTheTimeout() throws Exception {
		openReader();
		hub.typed("10 off");
		long start = System.currentTimeMillis();
		// A timeout of 0 still makes the call wait at least one second before it gives up.
		assertEquals(1017, credit(new byte[40], 0));
		assertTrue(System.currentTimeMillis() - start >= 1000);
		// a reply to command 40 while 20 waits
		stand.behind((h, id, p) -> h.send(id, IcReaderKicc.frame(p[8], 0x40, new byte[] {'0', '0'})));
		assertEquals(1017, credit(new byte[40], 0));
	}

	@Test
	public void replyOfAnotherLengthOrTooLongGives1017AtOnce() throws Exception {
		openReader();
		stand.behind((h, id, p) -> {
			byte[] f = IcReaderKicc.frame(p[8], p[11], new byte[] {'0', '1', '2'});
			// Byte 7 of an otherwise valid reply is altered, and the reader must reject the reply.
			f[7]++;
			h.send(id, f);
		});
		long start = System.currentTimeMillis();
		assertEquals(1017, reader.checkIntegrity(new byte[3]));
		// Four result bytes where the buffer holds three.
		stand.behind((h, id, p) -> h.send(id, IcReaderKicc.frame(p[8], p[11], new byte[] {'0', '1', '2', '3'})));
		assertEquals(1017, reader.checkIntegrity(new byte[3]));
		assertTrue(System.currentTimeMillis() - start < 10000); // two timeouts would take 10 s
	}

	@Test
	public void counterWrapsFromFFTo00To01() throws Exception {
		openReader();
		// Reached by reflection to start the counter at 255 without running 254 real exchanges.
		Field count = MPosIcKICC.class.getDeclaredField("mICCnt");
		count.setAccessible(true);
		count.setInt(reader, 255);
		for (int i = 0; i < 3; i++)
			assertEquals(0, reader.checkIntegrity(new byte[3]));
		// 0xFF is followed by 0x00 and then 0x01, so zero is not skipped on wrap.
		assertEquals((byte) 0xFF, hub.next(10, 2000)[8]);
		assertEquals(0x00, hub.next(10, 2000)[8]);
		assertEquals(0x01, hub.next(10, 2000)[8]);
	}

	@Test
	public void crcOnKnownFrames() throws Exception {
		openReader();
		assertEquals(0, reader.checkIntegrity(new byte[3]));
		// The first frame after open, checksum bytes included, is fixed byte for byte.
		assertArrayEquals(new byte[] {0x1F, 0x54, 0x00, 0x0A, 0x00, 0x02, 0x00, 0x06, 0x01, (byte) 0xFB, 0x11, 0x30, 0x03,
				(byte) 0x86, (byte) 0x8A}, hub.next(10, 2000));
		// getCheckSum over a 9-byte input yields exactly two bytes.
		assertArrayEquals(new byte[] {(byte) 0xFA, 0x29},
				reader.getCheckSum(new byte[] {0x00, 0x08, 0x07, (byte) 0xFB, 0x11, 0x18, '0', '0', 0x03}, 9));
	}
}
