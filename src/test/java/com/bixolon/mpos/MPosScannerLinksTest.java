/*
 * Opens MPosControllerScanner over Bluetooth and over USB, with Robolectric shadows that connect
 * the link's streams to a StandInHub holding ids 10 and 40. Both tests share opensReadsAndCloses,
 * which checks three things: opening sets read mode 1 on slot 40, a frame sent for 40 reaches the
 * data listener, and closing sets mode 2 and leaves no peer. The hub sits in a static field
 * because the static shadow classes read it.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import stubs.hub.HubCommands;
import stubs.hub.StandInHub;

/** The scanner over Bluetooth and USB: the stand-in hub is served on the link's streams. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MPosScannerLinksTest.HubSocket.class, MPosScannerLinksTest.HubConnection.class})
public class MPosScannerLinksTest {

	private static StandInHub hub;

	private final Context context = RuntimeEnvironment.getApplication();

	/** An RFCOMM socket whose far end is the stand-in hub, which sees the link end when it closes. */
	@Implements(BluetoothSocket.class)
	public static class HubSocket extends ShadowBluetoothSocket {
		@Override
		@Implementation
		protected void connect() throws IOException {
			super.connect();
			// The hub reads what the app writes to the socket and writes its replies into the
			// socket's input.
			hub.serve(getOutputStreamSink(), getInputStreamFeeder());
		}

		@Override
		@Implementation
		protected void close() throws IOException {
			super.close();
			getOutputStream().close();
		}
	}

	/**
	 * A USB connection whose device is the stand-in hub; as a bulk transfer is done once the device
	 * has it, the hub takes what was sent before the interface is released.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class HubConnection extends ShadowUsbDeviceConnection {
		/**
		 * Stream of the bytes the app sent by bulk transfer; the hub reads it, and
		 * releaseInterface waits on it.
		 */
		private InputStream sent;

		@Override
		@Implementation
		protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
			boolean claimed = super.claimInterface(usbInterface, force);
			// The hub reads the outgoing data, and each write it makes becomes incoming data for
			// the app's next bulk read.
			sent = getOutgoingDataStream();
			hub.serve(sent, new OutputStream() {
				@Override
				public void write(int b) {
					writeIncomingData(new byte[] {(byte) b});
				}

				@Override
				public void write(byte[] b, int off, int len) {
					// Copies just the given range, since writeIncomingData takes a whole array.
					writeIncomingData(Arrays.copyOfRange(b, off, off + len));
				}
			});
			return claimed;
		}

		@Override
		@Implementation
		protected boolean releaseInterface(UsbInterface usbInterface) {
			try {
				// Waits at most 200 × 10 ms = 2 s for the hub to drain what was sent, so a final
				// command still reaches it before the interface is released.
				for (int i = 0; i < 200 && sent.available() > 0; i++) {
					Thread.sleep(10);
				}
			} catch (IOException | InterruptedException e) {
				// released anyway
			}
			return super.releaseInterface(usbInterface);
		}
	}

	@Before
	public void hub() throws IOException {
		hub = HubFixture.hub(10, 40);
	}

	@Test
	public void scannerOverBluetooth() throws Exception {
		// The adapter is enabled, and a device bonded under the name the scanner selects by.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:19:01:23:45:67");
		shadowOf(device).setName("Hub");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		MPosControllerScanner scanner = new MPosControllerScanner();
		// Interface 4, selected by the bonded device's name.
		assertEquals(0, scanner.selectInterface(4, "Hub"));
		opensReadsAndCloses(scanner);
	}

	@Test
	public void scannerOverUsb() throws Exception {
		// the IN endpoint's packets are one byte: every read is a byte, so every frame comes split
		UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
		UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "hub", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration configuration = new UsbConfiguration(1, "hub", 0, 0);
		configuration.setInterfaces(new Parcelable[] {usbInterface});
		// A single configuration with one vendor-specific interface that holds the two bulk
		// endpoints.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "stand-in", "hub", "1.0",
				new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// true grants permission for the device, so opening it needs no permission request.
		shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

		MPosControllerScanner scanner = new MPosControllerScanner();
		// Interface 16, with no device name given.
		assertEquals(0, scanner.selectInterface(16, ""));
		opensReadsAndCloses(scanner);
	}

	private void opensReadsAndCloses(MPosControllerScanner scanner) throws Exception {
		HubCommands hubItself = (HubCommands) hub.device(0);
		HubFixture.Events events = new HubFixture.Events();
		scanner.addStatusUpdateListener(events);
		scanner.addDataListener(events);
		assertEquals(0, scanner.openService(context));
		assertEquals(2001, events.nextStatus());
		assertTrue(scanner.isOpen());
		// Read mode 1 on slot 40 shows that the open reached the hub over this link.
		HubFixture.idleUntil(() -> hubItself.readMode(40) == 1);

		hub.send(40, "4006381333931".getBytes());
		assertArrayEquals("4006381333931".getBytes(), events.nextData());

		assertEquals(0, scanner.closeService(0));
		// Mode 2 and no peers: the close went through the link before the link ended.
		HubFixture.idleUntil(() -> hubItself.readMode(40) == 2 && hub.peers() == 0);
	}
}
