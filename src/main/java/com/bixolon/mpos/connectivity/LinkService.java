package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.utility.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the TCP, Bluetooth and USB links share: the link is opened and read on a thread of its own,
 * writes made before it is up wait for it, and ConnectivityManager.read gets one whole frame per
 * call in command mode 0 (HEADER | device id | length high | length low | payload), raw chunks in
 * mode 1. (1, 1000) goes to the link's handler and to each open device's handler when the link
 * fails or is lost, never after stop().
 */
public abstract class LinkService {
	private static final String TAG = "LinkService";
	private static final int FRAME_HEAD = Command.HEADER.length + 3;

	protected final Context mContext;
	protected final Handler mHandler;
	protected InputStream mIn;
	protected OutputStream mOut;

	private final Object mLock = new Object();
	private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
	private final byte[] mBuf = new byte[4096];
	private byte[] mRest = new byte[0];
	private Thread mThread;
	private volatile boolean mStopped = false;
	private boolean mUp = false;
	private boolean mLost = false;

	protected LinkService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/** Opens the link; runs on the link's thread and may block. */
	protected abstract void open() throws IOException;

	/** Closes the link, ending a blocked open or receive; may be called more than once. */
	protected abstract void close();

	/** The next bytes read, or null at the end of the stream. */
	protected byte[] receive() throws IOException {
		int n = mIn.read(mBuf);
		return n < 0 ? null : Arrays.copyOf(mBuf, n);
	}

	protected void send(byte[] data) throws IOException {
		mOut.write(data);
		mOut.flush();
	}

	/** Opens the link on a new thread unless it is already opening or up. */
	protected void start() {
		synchronized (mLock) {
			if (mStopped || (mThread != null && mThread.isAlive())) {
				return;
			}
			mUp = false;
			mLost = false;
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					runLink();
				}
			}, getClass().getSimpleName());
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	public void write(byte[] data) {
		if (data == null) {
			return;
		}
		synchronized (mLock) {
			if (mStopped || mLost) {
				return;
			}
			if (!mUp) {
				mPending.write(data, 0, data.length);
				return;
			}
			try {
				send(data);
			} catch (IOException | RuntimeException e) {
				Log.e(TAG, "write: " + e);
				lost();
			}
		}
	}

	public void stop() {
		mStopped = true;
		close();
	}

	private void runLink() {
		try {
			open();
			synchronized (mLock) {
				if (mStopped) {
					close();
					return;
				}
				if (mPending.size() > 0) {
					send(mPending.toByteArray());
					mPending.reset();
				}
				mUp = true;
			}
			byte[] data;
			while ((data = receive()) != null && !mStopped) {
				received(data);
			}
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "link: " + e);
		}
		lost();
	}

	private void lost() {
		synchronized (mLock) {
			mUp = false;
			mPending.reset();
			if (!mStopped && !mLost) {
				mLost = true;
				// the link's own handler and each open device's, once each
				Set<Object> handlers = new LinkedHashSet<Object>(Arrays.asList(ConnectivityHandler.connectListHandlerObj));
				handlers.add(mHandler);
				for (Object handler : handlers) {
					if (handler != null) {
						((Handler) handler).obtainMessage(1, 1000, 0).sendToTarget();
					}
				}
			}
		}
		close();
	}

	/** Hands on every whole frame in what is left of earlier reads plus data; keeps the rest. */
	void received(byte[] data) {
		if (ConnectivityHandler.commandMode != 0) {
			mRest = new byte[0];
			deliver(data);
			return;
		}
		byte[] b = Arrays.copyOf(mRest, mRest.length + data.length);
		System.arraycopy(data, 0, b, mRest.length, data.length);
		int pos = 0;
		while (b.length - pos >= FRAME_HEAD) {
			if (!isHeader(b, pos)) {
				pos++; // not a frame start: skip to the next header
				continue;
			}
			int h = pos + Command.HEADER.length;
			int end = pos + FRAME_HEAD + (b[h + 1] & 0xff) * 256 + (b[h + 2] & 0xff);
			if (end > b.length) {
				break;
			}
			deliver(Arrays.copyOfRange(b, pos, end));
			pos = end;
		}
		mRest = Arrays.copyOfRange(b, pos, b.length);
	}

	private static boolean isHeader(byte[] b, int pos) {
		for (int i = 0; i < Command.HEADER.length; i++) {
			if (b[pos + i] != Command.HEADER[i]) {
				return false;
			}
		}
		return true;
	}

	private void deliver(byte[] data) {
		ServiceManager serviceManager = MPosControllerDevices.getServiceManager();
		ConnectivityManager manager = serviceManager == null ? null : serviceManager.getConnectivityManager();
		if (manager == null) {
			return;
		}
		try {
			manager.read(data);
		} catch (RuntimeException e) {
			Log.e(TAG, "read: " + e);
		}
	}
}
