package com.bixolon.mpos.config.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.Set;

/**
 * Pairing helpers on the default Bluetooth adapter. Results are BixolonConst codes: 0 success,
 * 1019 no such device, 1020 already paired, 1022 Bluetooth not available.
 */
public class MPosBluetooth {
	private static final String TAG = "MPosBluetooth";

	/**
	 * The paired devices; throws IllegalStateException when Bluetooth is missing or off.
	 */
	public static Set<BluetoothDevice> getPairedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IllegalStateException("Bluetooth is not available");
		}
		return adapter.getBondedDevices();
	}

	public static boolean isPaired(String address) {
		return findPaired(address) != null;
	}

	/**
	 * Starts pairing with the device at address, answering its PIN request with pin when one is
	 * given. Android finishes the pairing later; timeout is not used.
	 */
	public static long requestPairing(Context context, String address, String pin, int timeout) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return 1022;
		}
		if (isPaired(address)) {
			return 1020;
		}
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(Locale.ROOT))) {
			return 1019;
		}
		BluetoothDevice device = adapter.getRemoteDevice(address.toUpperCase(Locale.ROOT));
		if (pin != null && pin.length() > 0) {
			device.setPin(pin.getBytes());
		}
		return invoke(device, "createBond") ? 0 : 1019;
	}

	public static long unpairDevice(Context context, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return 1022;
		}
		BluetoothDevice device = findPaired(address);
		if (device == null) {
			return 1019;
		}
		return invoke(device, "removeBond") ? 0 : 1019;
	}

	private static BluetoothDevice findPaired(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled() && address != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (address.equalsIgnoreCase(device.getAddress())) {
					return device;
				}
			}
		}
		return null;
	}

	/** createBond and the hidden removeBond, called by reflection. */
	private static boolean invoke(BluetoothDevice device, String method) {
		try {
			return (Boolean) BluetoothDevice.class.getMethod(method).invoke(device);
		} catch (Exception e) {
			Log.e(TAG, method + ": " + e);
			return false;
		}
	}
}
