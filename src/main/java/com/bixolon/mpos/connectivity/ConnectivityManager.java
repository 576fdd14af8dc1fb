/*
 * Extends ConnectivityHandler with the transport side. It starts Bluetooth, network and USB
 * services, and each write looks up a slot's interface type and sends framed or raw bytes through
 * the matching service. Slots are found by comparing Handlers in the shared slot table, or given
 * directly by id. Two more static 256-entry tables record devices the hub reports present, filled
 * from hub replies in getRealData, and slots marked connected when checkInvalidHandler claims
 * them. read hands incoming bytes to getRealData, which does all parsing and dispatch.
 */
package com.bixolon.mpos.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerDevices;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectivityManager extends ConnectivityHandler {
	private static final String TAG = "ConnectivityManager";

	/**
	 * Static, so every instance uses the same Bluetooth and network service; the USB service below
	 * belongs to each instance.
	 */
	private static NetworkService mNetworkService = null;
	private static BluetoothService mBluetoothService = null;

	private UsbService mUsbService = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private BroadcastThread mBroadcastThread;
	private String mAddress;

	/**
	 * Devices reported present by the hub, each stored with its value equal to its index. The
	 * count is kept separately and is never recomputed from the array.
	 */
	public static byte[] physicallyConnectedList = new byte[256];
	public static int physicallyConnectedListCNT = 0;

	public static byte[] connectedDeviceList = new byte[256];
	public ConnectivityManager(Context context, Handler handler) {
		super(context, handler);
	}

	public int getPhysicallyconnectedList(int index) {
		return physicallyConnectedList[index] & 0xff;
	}

	/**
	 * Only the first add of an index raises the count. Index 0 stores 0, which still reads as
	 * empty, so each add of 0 raises the count again.
	 */
	public void addPhysicallyconnectedList(int index) {
		if (physicallyConnectedList[index] == 0) {
			physicallyConnectedList[index] = (byte) index;
			setCntPhysicallyconnectedList();
		}
	}
	/**
	 * The count drops only if the entry was set and the count is above zero, so it never goes
	 * negative.
	 */
	public void delPhysicallyconnectedList(int index) {
		if (physicallyConnectedList[index] != 0 && physicallyConnectedListCNT > 0) {
			physicallyConnectedListCNT--;
		}
		physicallyConnectedList[index] = 0;
	}

	public void setCntPhysicallyconnectedList() {
		physicallyConnectedListCNT ++;
	}

	public int getCntPhysicallyconnectedList() {
		return physicallyConnectedListCNT;
	}

	public void initCntPhysicallyconnectedList() {
		physicallyConnectedListCNT = 0;
	}

	/**
	 * Counts nonzero entries. Slot 0 stores the value 0 when marked, so it is never counted.
	 */
	public int getConnectedListCnt() {
		int rets = 0;
		for (int i=0; i<connectedDeviceList.length; i++) {
			if (connectedDeviceList[i] != 0) {
				rets++;
			}
		}
		return rets;
	}

	public void setConnectedList(int index) {
		connectedDeviceList[index] = (byte)index;
	}

	/**
	 * checkInvalidHandler passes the same position for both arguments.
	 */
	public void setConnectedList(int index, int listIdx) {
		connectedDeviceList[listIdx] = (byte)index;
	}

	/**
	 * Returns the shared array itself, so writes by a caller change the table.
	 */
	public byte[] getConnectedList() {
		return connectedDeviceList;
	}

	/**
	 * Returns MPOS_FAIL_NOT_AVAILABLE_BLUETOOTH when there is no adapter or it is off; otherwise
	 * it returns 0, since connectDevice's result is not used. The service is built once and
	 * reused, so the queue argument matters only on the first call.
	 */
	public long connect(String address, LinkedBlockingQueue linkedBlockingQueue) {
		long nRet = 0;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
        	nRet = BixolonConst.MPOS_FAIL_NOT_AVAILABLE_BLUETOOTH;
        	return nRet;
        }
        if (mBluetoothAdapter.isEnabled()) {
        	if (mBluetoothService == null) {
				mBluetoothService = new BluetoothService(mContext, mHandler, linkedBlockingQueue);
				MPosControllerDevices.getServiceManager().setBluetoothService(mBluetoothService);
			}
        	if (mBluetoothService != null) {
        		// Passes true for secure before API 11 and false from then on.
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        			connectDevice(address, true);
        		} else {
        			connectDevice(address, false);
        		}
        	}
        } else {
        	nRet = BixolonConst.MPOS_FAIL_NOT_AVAILABLE_BLUETOOTH;
        }
        return nRet;

	}

	/**
	 * Each call stops and replaces any earlier network service, so at most one network service
	 * exists at a time. The address is kept for getMacAddress.
	 */
	public void connect(String address, int port, int timeout, LinkedBlockingQueue linkedBlockingQueue) {
		if (mNetworkService != null) {
			mNetworkService.stop();
			mNetworkService = null;
		}
		mNetworkService = new NetworkService(mContext, mHandler, linkedBlockingQueue);
		MPosControllerDevices.getServiceManager().setNetworkService(mNetworkService);
		mAddress = address;
		mNetworkService.connect(address, port, timeout);
	}

	/**
	 * Connects only from API 12; on older versions the call does nothing. Exceptions from connect
	 * are printed and swallowed.
	 */
	public void connect(LinkedBlockingQueue linkedBlockingQueue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			if (mUsbService == null) {
				mUsbService = new UsbService(mContext, mHandler, linkedBlockingQueue);
				MPosControllerDevices.getServiceManager().setUSBService(mUsbService);
			}
			if (mUsbService != null) {
				try {
					mUsbService.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Picks the first slot whose Handler matches by reference, or slot 0 if none does, then stops
	 * the whole service for that slot's interface, which every slot on that interface shares. Only
	 * the Handler is cleared; the interface, address and id stay, so checkInvalidHandler later
	 * treats the slot as in use.
	 */
	public void disconnect(Handler handler) {
		int nCurrentSelectPos = 0;
		for (int i=0; i<connectedDeviceList.length; i++) {
			if (super.getHandler(i) == handler) {
				nCurrentSelectPos = i;
				break;
			}
		}
		switch (getInterface(nCurrentSelectPos)) {
		case BixolonConst.MPOS_INTERFACE_USB:
			if (mUsbService != null) {
				mUsbService.stop();
				mUsbService = null;
			}
			break;

		case BixolonConst.MPOS_INTERFACE_BLUETOOTH:
			if (mBluetoothService != null) {
				mBluetoothService.stop();
				mBluetoothService = null;
			}
			break;

		case BixolonConst.MPOS_INTERFACE_WIFI:
		case BixolonConst.MPOS_INTERFACE_ETHERNET:
			if (mNetworkService != null) {
				mNetworkService.stop();
				mNetworkService = null;
			}
			break;

		default:
			break;
		}
		super.setHandler(null, nCurrentSelectPos);
	}

    public void findBluetooth() {
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
        	if (mBluetoothAdapter.isEnabled()) {
        		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        		HashSet<BluetoothDevice> pairedPrinters = new HashSet<BluetoothDevice>();
        		if (pairedDevices.size() > 0) {
        			for (BluetoothDevice device : pairedDevices) {
        				String deviceMacAddress = device.getAddress();
        				// Only bonded devices whose address starts with one of these five prefixes
        				// are kept.
        				if (deviceMacAddress.startsWith("00:06")
        						|| deviceMacAddress.startsWith("00:19") || deviceMacAddress.startsWith("74:F0")
        						|| deviceMacAddress.startsWith("00:10") || deviceMacAddress.startsWith("00:15")) {
        					pairedPrinters.add(device);
        				}
        			}
        		}

        		if (pairedPrinters.size() > 0) {
        			String[] arrPairedPrinters = new String[pairedPrinters.size()];
        			int index = 0;
        			for (BluetoothDevice device : pairedPrinters) {
        				arrPairedPrinters[index++] = device.getName() + " " + device.getAddress();
        			}
        		}
        	}
        }
    }
    /**
     * With no address, connect is called for every bonded device that matches the prefixes, one
     * after another; with an address, it is called for that device alone. Always returns 0.
     */
    private long connectDevice(String address, boolean secure) { // Get the device MAC
    	long nRet = 0;
    	if (address == null) {
    		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

    		// If there are paired devices
    		if (pairedDevices.size() > 0) {
    			for (BluetoothDevice device : pairedDevices) {
    				String deviceMacAddress = device.getAddress();
    				if (deviceMacAddress.startsWith("00:06")
    						|| deviceMacAddress.startsWith("00:19") || deviceMacAddress.startsWith("74:F0")
    						|| deviceMacAddress.startsWith("00:10") || deviceMacAddress.startsWith("00:15")) {
    					mBluetoothService.connect(device, secure);
    				}
    			}
    		} else {
    			return nRet;
    		}
    	} else {
    		// getRemoteDevice accepts only upper-case hex addresses, hence the conversion.
    		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));

    		// Attempt to connect to the device
    		mBluetoothService.connect(device, secure);
    	}
    	return nRet;
    }

	/**
	 * The old thread is only flagged through mStop, not joined, before a new one starts with the
	 * given timeout.
	 */
	public void findNetworkPrinters(int timeout) {
		if (mBroadcastThread != null) {
			mBroadcastThread.mStop = true;
			mBroadcastThread = null;
		}
		mBroadcastThread = new BroadcastThread(mContext, mHandler, timeout);
		mBroadcastThread.start();
	}

	/**
	 * Returns null when no network address was set. Otherwise it returns the fourth
	 * space-separated column of the first line of /proc/net/arp that contains mAddress anywhere,
	 * or null if no line does or the file cannot be opened.
	 */
	public String getMacAddress() {
		String mac = null;

		if (mAddress == null) {
			mac = mAddress;
		} else {
			try {
				FileReader in;
				try {
					in = new FileReader("/proc/net/arp");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return mac;
				}
				BufferedReader br = new BufferedReader(in);

				try {
					while (true) {
						String line = br.readLine();
						if (line == null) {
							break;
						}
						if (line.indexOf(mAddress) >= 0) {
							String[] data = line.split("[ ]+");
							mac = data[3];
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					br.close();
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mac;
	}

	/**
	 * The target slot is the one whose Handler is this instance's own Handler, or slot 0 if none
	 * matches. With bypass the bytes go out unchanged; otherwise they are framed with that slot's
	 * id and the current command mode. An interface type outside the three cases sends nothing.
	 */
	public void write(byte[] out, boolean bypass) {
		if (out == null) {
			return;
		}
		byte[] data = null;
		int nCurrentSelectPos = 0;
		for (int i=0; i<connectedDeviceList.length; i++) {
			if (super.mHandler == super.getHandler(i)) {
				nCurrentSelectPos = i;
				break;
			}
		}
		if (bypass == false) {
			data = makeMPosCommand(super.getDeviceID(nCurrentSelectPos), out, super.getSelectCommandMode());
		} else {
			data = out;
		}

		switch (super.getInterface(nCurrentSelectPos)) {
		case BixolonConst.MPOS_INTERFACE_BLUETOOTH:
			if (mBluetoothService != null) {
				mBluetoothService.write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_WIFI:
		case BixolonConst.MPOS_INTERFACE_ETHERNET:
			if (mNetworkService != null) {
				mNetworkService.write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_USB:
			if (mUsbService != null) {
				mUsbService.write(data);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Routes the same way, but the slot is found from the given Handler and the data is always
	 * framed.
	 */
	public void write(byte[] out, Handler handler) {
		if (out == null) {
			return;
		}
		int nCurrentSelectPos = 0;
		for (int i=0; i<connectedDeviceList.length; i++) {
			if (handler == super.getHandler(i)) {
				nCurrentSelectPos = i;
				break;
			}
		}
		byte[] data = makeMPosCommand(super.getDeviceID(nCurrentSelectPos), out, super.getSelectCommandMode());

		switch (super.getInterface(nCurrentSelectPos)) {
		case BixolonConst.MPOS_INTERFACE_BLUETOOTH:
			if (mBluetoothService != null) {
				mBluetoothService.write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_WIFI:
		case BixolonConst.MPOS_INTERFACE_ETHERNET:
			if (mNetworkService != null) {
				mNetworkService.write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_USB:
			if (mUsbService != null) {
				mUsbService.write(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * nPrinterID serves both as the slot index for the interface lookup and as the id byte in the
	 * frame. The services come from the service manager rather than this instance's fields.
	 */
	public void write(int nPrinterID, byte[] out) {
		if (out == null) {
			return;
		}
		byte[] data = makeMPosCommand(nPrinterID, out, super.getSelectCommandMode());

		switch (super.getInterface(nPrinterID)) {
		case BixolonConst.MPOS_INTERFACE_BLUETOOTH:
			if (MPosControllerDevices.getServiceManager().getBluetoothService() != null) {
				MPosControllerDevices.getServiceManager().getBluetoothService().write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_WIFI:
		case BixolonConst.MPOS_INTERFACE_ETHERNET:
			if (MPosControllerDevices.getServiceManager().getNetworkService() != null) {
				MPosControllerDevices.getServiceManager().getNetworkService().write(data);
			}
			break;
		case BixolonConst.MPOS_INTERFACE_USB:
			if (MPosControllerDevices.getServiceManager().getUSBService() != null) {
				MPosControllerDevices.getServiceManager().getUSBService().write(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The physically connected table is passed along with the bytes.
	 */
	public void read(byte[] readBuf) {
		getRealData(readBuf, physicallyConnectedList);
	}
}
