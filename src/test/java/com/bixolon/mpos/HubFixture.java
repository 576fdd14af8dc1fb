package com.bixolon.mpos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.hub.StandInHub;

/**
 * What the device tests share: the stand-in hub on 127.0.0.1, the main looper run as an app's
 * would, and the events a controller's listeners receive. Each test class runs in its own JVM
 * (see the pom), since the SDK keeps its links and device tables in statics, as an app process does.
 */
public final class HubFixture {

	private static StandInHub hub;
	private static int port;

	/** The hub of this test class, started on first use with these devices attached. */
	public static synchronized StandInHub hub(int... attached) throws IOException {
		if (hub == null) {
			hub = new StandInHub(attached).log(null);
			port = hub.listen(0);
		}
		return hub;
	}

	public static String address() {
		return "127.0.0.1:" + port;
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The events one controller's listeners receive, in order. */
	public static class Events implements DataListener, StatusUpdateListener {
		private final LinkedBlockingQueue<MPosEvent> queue = new LinkedBlockingQueue<>();

		@Override
		public void dataOccurred(DataEvent e) {
			queue.add(e);
		}

		@Override
		public void statusUpdateOccurred(StatusUpdateEvent e) {
			queue.add(e);
		}

		/** The next event, running the main looper meanwhile; fails after five seconds. */
		public MPosEvent next() throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				MPosEvent e = queue.poll(10, TimeUnit.MILLISECONDS);
				if (e != null) {
					return e;
				}
			}
			throw new AssertionError("no event");
		}

		/** Fails if any event arrives while the main looper runs for a fifth of a second. */
		public void noMore() throws InterruptedException {
			long end = System.currentTimeMillis() + 200;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				MPosEvent e = queue.poll(10, TimeUnit.MILLISECONDS);
				if (e != null) {
					throw new AssertionError("unexpected " + e);
				}
			}
		}

		public int nextStatus() throws InterruptedException {
			return ((StatusUpdateEvent) next()).getStatus();
		}

		public byte[] nextData() throws InterruptedException {
			return ((DataEvent) next()).getData();
		}
	}

	private HubFixture() {
	}
}
