/*
 * Tests MPosControllerConfig and MPosControllerLookup against a StandInHub over TCP. It covers
 * device search, custom USB ids per device type, the hub's USB id table, PnP switching, and
 * firmware downloads for the hub itself and for a printer. Each test builds the hub through hub(),
 * which sets the USB ids through the hub's own command handler, then opens a scanner or a printer
 * before calling the config methods. Downloads are checked on the hub side through
 * commands.downloads; refused files are checked through return codes and the absence of any image.
 */
package com.bixolon.mpos.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.mpos.HubFixture;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.MPosControllerScanner;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.config.util.MPosControllerLookup;
import com.bixolon.mpos.utility.Command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.HubCommands;
import stubs.hub.HubFirmware;
import stubs.hub.PrinterDevice;
import stubs.hub.StandInHub;

/** The hub's own configuration (device search, custom devices, USB ids, PnP, firmware) over TCP. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerConfigTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StandInHub hub;
	private HubCommands commands;

	/** The hub with the printer (10) and the scanner (40) attached, USB ids 1504:0006 and 05E0:1200. */
	private void hub() throws Exception {
		hub = HubFixture.hub(10, 40);
		// Adds the SRP printer only when device 10 is not already a PrinterDevice.
		if (!(hub.device(10) instanceof PrinterDevice)) {
			hub.register(10, 19, new PrinterDevice("SRP-350III", "V01.00.01"));
		}
		// Sets the USB ids of devices 10 and 40 as hex vid:pid pairs.
		commands = ((HubCommands) hub.device(0)).configure(null, "10=1504:0006,40=05E0:1200");
	}

	private MPosControllerScanner openScanner() throws Exception {
		hub();
		MPosControllerScanner scanner = new MPosControllerScanner();
		HubFixture.Events events = new HubFixture.Events();
		// Registered before open, to catch the 2001 status.
		scanner.addStatusUpdateListener(events);
		assertEquals(0, scanner.selectInterface(1, HubFixture.address()));
		assertEquals(0, scanner.openService(context));
		assertEquals(2001, events.nextStatus());
		return scanner;
	}

	private MPosControllerPrinter openPrinter(HubFixture.Events events) throws Exception {
		MPosControllerPrinter printer = new MPosControllerPrinter();
		printer.addStatusUpdateListener(events);
		assertEquals(0, printer.selectInterface(1, HubFixture.address()));
		assertEquals(0, printer.openService(context));
		assertEquals(2001, events.nextStatus());
		return printer;
	}

	private static File file(byte[] content) throws Exception {
		// The temp file is removed when the JVM exits.
		File f = File.createTempFile("firmware", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), content);
		return f;
	}

	@Test
	public void searchesAndChangesCustomDevices() throws Exception {
		MPosControllerScanner scanner = openScanner();
		// Returns both attached ids.
		assertArrayEquals(new int[] {10, 40}, MPosControllerConfig.searchDevices());

		// VID and PID go as hex, come back as their decimal values, one table per device type
		assertEquals(0, MPosControllerConfig.addCustomDevice(40, "04B8", "0202"));
		assertEquals(0, MPosControllerConfig.addCustomDevice(40, "0001", "FFFF"));
		// 0x04B8 is 1208 and 0x0202 is 514, padded to "0514"; FFFF comes back as 65535.
		assertArrayEquals(new String[] {"1208&0514", "0001&65535"}, MPosControllerConfig.getCustomDevices(40));
		// Type 30 has its own table, empty here.
		assertArrayEquals(new String[0], MPosControllerConfig.getCustomDevices(30));
		assertEquals(0, MPosControllerConfig.delCustomDevice(40, "04B8", "0202"));
		assertArrayEquals(new String[] {"0001&65535"}, MPosControllerConfig.getCustomDevices(40));
		// reInitCustomDeviceType empties the table of type 40.
		assertEquals(0, MPosControllerConfig.reInitCustomDeviceType());
		assertArrayEquals(new String[0], MPosControllerConfig.getCustomDevices(40));

		// an id that isn't 4 characters is refused and nothing is sent
		hub.clearReceived();
		assertEquals(1004, MPosControllerConfig.addCustomDevice(40, "4B8", "0202"));
		// A five-character PID is refused too.
		assertEquals(1004, MPosControllerConfig.delCustomDevice(40, "04B8", "20202"));
		assertNull(hub.next(0, 300));
		scanner.closeService(0);
	}

	@Test
	public void listsUsbIdsAndSwitchesPlugAndPlay() throws Exception {
		MPosControllerScanner scanner = openScanner();
		// The hub's ids come back as decimal values padded to four digits: 0x1504 is 5380, PID 6
		// is "0006", 0x05E0 is 1504 and 0x1200 is 4608.
		assertArrayEquals(new String[] {"5380&0006", "1504&4608"}, MPosControllerConfig.getUSBDevices());
		assertEquals("1504&4608", MPosControllerConfig.getUSBDevice(40));
		// A device with no id reports 0000&0000.
		assertEquals("0000&0000", MPosControllerConfig.getUSBDevice(30));

		MPosControllerLookup lookup = new MPosControllerLookup();
		assertEquals(0, lookup.pnpEnable());
		// The PnP commands show up on hub id 0xFF, exactly as Command defines them.
		assertArrayEquals(Command.PNP_ENABLE, hub.next(0xFF, 2000));
		assertTrue(commands.pnpEnabled());
		assertEquals(0, lookup.pnpDisable());
		assertArrayEquals(Command.PNP_DISABLE, hub.next(0xFF, 2000));
		assertFalse(commands.pnpEnabled());
		Thread.sleep(200); // a reply, had the hub sent one, would be waiting now
		assertEquals("1504&4608", MPosControllerConfig.getUSBDevice(40));
		scanner.closeService(0);
	}

	@Test
	public void downloadsHubFirmware() throws Exception {
		MPosControllerScanner scanner = openScanner();
		// The config instance held by the service manager; its listener gets the status when a
		// download ends.
		MPosControllerConfig config = MPosControllerDevices.getServiceManager().getMPosControllerConfig();
		HubFixture.Events events = new HubFixture.Events();
		config.addStatusUpdateListener(events);

		// a BFS file: magic, version, checksum (1 + 2 + ... + 64), program area size, FLS info, signature, program
		ByteArrayOutputStream bfs = new ByteArrayOutputStream();
		bfs.write(Command.HEADER_FW_BFS);
		// Version 1, the checksum 2080 (64 × 65 / 2) as 0x08 0x20, and the program size 64 in four
		// bytes.
		bfs.write(new byte[] {1, 0x08, 0x20, 0, 0, 0, 64});
		// 32 zero bytes and then 256 more, the FLS info and signature named above.
		bfs.write(new byte[32 + 256]);
		for (int i = 1; i <= 64; i++) {
			bfs.write(i);
		}
		// with no printer model known the hub's version decides nothing: a BFS file goes
		assertNull(MPosControllerDevices.getServiceManager().getModelName());
		assertEquals(0, config.downloadFirmware(file(bfs.toByteArray()).getPath(), true, 0));
		// The hub received the whole file as a BFS image and marked it ok.
		HubFirmware.Image image = commands.downloads.next(2000);
		assertEquals("BFS", image.kind);
		assertTrue(image.ok);
		assertArrayEquals(bfs.toByteArray(), image.bytes);
		// 2000 reaches the config listener once the download finishes.
		assertEquals(2000, events.nextStatus());

		// A missing file gives 1008.
		assertEquals(1008, config.downloadFirmware(new File(context.getCacheDir(), "none.bin").getPath(), true, 0));
		// an FLS file (one 4-byte image) suits only a BGT hub; a BFS file cut short of its header
		byte[] fls = "MPFLS\0\0\0\4\0\0\0\0\0\0\1abcd".getBytes(StandardCharsets.ISO_8859_1);
		// This hub refuses the FLS file with 1026.
		assertEquals(1026, config.downloadFirmware(file(fls).getPath(), true, 0));
		assertEquals(1008, config.downloadFirmware(file("MPBFS\1".getBytes(StandardCharsets.ISO_8859_1)).getPath(), true, 0));
		// a version with a marker shorter than "BRI" is read all the same
		commands.configure("V01.02 B2", null);
		// Version "V01.02 B2" still refuses the FLS file.
		assertEquals(1026, config.downloadFirmware(file(fls).getPath(), true, 0));
		// Back to the version the other tests use.
		commands.configure("V01.01 BRI", null);
		// None of the refused files reached the hub.
		assertNull(commands.downloads.next(300));
		scanner.closeService(0);
	}

	@Test
	public void downloadsPrinterFirmwareThroughTheBypass() throws Exception {
		hub();
		HubFixture.Events events = new HubFixture.Events();
		MPosControllerPrinter printer = openPrinter(events);
		MPosControllerConfig config = MPosControllerDevices.getServiceManager().getMPosControllerConfig();
		config.addStatusUpdateListener(events);

		byte[] image = "\b#mPOS printer image 0123456789".getBytes(StandardCharsets.ISO_8859_1);
		// Passing false with id 10 sends the file to printer 10 through the hub.
		assertEquals(0, config.downloadFirmware(file(image).getPath(), false, 10));
		HubFirmware.Image got = commands.downloads.next(2000);
		// The hub saw the file as an image for printer 10.
		assertEquals("printer 10", got.kind);
		assertTrue(got.ok);
		assertArrayEquals(image, got.bytes);
		assertEquals(2000, events.nextStatus());

		// without the printer's signature nothing is sent
		assertEquals(1026, config.downloadFirmware(file("#mPOS printer".getBytes()).getPath(), false, 10));
		assertNull(commands.downloads.next(300));
		printer.closeService(0);
	}
	@Test
	public void downloadsAnFlsImageToABgtHub() throws Exception {
		hub();
		hub.register(10, 19, new PrinterDevice("BGT-100P_Printer", "V01.00.01"));
		// The printer at 10 is now a BGT model, and the hub reports version V01.00.
		commands.configure("V01.00 ---", null);
		HubFixture.Events events = new HubFixture.Events();
		MPosControllerPrinter printer = openPrinter(events);
		MPosControllerConfig config = MPosControllerDevices.getServiceManager().getMPosControllerConfig();
		config.addStatusUpdateListener(events);

		// a hub before 1.01 takes FLS files: the file header, then each image (the SDK waits 60 s after each)
		byte[] fls = "MPFLS\0\0\0\4\0\0\0\0\0\0\1abcd".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0, config.downloadFirmware(file(fls).getPath(), true, 0));
		HubFirmware.Image image = commands.downloads.next(2000);
		// "FLS 1/1": the first image of one.
		assertEquals("FLS 1/1", image.kind);
		assertTrue(image.ok);
		assertEquals(2000, events.nextStatus());
		printer.closeService(0);
		// Restores the SRP printer and the V01.01 BRI version that the other tests use.
		hub.register(10, 19, new PrinterDevice("SRP-350III", "V01.00.01"));
		commands.configure("V01.01 BRI", null);
	}
}
