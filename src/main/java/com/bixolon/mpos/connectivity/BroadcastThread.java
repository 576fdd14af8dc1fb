package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bixolon.mpos.config.util.NetworkSearcher;
import com.bixolon.mpos.utility.MPosProcess;

import java.util.Set;

/**
 * Runs one network search and, unless mStop was set meanwhile, hands the addresses found (a
 * Set of CharSequence) to the handler as MESSAGE_NETWORK_DEVICE_SET.
 */
public class BroadcastThread extends Thread {
	private static final String TAG = "BroadcastThread";

	public volatile boolean mStop = false;

	private final Handler mHandler;
	private final int mTimeout;

	public BroadcastThread(Context context, Handler handler, int timeout) {
		mHandler = handler;
		mTimeout = timeout > 0 ? timeout : 3000;
	}

	@Override
	public void run() {
		try {
			Set<CharSequence> addresses = new NetworkSearcher().search(mTimeout,
					(byte) (NetworkSearcher.SEARCH_ETHERNET | NetworkSearcher.SEARCH_WIFI));
			if (!mStop && mHandler != null) {
				mHandler.obtainMessage(MPosProcess.MESSAGE_NETWORK_DEVICE_SET, addresses).sendToTarget();
			}
		} catch (Exception e) {
			Log.e(TAG, "search: " + e);
		}
	}
}
