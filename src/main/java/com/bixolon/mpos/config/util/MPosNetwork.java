/*
 * Holds process-wide search settings and the last set of found addresses, and decides how
 * getNetworkPrinters answers. It may return the kept set, re-check kept addresses with ping, or
 * run a new NetworkSearcher broadcast. timeout and searchedAddressSet are static and shared by
 * every caller, and NetworkSearcher.search also writes searchedAddressSet after a search.
 */
package com.bixolon.mpos.config.util;

import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public final class MPosNetwork extends Thread {

	@SuppressWarnings("unused")
	private static final String TAG = MPosNetwork.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean D = false;

	/**
	 * Search wireless LAN only when, until now, devices have not been found.
	 */
	public static final int SEARCH_WIFI_IF_NO_DEVICE = 1;
	/**
	 * Always search wireless LAN
	 */
	public static final int SEARCH_WIFI_ALWAYS = 2;

	/**
	 * Do not search wireless LAN
	 */
	public static final int SEARCH_WIFI_SETTINGS_NEVER = 0;

	/**
	 * Search time in milliseconds; 0 or below is turned into 3000 at the next search, and that
	 * value then stays.
	 */
	static public int timeout;
	/**
	 * Replaced as a whole rather than edited; after a search it holds the set built by
	 * NetworkSearcher.
	 */
	static Set<CharSequence> searchedAddressSet = new HashSet<CharSequence>();

	/**
	 * set the searching timeout
	 * 
	 * @param retry lookup count
	 * @param intervalSec interval in seconds
	 */
	public static void setWifiSearchOption(float retry, float intervalSec) {

		// The interval is taken to the millisecond, so 1.5 counts as 1500 ms; retry is truncated.
		int interval = (int) (intervalSec * 1000);
		// Example: retry 2.9 and 1.0 s give 2 × 1000 = 2000 ms, since the cast applies to retry
		// before the multiply.
		timeout = (int) retry * interval;
	}

	public static void setSearchedAddress(Set<CharSequence> searchedAddress) {
		// Keeps the caller's set object itself as the stored set.
		searchedAddressSet = searchedAddress;
	}

	public static Set<CharSequence> getSearchedAddress() {
		return searchedAddressSet;
	}

	public static Set<CharSequence> getNetworkPrinters(int nScanType) {

		Set<CharSequence> addresses = null;

		// Example: with no initWithTimeout call, timeout is 0 here and becomes 3000 for this and
		// later searches.
		if (timeout <= 0) {
			timeout = 3000;
		}

		switch (nScanType) {
		case SEARCH_WIFI_SETTINGS_NEVER:
			// Returns null only when a null set was stored.
			if (MPosNetwork.getSearchedAddress() != null) {
				addresses = MPosNetwork.getSearchedAddress();
			}
			return addresses;
		case SEARCH_WIFI_IF_NO_DEVICE:
			if (MPosNetwork.getSearchedAddress().isEmpty()) {
				try {
					// An exception here leaves the switch and runs the same search once more
					// below.
					return new NetworkSearcher().search(timeout, (byte) (NetworkSearcher.SEARCH_ETHERNET | NetworkSearcher.SEARCH_WIFI));

				} catch (SocketException | InterruptedException e) {
				}
				// first search failed: retry once below
			} else {
				// Copies to an array so that addresses failing a one-packet ping with a 3 s wait
				// can be blanked. The pings run one after another. Example: kept {A, B} with B
				// silent becomes {A}.
				String[] array = MPosNetwork.getSearchedAddress().toArray(new String[MPosNetwork.getSearchedAddress().size()]);
				for (int i = 0; i < MPosNetwork.getSearchedAddress().size(); i++) {
					// ping failed
					if (testPing(array[i], 3) != 0) {
						array[i] = null;
					}
				}
				addresses = new HashSet<CharSequence>();

				// The stored set is not replaced until after this loop, so its size still matches
				// the array.
				for (int i = 0; i < MPosNetwork.getSearchedAddress().size(); i++) {
					if (array[i] != null) {
						addresses.add(array[i]);
					}
				}
				// If every ping fails the stored set becomes empty, so the next call in this mode
				// runs a full search.
				MPosNetwork.setSearchedAddress(addresses);
				return addresses;
			}
			break;
		case SEARCH_WIFI_ALWAYS:
			// Goes straight to the shared search below without reading the stored set.
			break;
		default:
			throw new InvalidParameterException("Specified parameter is not supported.");
		}
		try {
			return new NetworkSearcher().search(timeout, (byte) (NetworkSearcher.SEARCH_ETHERNET | NetworkSearcher.SEARCH_WIFI));
		} catch (SocketException | InterruptedException e) {

		}
		// Reached only when the search threw, so socket errors and interruptions both surface as
		// this exception.
		throw new InvalidParameterException("Specified parameter is not supported.");
	}

	/**
	 * Runs the system ping for one packet, waiting up to sec seconds. It returns the process exit
	 * status, where 0 means a reply came back, and -1 when the process cannot start or the wait is
	 * interrupted.
	 */
	private static int testPing(String strAddress, int sec){

		Runtime runTime = Runtime.getRuntime();
		Process proc = null;
		String cmd = "ping -c 1 -W " + sec + " " + strAddress;
		try {
			proc = runTime.exec(cmd);
		} catch (IOException e) {
			Log.d("runtime.exec()", e.getMessage());
			return -1;
		}
		try {
			proc.waitFor();
		} catch (InterruptedException e) {
			Log.d("proc.waitFor", e.getMessage());
			return -1;
		}
		return proc.exitValue();
	}	
}
