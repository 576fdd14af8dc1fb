package com.bixolon.mpos;

import static com.bixolon.mpos.MPosControllerPrinterTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.utility.CommandPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.PrinterDevice;
import stubs.hub.StandInHub;

/** The receipt printer over TCP in command mode 1: raw bytes both ways, no device search. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerPrinterBypassTest {

	@Test
	public void opensPrintsAnswersAndClosesWithRawBytes() throws Exception {
		StandInHub hub = HubFixture.hub(10);
		hub.register(10, 19, new PrinterDevice("SPP-R200III", "V02.01"));
		Context context = RuntimeEnvironment.getApplication();
		MPosControllerPrinter printer = new MPosControllerPrinter();
		HubFixture.Events events = new HubFixture.Events();
		printer.addStatusUpdateListener(events);

		// Chosen first, so the open that follows already sends its model query on the RAW channel
		// checked below.
		assertEquals(0, printer.selectCommandMode(1));
		assertEquals(0, printer.selectInterface(1, HubFixture.address()));
		assertEquals(0, printer.openService(context));
		assertEquals(2001, events.nextStatus());
		assertTrue(printer.isOpen());
		assertArrayEquals(CommandPrinter.PRINTER_ID_PRINTER_MODEL, hub.next(StandInHub.RAW, 2000));
		assertEquals("SPP-R200III", MPosControllerDevices.getServiceManager().getModelName());

		printer.setCharacterset(BixolonConst.MPOS_CODEPAGE_WPC1252);
		printer.setTextEncoding(BixolonConst.MPOS_CODEPAGE_WPC1252);
		assertEquals(0, printer.printText("5 \u20ac\n", null));
		// Code page 1252 puts the euro sign at 0x80, so "5 €\n" arrives as the table-select
		// command, then '5', ' ', 0x80 and '\n'.
		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1252_LATIN1, "5 ", 0x80, "\n"), hub.next(StandInHub.RAW, 2000));

		hub.typed("10 cover open");
		assertEquals(1, printer.checkPrinterStatus());
		hub.typed("10 cover close");
		assertEquals(0, printer.checkPrinterStatus());
		hub.typed("10 battery low");
		assertEquals(64, printer.checkBattStatus());
		hub.typed("10 battery full");
		byte[] version = new byte[8];
		assertEquals(0, printer.getFirmwareVersion(version));
		// The 8-byte buffer is filled exactly: '_' plus the six characters of "V02.01" make 7
		// bytes, and a 0 ends it.
		assertArrayEquals(bytes("_V02.01", 0), version);

		assertEquals(0, printer.closeService(0));
		assertFalse(printer.isOpen());

		// by id, to a printer of the shorter name
		hub.register(10, 19, new PrinterDevice("SPP-R200II", "V02.01"));
		// Slot 10 now holds the R200II, and getModelName reports it, so the model is read again on
		// this open and not kept from the first one.
		assertEquals(0, printer.openService(10, context));
		assertEquals(2001, events.nextStatus());
		assertTrue(printer.isOpen());
		assertEquals("SPP-R200II", MPosControllerDevices.getServiceManager().getModelName());
		assertEquals(0, printer.closeService(0));
		assertFalse(printer.isOpen());
	}
}
