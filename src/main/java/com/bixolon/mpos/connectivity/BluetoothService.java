package com.bixolon.mpos.connectivity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Bluetooth link to the hub: an RFCOMM socket to the serial port profile. The queue is not
 * used here: ConnectivityHandler.getRealData fills the reader queue.
 */
public class BluetoothService extends LinkService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothDevice mDevice;
	private boolean mSecure;
	private volatile BluetoothSocket mSocket;

	public BluetoothService(Context context, Handler handler, LinkedBlockingQueue queue) {
		super(context, handler);
	}

	/**
	 * Connects in the background; secure asks for an authenticated, encrypted link.
	 */
	public void connect(BluetoothDevice device, boolean secure) {
		mDevice = device;
		mSecure = secure;
		start();
	}

	@Override
	protected void open() throws IOException {
		mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
				: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
		mSocket.connect();
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
	}

	@Override
	protected void close() {
		BluetoothSocket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
