/*
 * Exercises MPosIcKSNET behind a PrinterDevice at id 10 of a StandInHub. @Before opens the printer
 * and then the reader, so every test starts with an open reader and an empty receive queue. Each
 * command is checked through its result buffer, the size it reports and the frame the hub
 * received. The notification test reads statuses from the listener that was registered before
 * opening.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.IcReaderKsnet;
import stubs.hub.PrinterDevice;
import stubs.hub.StandInHub;

/** The KSNET reader behind the receipt printer, run as an app runs it against the stand-in hub. */
@RunWith(RobolectricTestRunner.class)
public class MPosIcKSNETTest {

	private static final String INFO = "IC READER KSNET 1.00";
	private static final IcReaderKsnet KSNET = new IcReaderKsnet(INFO);
	/**
	 * The twelve-digit time and nine-digit amount shared by the transaction tests.
	 */
	private static final byte[] TIME = "240131120000".getBytes(), AMOUNT = "000012000".getBytes();
	private static PrinterDevice stand;
	private static StandInHub hub;

	private final Context context = RuntimeEnvironment.getApplication();
	private MPosControllerPrinter printer;
	private MPosIcKSNET reader;
	private HubFixture.Events events;

	@BeforeClass
	public static void hub() throws Exception {
		hub = HubFixture.hub(10);
		stand = new PrinterDevice("SRP-350III", "V01.00");
		hub.register(10, 19, stand);
	}

	@Before
	public void open() throws Exception {
		// Reset before each test because some tests install a lambda handler.
		stand.behind(KSNET);
		// Undoes the "10 off" typed in eachJobReportsItsOwnExchange.
		hub.typed("10 on");
		printer = new MPosControllerPrinter();
		printer.selectInterface(1, HubFixture.address());
		assertEquals(0, printer.openService(context));
		HubFixture.idleUntil(printer::isOpen);
		reader = new MPosIcKSNET();
		events = new HubFixture.Events();
		reader.addStatusUpdateListener(events);
		reader.selectInterface(1, HubFixture.address());
		assertEquals(0, reader.openService(context));
		assertEquals(2001, events.nextStatus());
		// Clears the frames sent while opening, so hub.next returns the test's own frames.
		hub.clearReceived();
	}

	@After
	public void close() {
		// @Before assigns reader in every test, so no null check is needed here.
		reader.closeService(0);
		printer.closeService(0);
	}

	@Test
	public void opensAndCloses() throws Exception {
		assertTrue(reader.isOpen());
		assertEquals(10, reader.getDeviceId());
		assertEquals(0, reader.closeService(0));
		assertFalse(reader.isOpen());
		// After close the reader answers 1006, and the printer stays open.
		assertEquals(1006, reader.cancelTransaction(new byte[8]));
		assertTrue(printer.isOpen());
	}

	@Test
	public void getDeviceInformation() throws Exception {
		byte[] r = new byte[22];
		assertEquals(0, reader.getDeviceInformation("DI".getBytes(), r));
		// The 2-byte request is echoed ahead of the 20-byte INFO, filling 22 bytes.
		assertEquals("DI" + INFO, new String(r));
	}

	@Test
	public void checkIntegrity() throws Exception {
		byte[] r = new byte[19];
		assertEquals(0, reader.checkIntegrity("0123456789ABCDEF".getBytes(), r));
		assertEquals("00S0123456789ABCDEF", new String(r));
		// One call sends two frames, with 'K' and then 'S' at byte 25.
		assertEquals('K', hub.next(10, 2000)[25]);
		assertEquals('S', hub.next(10, 2000)[25]);
		// a failed first check is kept
		stand.behind((h, id, p) -> h.send(id, IcReaderKsnet.frame(0xD4, ((p[25] == 'K' ? "01K" : "00S") + "0123456789ABCDEF").getBytes())));
		assertEquals(0, reader.checkIntegrity("0123456789ABCDEF".getBytes(), r));
		// The result is the reply to the 'K' frame, not the later one.
		assertEquals("01K0123456789ABCDEF", new String(r));
	}

	@Test
	public void creditTransaction() throws Exception {
		byte[] r = new byte[30];
		int[] size = new int[1];
		assertEquals(0, reader.creditTransaction(TIME, AMOUNT, 30, r, size));
		// 24 = 2 + 12 + 9 + 1.
		assertEquals(24, size[0]);
		assertEquals("00" + "240131120000" + "000012000" + "N", new String(r, 0, 24));
		// Bytes 9 to 31 of the request hold the time, the amount and the timeout written as two
		// digits.
		assertEquals("240131120000" + "000012000" + "30", new String(hub.next(10, 2000), 9, 23));
	}

	@Test
	public void secondGenerate() throws Exception {
		byte[] r = new byte[23];
		assertEquals(0, reader.secondGenerate(TIME, AMOUNT, "00".getBytes(), "123".getBytes(), new byte[] {(byte) 0x91, 2, 0, 0}, r));
		// 23 bytes: "TC", then the time and amount passed in.
		assertEquals("TC" + "240131120000" + "000012000", new String(r));
	}

	@Test
	public void fallbackTransaction() throws Exception {
		byte[] r = new byte[18];
		int[] size = new int[1];
		assertEquals(0, reader.fallbackTransaction(TIME, 0x0102, 30, r, size));
		assertEquals(18, size[0]);
		// 0x0102 is written as the four hex digits "0102", giving 2 + 12 + 4 = 18 bytes.
		assertEquals("00" + "240131120000" + "0102", new String(r));
	}

	@Test
	public void cancelTransaction() throws Exception {
		// A null size array is accepted.
		assertEquals(0, reader.creditTransaction(TIME, AMOUNT, 30, new byte[30], null));
		byte[] r = new byte[3];
		assertEquals(0, reader.cancelTransaction(r));
		assertArrayEquals(new byte[] {'0', '0', (byte) 0xC2}, r);
	}

	@Test
	public void cardInsertedAndRemovedReachTheListener() throws Exception {
		hub.send(10, IcReaderKsnet.frame(0xD6, "XYZ".getBytes())); // a notification of neither kind
		hub.typed("10 ins");
		// Had the D6 frame raised a status, nextStatus would return it here instead of 1003.
		assertEquals(1003, events.nextStatus());
		hub.typed("10 del");
		assertEquals(1002, events.nextStatus());
	}

	@Test
	public void eachJobReportsItsOwnExchange() throws Exception {
		// A second openService on an open reader returns 1 and leaves the reader usable.
		assertEquals(1, reader.openService(context));
		assertEquals(0, reader.getDeviceInformation("DI".getBytes(), new byte[22]));
		hub.typed("10 off");
		// With device 10 off, the call times out with 1017.
		assertEquals(1017, reader.getDeviceInformation("DI".getBytes(), new byte[22]));
		// a reply to command C2 while C0 waits
		stand.behind((h, id, p) -> h.send(id, IcReaderKsnet.frame(0xD2, "00".getBytes())));
		assertEquals(1017, reader.cancelTransaction(new byte[8]));
	}

	@Test
	public void lrcOnKnownFrames() throws Exception {
		byte[] known = {0x1F, 0x54, 0x00, 0x09, 0x00, 0x02, 0x00, 0x05, (byte) 0xC0, 'D', 'I', '1', 0x03, (byte) 0xFA};
		assertEquals(0, reader.getDeviceInformation("DI".getBytes(), new byte[22]));
		assertArrayEquals(known, hub.next(10, 2000));
		// getLRC over all 14 bytes returns the frame's final byte.
		assertEquals((byte) 0xFA, reader.getLRC(known, 14));
	}
}
