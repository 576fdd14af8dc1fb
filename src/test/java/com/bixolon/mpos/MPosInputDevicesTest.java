/*
 * Runs the MSR, NFC, RFID, Dallas key, HID, USB-serial and scale controllers over TCP, each
 * against a new StandInHub with two ids of each kind attached. runsItsJobs takes one controller
 * through open, a read, a directIO write, close, a reopen by id and a dropped link. It checks both
 * the listener events and what the hub saw: its peer count and, through device 0, each slot's read
 * mode. The other tests cover frames split or joined on the wire, slots that are absent or already
 * taken, interface 2, and calls made in the wrong state.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.utility.Command;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.ToLongFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.HubCommands;
import stubs.hub.StandInHub;

/** The input devices but the scanner (MPosControllerScannerTest) over TCP, on one hub with two of each attached. */
@RunWith(RobolectricTestRunner.class)
public class MPosInputDevicesTest {

	// HID, MSR, scanner, RFID, Dallas key, NFC, USB-serial, scale
	private static final int[] ATTACHED = {20, 21, 30, 31, 40, 41, 60, 61, 70, 71, 80, 81, 120, 121, 130, 131};

	private final Context context = RuntimeEnvironment.getApplication();
	private StandInHub hub;
	private HubCommands hubItself;

	/**
	 * Stands for openService(int, Context); no java.util.function type fits a method that takes an
	 * int and an object and returns long.
	 */
	interface OpenAt {
		long open(int devID, Context context);
	}

	@Before
	public void hub() throws Exception {
		// A new hub for each test, so peer counts and read modes start clean.
		hub = HubFixture.hub(ATTACHED);
		// Device 0 answers for the hub itself; its readMode(id) is 1 while a controller has that
		// slot open and 2 once the controller has closed it.
		hubItself = (HubCommands) hub.device(0);
	}

	/**
	 * One Events object takes both data and status, so a test reads both from the same object.
	 */
	private static HubFixture.Events listen(Consumer<DataListener> data, Consumer<StatusUpdateListener> status) {
		HubFixture.Events events = new HubFixture.Events();
		data.accept(events);
		status.accept(events);
		return events;
	}

