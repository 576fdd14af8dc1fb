/*
 * Adds a USB transport to LinkService. open runs on the link's thread: it searches the attached
 * devices for an interface that has a bulk IN and a bulk OUT endpoint, claims that interface and
 * prepares one reusable read request on the IN endpoint. receive and send then serve LinkService's
 * read loop and its writes over that connection. The connection and request fields are volatile so
 * that close, which stop may call from another thread, sees what open stored.
 */
package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The USB link to the hub: the first attached device with a bulk IN and a bulk OUT endpoint on one
 * interface. Reads are UsbRequests of the IN endpoint's packet size, writes bulk transfers. The
 * queue is not used here: ConnectivityHandler.getRealData fills the reader queue.
 */
public class UsbService extends LinkService {
	private static final int WRITE_TIMEOUT = 5000;
	/**
	 * Writes are split into bulk transfers of at most this many bytes; for example, 40000 bytes go
	 * out as 16384, 16384 and 7232.
	 */
	private static final int MAX_TRANSFER = 16384;

	private volatile UsbDeviceConnection mConnection;
	private UsbInterface mInterface;
	private UsbEndpoint mEndpointOut;
	private volatile UsbRequest mRequest;
	private ByteBuffer mBuffer;

	public UsbService(Context context, Handler handler, LinkedBlockingQueue queue) {
		super(context, handler);
	}

	/**
	 * Connects in the background.
	 */
	public void connect() {
		start();
	}

	@Override
	protected void open() throws IOException {
		UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		// Devices and interfaces are tried in iteration order, and the first interface with both
		// bulk directions is used.
		for (UsbDevice device : manager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				UsbEndpoint in = null;
				UsbEndpoint out = null;
				// If an interface lists several bulk endpoints in one direction, the last one
				// listed is kept.
				for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
					UsbEndpoint endpoint = usbInterface.getEndpoint(j);
					if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
							in = endpoint;
						} else {
							out = endpoint;
						}
					}
				}
				if (in != null && out != null) {
					mInterface = usbInterface;
					mEndpointOut = out;
					// The read buffer holds one IN packet; the max keeps it at least one byte when
					// the reported packet size is 0.
					mBuffer = ByteBuffer.allocate(Math.max(1, in.getMaxPacketSize()));
					mConnection = manager.openDevice(device);
					// With force set to true, claimInterface may disconnect a kernel driver that
					// holds the interface.
					if (mConnection == null || !mConnection.claimInterface(usbInterface, true)) {
						// mConnection is already set at this point, so the close that follows a
						// failed open still closes the device.
						throw new IOException("cannot open " + device.getDeviceName());
					}
					mRequest = new UsbRequest();
					if (!mRequest.initialize(mConnection, in)) {
						throw new IOException("cannot read " + device.getDeviceName());
					}
					return;
				}
			}
		}
		throw new IOException("no USB device with bulk endpoints");
	}

	@Override
	protected byte[] receive() throws IOException {
		mBuffer.clear();
		// Only the one read request is ever queued, so a failed queue or any other returned
		// request is treated as a broken link.
		if (!mRequest.queue(mBuffer) || mConnection.requestWait() != mRequest) {
			throw new IOException("USB read failed");
		}
		// The buffer's position is taken as the number of bytes received: 12 bytes in a 64-byte
		// packet give a 12-byte array.
		return Arrays.copyOf(mBuffer.array(), mBuffer.position());
	}

	@Override
	protected void send(byte[] data) throws IOException {
		for (int off = 0; off < data.length; off += MAX_TRANSFER) {
			byte[] chunk = Arrays.copyOfRange(data, off, Math.min(data.length, off + MAX_TRANSFER));
			// A negative result, meaning an error or a timeout after WRITE_TIMEOUT ms, throws, and
			// LinkService then treats the link as lost.
			if (mConnection.bulkTransfer(mEndpointOut, chunk, chunk.length, WRITE_TIMEOUT) < 0) {
				throw new IOException("USB write failed");
			}
		}
	}

	@Override
	protected void close() {
		// Each field is read once into a local because close may run on another thread and more
		// than once.
		UsbRequest request = mRequest;
		UsbDeviceConnection connection = mConnection;
		if (request != null) {
			request.cancel();
		}
		if (connection != null) {
			connection.releaseInterface(mInterface);
			connection.close();
		}
	}
}
