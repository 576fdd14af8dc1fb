package com.bixolon.mpos.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bixolon.mpos.HubFixture;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.MPosControllerScanner;
import com.bixolon.mpos.config.util.MPosControllerLookup;
import com.bixolon.mpos.config.util.MPosNetwork;
import com.bixolon.mpos.config.util.NetworkSearchResponse;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.utility.MPosProcess;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.SearchResponder;
import stubs.hub.StandInHub;

/** Finding hubs: the network search against the stand-in hub on 127.0.0.1, and Bluetooth pairing. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerLookupTest {

	/**
	 * The one address every successful search here must return, because the responder listens on
	 * the loopback host; it is compared as a set, so order does not matter.
	 */
	private static final Set<CharSequence> HERE = Set.of("127.0.0.1");

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's default adapter, whose shadow the Bluetooth tests enable, disable and fill
	 * with bonded devices.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * The caller owns the returned responder and must close it; the network tests do this with
	 * try-with-resources.
	 */
	private SearchResponder responder() throws Exception {
		StandInHub hub = HubFixture.hub(10);
		// The port is the text after the first colon of HubFixture.address(), so an address of the
		// form host:port yields its port; a non-numeric port would throw NumberFormatException
		// here.
		return new SearchResponder(hub, SearchResponder.MAC, Integer.parseInt(HubFixture.address().split(":")[1])).start();
	}

	/**
	 * Gives each remote device a name through its shadow, because selectInterface looks up paired
	 * devices by that name.
	 */
	private BluetoothDevice device(String address, String name) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	@Test
	public void findsTheHubOnTheNetwork() throws Exception {
		// A negative first argument is refused with 1004, while (1, 1) is accepted with 0, and
		// that setting stays in force for the searches below.
		assertEquals(1004, MPosControllerLookup.initWithTimeout(-1, 1));
		assertEquals(0, MPosControllerLookup.initWithTimeout(1, 1));
		try (SearchResponder responder = responder()) {
			// A refresh while the responder is up finds exactly the loopback address, and the
			// Wi-Fi get then returns the same set.
			assertEquals(HERE, MPosControllerLookup.refreshWifiDevicesList());
			assertEquals(HERE, MPosControllerLookup.getWifiDevicesList());
			// the cached list rechecked by ping: one that fails or can't run drops the address
			assertTrue(HERE.containsAll(MPosNetwork.getNetworkPrinters(MPosNetwork.SEARCH_WIFI_IF_NO_DEVICE)));
			// The Ethernet refresh runs while the responder is still open, so it also finds the
			// hub and fills the Ethernet cache that is checked after closing.
			assertEquals(HERE, MPosControllerLookup.refreshEthernetDevicesList());
		}
		// the cached list is the last search's: the hub no longer answers
		assertEquals(HERE, MPosControllerLookup.getEthernetDevicesList());
		// With the responder closed, a new refresh finds nothing and overwrites the cache, so the
		// get that follows is empty as well.
		assertEquals(Set.of(), MPosControllerLookup.refreshEthernetDevicesList());
		assertEquals(Set.of(), MPosControllerLookup.getEthernetDevicesList());
	}

	@Test
	public void findNetworkPrintersHandsTheAddressesToItsHandler() throws Exception {
		AtomicReference<Object> found = new AtomicReference<>();
		// Stores the obj of MESSAGE_NETWORK_DEVICE_SET messages only; every other message is
		// ignored but still reported as handled by returning true.
		Handler handler = new Handler(Looper.getMainLooper(), m -> {
			if (m.what == MPosProcess.MESSAGE_NETWORK_DEVICE_SET) {
				found.set(m.obj);
			}
			return true;
		});
		try (SearchResponder responder = responder()) {
			new ConnectivityManager(context, handler).findNetworkPrinters(1000);
			// The result arrives as a handler message, so the test waits through
			// HubFixture.idleUntil until the handler has stored something; the responder must stay
			// open for that whole wait.
			HubFixture.idleUntil(() -> found.get() != null);
		}
		assertEquals(HERE, found.get());
	}

	@Test
	public void parsesTheSearchResponse() {
		byte[] reply = new byte[1024];
		// The fields are read in this order: a 4-byte tag, a 6-byte MAC, then IP, mask and gateway
		// at 4 bytes each, then a 2-byte port. After those come the baudrate, 2 version bytes (1,
		// 2 giving 0x0102, high byte first), dhcp, 2 inactivity bytes (0, 60 giving 60) and https.
		// The rest of the 1024-byte buffer stays zero.
		byte[] fields = {'I', 'M', 'I', 'N', 0x00, 0x19, 0x01, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, (byte) 192, (byte) 168, 0, 7,
				(byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 0, 1, (byte) 0x9C, 0x40, 5, 1, 2, 1, 0, 60, 1};
		System.arraycopy(fields, 0, reply, 0, fields.length);
		NetworkSearchResponse r = new NetworkSearchResponse("IMIN".getBytes(StandardCharsets.ISO_8859_1), reply);
		assertEquals("IMIN", r.getResponse());
		assertEquals("00:19:01:ab:cd:ef", r.getMacAddress());
		assertEquals("192.168.0.7", r.getIpAddress());
		assertEquals("255.255.255.0", r.getSubnetMask());
		assertEquals("192.168.0.1", r.getGateway());
		// The port bytes 0x9C, 0x40 make 40000, which is above 32767, so the short result is 40000
		// - 65536 = -25536, the same value as (short) 40000.
		assertEquals((short) 40000, r.getPort()); // unsigned 40000 comes back negative
		assertEquals(5, r.getBaudrate());
		assertEquals(0x0102, r.getVersion());
		assertEquals(1, r.getDhcp());
		assertEquals(60, r.getInactivityTime());
		assertEquals(1, r.getHttps());
	}

	@Test
	public void listsThePairedDevices() {
		// Two paired devices with distinct names and addresses; both list calls must return
		// exactly this set.
		Set<BluetoothDevice> paired = Set.of(device("00:19:01:00:00:01", "hub A"), device("74:F0:7D:00:00:02", "hub B"));
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(paired);
		assertEquals(paired, MPosControllerLookup.getBluetoothDevicesList());
		assertEquals(paired, MPosControllerLookup.refreshBluetoothDevicesList());

		// a paired name picks its address; an unknown name, or a port that is no number, is refused
		MPosControllerScanner scanner = new MPosControllerScanner();
		// Interface 4 with the paired name "hub B" returns 0 and writes that device's address,
		// 74:F0:7D:00:00:02, into the static MPosControllerDevices.mAddress.
		assertEquals(0, scanner.selectInterface(4, "hub B"));
		assertEquals("74:F0:7D:00:00:02", MPosControllerDevices.mAddress);
		assertEquals(1004, scanner.selectInterface(4, "hub C"));
		assertEquals(1004, scanner.selectInterface(1, "127.0.0.1:hub"));
		assertEquals(1004, scanner.selectInterface(2, "127.0.0.1:hub"));

		// Bluetooth off: the list is empty, the refresh throws
		shadowOf(adapter).setEnabled(false);
		assertEquals(Set.of(), MPosControllerLookup.getBluetoothDevicesList());
		try {
			MPosControllerLookup.refreshBluetoothDevicesList();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void pairsAndUnpairs() {
		BluetoothDevice paired = device("00:19:01:00:00:01", "hub A");
		BluetoothDevice fresh = device("00:19:01:00:00:02", "hub B");
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Set.of(paired));
		shadowOf(paired).setCreatedBond(true);
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		// setCreatedBond(true) makes the shadow report that bonding started, so requestPairing can
		// proceed for the fresh device.
		shadowOf(fresh).setCreatedBond(true);

		// Pairing the unbonded address with pin "1234" returns 0, leaves the device bonded, and
		// sets its pin to the pin string's bytes.
		assertEquals(0, MPosControllerLookup.requestPairing(context, "00:19:01:00:00:02", "1234", 10));
		assertEquals(BluetoothDevice.BOND_BONDED, fresh.getBondState());
		assertArrayEquals("1234".getBytes(), shadowOf(fresh).getPin());
		// Requesting pairing for an address that is already bonded is refused with 1020.
		assertEquals(1020, MPosControllerLookup.requestPairing(context, "00:19:01:00:00:01", "1234", 10));

		// Unpairing a bonded device returns 0 and resets it to BOND_NONE, while an address with no
		// bond gives 1019.
		assertEquals(0, MPosControllerLookup.unpairDevice(context, "00:19:01:00:00:01"));
		assertEquals(BluetoothDevice.BOND_NONE, paired.getBondState());
		assertEquals(1019, MPosControllerLookup.unpairDevice(context, "00:19:01:00:00:09"));
	}
}