	/**
	 * Opens the first free slot of the device's kind over TCP, reads, writes and closes (the link
	 * goes with the last device); then opens the next slot by its id and loses the link.
	 */
	private void runsItsJobs(MPosControllerDevices device, ToLongFunction<Context> open, OpenAt openAt,
			HubFixture.Events events, int first, boolean readMode) throws Exception {
		// Interface 1 is the TCP link to HubFixture.address().
		assertEquals(0, device.selectInterface(1, HubFixture.address()));
		assertEquals(0, open.applyAsLong(context));
		assertEquals(2001, events.nextStatus());
		assertTrue(device.isOpen());
		// Opening without an id takes the lower of the kind's two attached ids.
		assertEquals(first, device.getCurrentDeviceID());
		// Waits until the hub counts one peer and, for kinds that set a read mode, reports mode 1
		// for the slot.
		HubFixture.idleUntil(() -> hub.peers() == 1 && (!readMode || hubItself.readMode(first) == 1));

		byte[] read = ("read by " + first).getBytes();
		// Bytes the hub sends for this id reach the data listener unchanged.
		hub.send(first, read);
		assertArrayEquals(read, events.nextData());
		byte[] command = {0x1B, 'i', (byte) first};
		// The directIO bytes reach the hub unchanged, on the same id.
		assertEquals(0, device.directIO(command));
		assertArrayEquals(command, hub.next(first, 2000));

		assertEquals(0, device.closeService(0));
		assertFalse(device.isOpen());
		// Closing the only open device ends the link: no peers remain, and the slot reports mode
		// 2.
		HubFixture.idleUntil(() -> hub.peers() == 0 && (!readMode || hubItself.readMode(first) == 2));

		// Reopening by id takes the second slot, first + 1.
		assertEquals(0, openAt.open(first + 1, context));
		assertEquals(2001, events.nextStatus());
		assertEquals(first + 1, device.getCurrentDeviceID());
		HubFixture.idleUntil(() -> hub.peers() == 1);
		// Cutting the link reports 2000 and leaves the controller closed; closeService is still
		// called afterwards.
		hub.dropPeers();
		assertEquals(2000, events.nextStatus());
		assertFalse(device.isOpen());
		device.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0);
	}

	@Test
	public void msr() throws Exception {
		MPosControllerMSR c = new MPosControllerMSR();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 30, true);
	}

	@Test
	public void nfc() throws Exception {
		MPosControllerNFC c = new MPosControllerNFC();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 80, true);
	}

	@Test
	public void rfid() throws Exception {
		MPosControllerRFID c = new MPosControllerRFID();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 60, true);
	}

	@Test
	public void dallasKey() throws Exception {
		MPosControllerDallasKey c = new MPosControllerDallasKey();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 70, true);
	}

	@Test
	public void hid() throws Exception {
		MPosControllerHID c = new MPosControllerHID();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 20, true);
	}

	// USB-serial and scale set no read mode
	@Test
	public void usbSerial() throws Exception {
		MPosControllerTTYUSB c = new MPosControllerTTYUSB();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 120, false);
	}

	// ids of 128 and more
	@Test
	public void scale() throws Exception {
		MPosControllerScale c = new MPosControllerScale();
		runsItsJobs(c, c::openService, c::openService, listen(c::addDataListener, c::addStatusUpdateListener), 130, false);
	}

	@Test
	public void framesReachTheirDeviceOnceEachHoweverTheyAreRead() throws Exception {
		MPosControllerMSR msr = new MPosControllerMSR();
		MPosControllerScanner scanner = new MPosControllerScanner();
		HubFixture.Events msrEvents = listen(msr::addDataListener, msr::addStatusUpdateListener);
		HubFixture.Events scannerEvents = listen(scanner::addDataListener, scanner::addStatusUpdateListener);
		scanner.selectInterface(1, HubFixture.address());
		assertEquals(0, msr.openService(context));
		assertEquals(0, scanner.openService(context));
		assertEquals(2001, msrEvents.nextStatus());
		assertEquals(2001, scannerEvents.nextStatus());
		HubFixture.idleUntil(() -> hubItself.readMode(40) == 1);

		byte[] track = "%B4000^CARD?".getBytes(), code = "4006381333931".getBytes();
		// Two frames for different ids, used below both joined in one write and split across three
		// writes.
		byte[] a = frame(30, track), b = frame(40, code);
		hub.sendRaw(concat(a, b)); // two frames in one read
		assertArrayEquals(track, msrEvents.nextData());
		assertArrayEquals(code, scannerEvents.nextData());
		hub.sendRaw(Arrays.copyOfRange(b, 0, 4)); // split in the header,
		Thread.sleep(50);
		hub.sendRaw(Arrays.copyOfRange(b, 4, 9)); // in the payload,
		Thread.sleep(50);
		hub.sendRaw(concat(Arrays.copyOfRange(b, 9, b.length), a)); // and ended with the next frame
		// The scanner's frame is whole only after the third write, and the MSR frame joined to
		// that write is still parsed.
		assertArrayEquals(code, scannerEvents.nextData());
		assertArrayEquals(track, msrEvents.nextData());
		// No frame was delivered twice or to the wrong listener.
		msrEvents.noMore();
		scannerEvents.noMore();

		// the link stays while a device is open
		msr.closeService(0);
		HubFixture.idleUntil(() -> hubItself.readMode(30) == 2);
		// The scanner is still open, so one peer remains after the MSR closed.
		assertEquals(1, hub.peers());
		scanner.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0);
	}

	/** Open, close, then open a slot not attached: 1006, not the slot it had (the scanner holds the link meanwhile). */
	@Test
	public void aReopenOfAnAbsentSlotFails() throws Exception {
		MPosControllerScanner scanner = new MPosControllerScanner();
		assertEquals(0, scanner.selectInterface(1, HubFixture.address()));
		assertEquals(0, scanner.openService(context));
		MPosControllerHID hid = new MPosControllerHID();
		MPosControllerMSR msr = new MPosControllerMSR();
		MPosControllerRFID rfid = new MPosControllerRFID();
		MPosControllerDallasKey key = new MPosControllerDallasKey();
		MPosControllerTTYUSB usb = new MPosControllerTTYUSB();
		MPosControllerScale scale = new MPosControllerScale();
		reopenFails(hid, hid::openService, hid::openService, 25);
		reopenFails(msr, msr::openService, msr::openService, 35);
		reopenFails(rfid, rfid::openService, rfid::openService, 65);
		reopenFails(key, key::openService, key::openService, 75);
		reopenFails(usb, usb::openService, usb::openService, 125);
		reopenFails(scale, scale::openService, scale::openService, 135);
		scanner.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0);
	}

	private void reopenFails(MPosControllerDevices device, ToLongFunction<Context> open, OpenAt openAt, int absent) throws Exception {
		// Opens the first free slot of the kind, without an id.
		assertEquals(0, open.applyAsLong(context));
		HubFixture.idleUntil(device::isOpen);
		device.closeService(0);
		// The closed controller, asked for an absent id, answers 1006 rather than taking its
		// former slot.
		assertEquals(1006, openAt.open(absent, context));
	}

	@Test
	public void aReopenWithEverySlotTakenLeavesTheOwnersTheirSlots() throws Exception {
		MPosControllerMSR closed = new MPosControllerMSR(), first = new MPosControllerMSR(), second = new MPosControllerMSR();
		HubFixture.Events events = listen(first::addDataListener, first::addStatusUpdateListener);
		assertEquals(0, closed.selectInterface(1, HubFixture.address()));
		// This controller opens and closes first, so it has held a slot before both slots are
		// taken.
		assertEquals(0, closed.openService(context));
		HubFixture.idleUntil(closed::isOpen);
		closed.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0);
		assertEquals(0, first.openService(context));
		assertEquals(0, second.openService(context));
		assertEquals(2001, events.nextStatus());
		HubFixture.idleUntil(() -> hubItself.readMode(30) == 1);
		assertEquals(1006, closed.openService(context)); // 30 and 31 taken

		byte[] track = "%B4000^CARD?".getBytes();
		hub.send(30, track);
		// The failed open left slot 30 with first, whose listener still gets that slot's data.
		assertArrayEquals(track, events.nextData());
		first.closeService(0);
		second.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0);
	}

	@Test
	public void ethernetWritesAndDisconnects() throws Exception {
		MPosControllerRFID rfid = new MPosControllerRFID();
		HubFixture.Events events = listen(rfid::addDataListener, rfid::addStatusUpdateListener);
		// Interface 2 against the same address; the write and close are checked as over interface
		// 1.
		assertEquals(0, rfid.selectInterface(2, HubFixture.address()));
		assertEquals(0, rfid.openService(context));
		assertEquals(2001, events.nextStatus());
		HubFixture.idleUntil(() -> hubItself.readMode(60) == 1);
		byte[] command = {0x1B, 'e'};
		rfid.directIO(command);
		assertArrayEquals(command, hub.next(60, 2000));
		rfid.closeService(0);
		HubFixture.idleUntil(() -> hub.peers() == 0 && hubItself.readMode(60) == 2);
	}

	@Test
	public void harmlessMistakesAreReported() throws Exception {
		MPosControllerNFC nfc = new MPosControllerNFC();
		// After initInterface, both forms of openService return 1001.
		nfc.initInterface();
		assertEquals(1001, nfc.openService(context));
		assertEquals(1001, nfc.openService(80, context));
		nfc.closeService(0);

		MPosControllerScale scale = new MPosControllerScale();
		scale.selectInterface(1, HubFixture.address());
		assertEquals(1006, scale.openService(135, context)); // not attached
		assertFalse(scale.isOpen());
		// The failed open leaves no peer connected.
		HubFixture.idleUntil(() -> hub.peers() == 0);
	}

	/**
	 * Builds a hub frame from Command.HEADER, the id byte, the payload length in two bytes (high
	 * byte first) and the payload; a 13-byte payload gives the length bytes 0x00 0x0D.
	 */
	private static byte[] frame(int id, byte[] payload) {
		return concat(Command.HEADER, new byte[] {(byte) id, (byte) (payload.length >> 8), (byte) payload.length}, payload);
	}

	/**
	 * Joins the arrays, in argument order, into one new array.
	 */
	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
