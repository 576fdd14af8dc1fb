/*
 * Finds printers by UDP broadcast. For each chosen medium it binds a fixed local port, and a
 * sender repeats a request every 500 ms while a receiver collects replies that begin with the
 * expected tag. All tasks run under invokeAll with the timeout; tasks still running then are
 * cancelled. The IP addresses from the parsed replies are returned and stored in MPosNetwork. A
 * sender and its receiver share one socket, and the first to finish closes it, which also ends the
 * other's blocking socket call.
 */
package com.bixolon.mpos.config.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class NetworkSearcher {

	@SuppressWarnings("unused")
	private static final String TAG = NetworkSearcher.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean D = false;

	/**
	 * Bit flags combined with OR; 3 selects both media.
	 */
	public static final byte SEARCH_ETHERNET = 2;
	public static final byte SEARCH_WIFI = 1;
	/**
	 * Fixed local ports, so a second search running at the same time fails to bind and throws
	 * SocketException.
	 */
	private static final int WIRED_LOCAL_PORT = 48780;
	private static final int WIRED_REMOTE_PORT = 48781;
	private static final String WIRED_SEARCH_REQUEST = "FIND";
	private static final String WIRED_SEARCH_RESPONSE = "IMIN";
	private static final int WIRELESS_LOCAL_PORT = 9000;
	private static final int WIRELESS_REMOTE_PORT = 3337;
	private static final String WIRELESS_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
	private static final String WIRELESS_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
	private static final int SLEEP_TIME = 500;

	public NetworkSearcher() {
	}

	/**
	 * Search and return List of connectable IP addresses of printers on the same network.
	 * 
	 * @param timeout
	 *            Timeout in milliseconds
	 * @param wire
	 *            Search target flags (SEARCH_ETHERNET, SEARCH_WIFI)
	 * @return List of network addresses
	 * @throws SocketException
	 * @throws InterruptedException
	 */
	public Set<CharSequence> search(int timeout, byte wire) throws SocketException, InterruptedException {

		// Tasks are added sender first, so when the wired pair exists, index 0 is its sender; the
		// cleanup in the Wi-Fi branch depends on that.
		List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
		// Synchronised because both receivers add to it from different pool threads.
		List<NetworkSearchResponse> searchResponseList = Collections.synchronizedList(new LinkedList<NetworkSearchResponse>());

		if ((wire & NetworkSearcher.SEARCH_ETHERNET) == NetworkSearcher.SEARCH_ETHERNET) {
			DatagramSocket socket = new DatagramSocket(WIRED_LOCAL_PORT);
			tasks.add(new SenderCallable(socket, (WIRED_SEARCH_REQUEST).getBytes(), WIRED_REMOTE_PORT));
			tasks.add(new ReceiverCallable(socket, (WIRED_SEARCH_RESPONSE).getBytes(), timeout, searchResponseList));
		}

		if ((wire & NetworkSearcher.SEARCH_WIFI) == NetworkSearcher.SEARCH_WIFI) {
			DatagramSocket socket;
			try {
				socket = new DatagramSocket(WIRELESS_LOCAL_PORT);
			} catch (SocketException e) {
				if (!tasks.isEmpty()) {
					((SenderCallable) tasks.get(0)).socket.close(); // the wired socket: a retry binds it again
				}
				throw e;
			}
			tasks.add(new SenderCallable(socket, (WIRELESS_SEARCH_REQUEST).getBytes(), WIRELESS_REMOTE_PORT));
			tasks.add(new ReceiverCallable(socket, (WIRELESS_SEARCH_RESPONSE).getBytes(), timeout, searchResponseList));
		}

		ExecutorService executorService = Executors.newCachedThreadPool();
		try {
			// Blocks until all tasks end or the timeout passes. Senders loop until interrupted, so
			// this normally waits the full time and then cancels them.
			final List<Future<Void>> futureList = executorService.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);

			Set<CharSequence> addressSet = new HashSet<CharSequence>();

			// Called only to wait for each task; cancelled or failed tasks still leave their
			// parsed replies in the list.
			for (Future<Void> future : futureList) {
				try {
					future.get();
				} catch (CancellationException e) {
				} catch (ExecutionException e) {
				}
			}

			// Several replies from one printer collapse into one IP address in the set. A cancelled
			// receiver may still be adding: the list is walked under its lock.
			synchronized (searchResponseList) {
				for (NetworkSearchResponse response : searchResponseList) {
					addressSet.add(response.getIpAddress());
				}
			}
			// Stores the same set that the returned read-only view wraps.
			MPosNetwork.setSearchedAddress(addressSet);
			return Collections.unmodifiableSet(addressSet);
		} finally {
			// Waits in steps of up to timeout ms for pool threads to exit, stopping early if this
			// thread is interrupted.
			executorService.shutdown();

			boolean terminated = false;
			while (!terminated) {
				try {
					terminated = executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	private class ReceiverCallable implements Callable<Void> {

		final DatagramSocket socket;
		final byte[] searchResponse;
		final int timeout;
		final List<NetworkSearchResponse> searchResponseList;

		public ReceiverCallable(DatagramSocket socket, byte[] searchResponse, int timeout,
				List<NetworkSearchResponse> searchResponseList) {
			this.socket = socket;
			this.searchResponse = searchResponse;
			this.timeout = timeout;
			this.searchResponseList = searchResponseList;
		}

		@Override
		public Void call() throws Exception {
			// A quiet spell of timeout ms makes receive throw, which ends this task; that error is
			// ignored by search.
			socket.setSoTimeout(timeout);

			try {
				while (!Thread.currentThread().isInterrupted()) {
					// A new zeroed buffer per packet, because the parsed response reads from this
					// array.
					byte[] data = new byte[1024];
					DatagramPacket pack = new DatagramPacket(data, data.length);
					socket.receive(pack);

					if (!hasResponseHeader(pack)) {
						continue;
					}

					// Parsing starts at index 0, which is where receive placed the packet in this
					// buffer.
					NetworkSearchResponse response = new NetworkSearchResponse(searchResponse, data);
					// Both receivers add to one synchronised list from separate threads.
					searchResponseList.add(response);
				}
				return null;
			} finally {
				socket.close();
			}
		}

		private boolean hasResponseHeader(DatagramPacket pack) {
			// Packets shorter than the tag cannot match and are skipped.
			if (pack.getLength() < searchResponse.length) {
				return false;
			}
			byte[] header = Arrays.copyOfRange(pack.getData(), pack.getOffset(), pack.getOffset() + searchResponse.length);
			return Arrays.equals(header, searchResponse);
		}
	}

	private class SenderCallable implements Callable<Void> {

		final DatagramSocket socket;
		final byte[] data;
		final int remotePort;

		public SenderCallable(DatagramSocket socket, byte[] data, int remotePort) {
			this.socket = socket;
			this.data = data;
			this.remotePort = remotePort;
		}

		@Override
		public Void call() throws Exception {
			// Broadcast must be enabled before sending to the search address (system property
			// mpos.search.address, by default 255.255.255.255).
			socket.setBroadcast(true);
			DatagramPacket pack = new DatagramPacket(data, data.length,
					InetAddress.getByName(System.getProperty("mpos.search.address", "255.255.255.255")), remotePort);

			try {
				// Repeats until interrupted; with 3000 ms that is about six sends. The interrupt
				// ends sleep with an exception, and the finally block then closes the shared
				// socket.
				while (!Thread.currentThread().isInterrupted()) {
					socket.send(pack);
					Thread.sleep(NetworkSearcher.SLEEP_TIME);
				}
				return null;

			} finally {
				socket.close();
			}
		}
	}
}
