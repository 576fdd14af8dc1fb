/*
 * Finds and pairs printers through static calls. Wi-Fi and Ethernet lists come from MPosNetwork,
 * Bluetooth lists and pairing go through MPosBluetooth, and the plug-and-play switch is written
 * through the connectivity manager of MPosControllerDevices. Call initWithTimeout before a refresh
 * to set the search time; without it MPosNetwork uses 3000 ms. The refresh methods run a new
 * broadcast search, while the get methods return the addresses kept from the last search.
 */
package com.bixolon.mpos.config.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.utility.Command;

import java.util.HashSet;
import java.util.Set;

public class MPosControllerLookup extends Thread {
	
	private static String TAG = MPosControllerLookup.class.getName();

	/**
	 * Static, so requestPairing and unpairDevice both write this one field and each return what it
	 * holds at that moment.
	 */
	public static long nRet = 0;
	/**
	 * Set to the requested state before the command is written, so it shows the last call made on
	 * this instance.
	 */
	public boolean mPNP=false;
	
	/**
	 * Negative values are rejected before anything is stored. Example: nRetry 3 and nInterval 1.5
	 * give 3 × 1500 = 4500 ms. A zero in either gives 0, which the search later replaces with 3000
	 * ms.
	 */
	public static long initWithTimeout(float nRetry, float nInterval)
	{
		long nRet = 0;
		if(nRetry < 0 || nInterval < 0) {
			return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		}
		MPosNetwork.setWifiSearchOption(nRetry, nInterval);
		return nRet;
	}
	
	/**
	 * Search network devices and refresh list
	 */
	
	public static Set<CharSequence> refreshWifiDevicesList() {
		// Blocks for up to the stored timeout and replaces the kept address set. A failed search
		// reaches the caller as InvalidParameterException.
		return MPosNetwork.getNetworkPrinters(MPosNetwork.SEARCH_WIFI_ALWAYS);
	}

	public static Set<CharSequence> refreshEthernetDevicesList() {
		// Makes the same call as the Wi-Fi refresh, because each search probes wired and wireless
		// printers together.
		return MPosNetwork.getNetworkPrinters(MPosNetwork.SEARCH_WIFI_ALWAYS);
	}
	
	/**
	 * On failure the error is logged and rethrown as a new IllegalStateException that carries only
	 * the message.
	 */
	public static Set<BluetoothDevice> refreshBluetoothDevicesList() throws IllegalStateException  {
		Set<BluetoothDevice> bluetoothSet = new HashSet<BluetoothDevice>();
		try {
			bluetoothSet = MPosBluetooth.getPairedDevices();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "getPairedDevices(): " + e);
			throw new IllegalStateException(e.getMessage());
		}
		return bluetoothSet;
	}
	
	/**
	 * list found devices; TCP sever connection can establish with the addresses found
	 */
	public static Set<CharSequence> getWifiDevicesList(){
		// Sends nothing on the network; it returns whatever set the last search or
		// setSearchedAddress left behind.
		return MPosNetwork.getNetworkPrinters(MPosNetwork.SEARCH_WIFI_SETTINGS_NEVER);
	}

	public static Set<CharSequence> getEthernetDevicesList(){
		return MPosNetwork.getNetworkPrinters(MPosNetwork.SEARCH_WIFI_SETTINGS_NEVER);
	}
	
	/**
	 * Unlike refreshBluetoothDevicesList, a failure here is only logged and an empty set is
	 * returned.
	 */
	public static Set<BluetoothDevice> getBluetoothDevicesList()  {
		Set<BluetoothDevice> btDeviceSet = new HashSet<BluetoothDevice>();		
		try {
			btDeviceSet = MPosBluetooth.getPairedDevices();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "getPairedDevices(): " + e);
		}
		return btDeviceSet;
	}
	

	/**
	 * request pairing
	 * 
	 * @param strAddr target printer
	 * @param nConnectionTimeout connection timeout
	 */
	public static long requestPairing(Context ctx, String strAddr, String strPIN, int nConnectionTimeout) {
		nRet = 0;
		// An already paired address is reported as a failure code; otherwise nRet stays 0 because
		// the pairing call's outcome is not read here.
		if (MPosBluetooth.isPaired(strAddr)){
			nRet = BixolonConst.MPOS_FAIL_ALREADY_PAIRED_DEVICE;
		}
		else{
			MPosBluetooth.requestPairing(ctx, strAddr, strPIN, nConnectionTimeout);
		}		
		return nRet;
	}
	
	/**
	 * unpair device
	 * 
	 * @param strAddr target printer
	 */
	public static long unpairDevice(Context ctx, String strAddr){
		nRet = 0;			
		nRet = MPosBluetooth.unpairDevice(ctx, strAddr);
		return nRet;
	}

	public long pnpDisable(){
		long nRet=0;
		mPNP=false;
		// Returns 0 whatever the write does; only the command sent differs from pnpEnable.
		MPosControllerDevices.getServiceManager().getConnectivityManager().write(0xFF, Command.PNP_DISABLE);
		return nRet;
	}
	public long pnpEnable(){
		long nRet=0;
		mPNP=true;
		MPosControllerDevices.getServiceManager().getConnectivityManager().write(0xFF, Command.PNP_ENABLE);
		return nRet;
	}

}
