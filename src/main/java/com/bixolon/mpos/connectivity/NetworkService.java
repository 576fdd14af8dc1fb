package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TCP link to the hub. The queue is not used here: ConnectivityHandler.getRealData fills the
 * reader queue.
 */
public class NetworkService extends LinkService {
	private String mAddress;
	private int mPort;
	private int mTimeout;
	private volatile Socket mSocket;

	public NetworkService(Context context, Handler handler, LinkedBlockingQueue queue) {
		super(context, handler);
	}

	/**
	 * Connects in the background; timeout in milliseconds, 0 for none.
	 */
	public void connect(String address, int port, int timeout) {
		mAddress = address;
		mPort = port;
		mTimeout = timeout;
		start();
	}

	@Override
	protected void open() throws IOException {
		mSocket = new Socket();
		mSocket.connect(new InetSocketAddress(mAddress, mPort), mTimeout);
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
	}

	@Override
	protected void close() {
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
