/*
 * Configures an mPOS controller and the devices attached to it through the connectivity layer
 * taken from the shared service manager: it reads device IDs and USB VID/PID lists, adds or
 * removes custom devices, and downloads firmware to the controller or to a printer behind it. Each
 * request writes a command through the static connectivity manager. Where a reply is wanted, it
 * then polls the service manager's reader queue for up to three seconds, so an instance must have
 * been constructed before any static method runs. A firmware download reads the file and checks
 * the version the device reports. It then picks a send path from the file header and posts a
 * completion message to the internal handler. The handler puts a status event on the shared event
 * queue, which the constructor hands to a pooled event runnable; the callbacks object passes
 * status events to registered listeners when fired.
 */
package com.bixolon.mpos.config.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.MPosProcess;
import com.bixolon.mpos.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerConfig {

	/* class members */
	public static String TAG = MPosControllerConfig.class.getName();
	/**
	 * Unbounded work queue handed to the shared thread pool, so runnables beyond the pool's four
	 * threads wait here instead of being rejected.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Shared by every instance: the handler puts events here and each EventRunnable started by
	 * executeRunnbles is given this same queue.
	 */
	protected static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	/**
	 * Static, yet reassigned by each constructor; the static request methods all write through
	 * whichever manager was set last, and it is null until the first instance exists.
	 */
	public static ConnectivityManager mConnectivityManager;
	
	/**
	 * The maximum number of threads to execute.
	 * 
	 * @see #getThreadPoolExecutor()
	 * @see #shutdownThreadPool()
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Stays 0 unless changed, which makes shutdownThreadPool wait in 100 ms slices.
	 */
	private int timeout = 0;
	
	private EventCallbacks eventCallbacks;
	public ServiceManager mServiceManager;
	public ConnectivityHandler mConnectivityHandler;
	/**
	 * Raw Vector of StatusUpdateListener, used as its own lock by add, remove and fire.
	 */
	protected Vector statusUpdateListeners;
	
	/*
	 * The thread pool executor executes the asynchronous tasks, such as the event runnable.
	 * 
	 * @see shutdownThreadPool()
	 */
	private static ThreadPoolExecutor threadPoolExecutor;
	
	/**
	 * Set only by getMPosControllerConfig; null until that is first called on this instance.
	 */
	public MPosControllerConfig mPosControllerConfig;
	
	/**
	 * Lazily builds a second instance and caches it on this one, so the constructor's side effects
	 * (handler rebinding, another EventRunnable) happen once more on the first call per instance.
	 */
	public MPosControllerConfig getMPosControllerConfig() {
		if (mPosControllerConfig == null) {
			mPosControllerConfig = new MPosControllerConfig();
		}
		return mPosControllerConfig;
	}
	
	/**
	 * Field initializers run before this body, so mConfigHandler is already built when it is
	 * registered below.
	 */
	public MPosControllerConfig() {
		mServiceManager = MPosControllerDevices.getServiceManager();
		mConnectivityHandler = mServiceManager.getConnectivityHandler();		
		mConnectivityManager = mServiceManager.getConnectivityManager();

		// Interface type, address and handler are set for slot 0 and again for slot 255, so both
		// slots report to the same handler.
		mConnectivityHandler.setInterface(MPosControllerDevices.mInterfaceType, 0);
		mConnectivityHandler.setInterfaceAddress(MPosControllerDevices.mAddress, 0);
		mConnectivityHandler.setHandler(mConfigHandler, 0);

		mConnectivityHandler.setInterface(MPosControllerDevices.mInterfaceType, 255);
		mConnectivityHandler.setInterfaceAddress(MPosControllerDevices.mAddress, 255);
		mConnectivityHandler.setHandler(mConfigHandler, 255);

		// Starts the EventRunnable before the listener vector exists.
		executeRunnbles();
		
		statusUpdateListeners = new Vector();
	}
	
	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so the object must be
	 * created on a thread that has one.
	 */
	private final Handler mConfigHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mConfigHandler.handleMessage(" + msg + ")");
			// Only the firmware-complete message has an effect; state changes and reads fall
			// through.
			switch(msg.what) {
			case BixolonConst.MESSAGE_STATE_CHANGE:
				break;
			case BixolonConst.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				break;
			case BixolonConst.MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE:
				/* firmware download finished */
				try {
					// put blocks only when the queue is full, and this LinkedBlockingQueue is
					// unbounded; an interrupt drops the event after logging.
					eventQueue.put(new StatusUpdateEvent(MPosControllerConfig.this, BixolonConst.MPOS_COMPLETED_DOWNLOAD_FIRMWARE));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Returning true marks every message as handled.
			return true;
		}
	});
	
	/**
	 * A class to hold instance specific event callbacks. 
	 * One instance of this class is created when this class is constructed
	 * and is used as the return value of {@link #getEventCallbacks()}.
	 */
	protected class MPosControllerConfigCallbacks implements EventCallbacks {
		/**
		 * The instance of the MPosControllerConfig class from which this
		 * MPosControllerConfigCallbacks object was created.  The instance is expected to dispatch
		 * events using this MPosControllerConfigCallbacks object.
		 * 
		 * @return The MPosControllerConfig object from which this MPosControllerConfigCallbacks was created.
		 */
		public MPosControllerConfig getEventSource() {return MPosControllerConfig.this;}
		
		/**
		 * Fires a <code>StatusUpdateEvent</code> to the <code>StatusUpdateListeners</code>
		 * associated with this <code>MPosControllerConfig</code> object.
		 * 
		 * @param e The <code>StatusUpdateEvent</code> to send.
		 */
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			// Listeners are called while the lock is held, so another thread adding or removing a
			// listener waits until delivery ends.
			synchronized(statusUpdateListeners) {
				for(int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
			}
		}
		/**
		 * Output-complete, data, error and direct-IO events are accepted and dropped.
		 */
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {}
		public void fireDataEvent(DataEvent e) {}
		public void fireErrorEvent(ErrorEvent e) {}
		/**
		 * Does nothing.
		 * 
		 * @param e a <code>DirectIOEvent</code>
		 */
		public void fireDirectIOEvent(DirectIOEvent e) {}
	}
	
	/**
	 * Returns one int per reply byte, or null when the interface type is 0 or no reply arrives
	 * within the poll.
	 */
	public static int[] searchDevices() {
		int[] devId = null;
		
		if (MPosControllerDevices.mInterfaceType != 0) {
			byte[] data = null;
			// The process mode is set before the command and reset to none at the end, around the
			// wait and the read.
			MPosControllerDevices.getServiceManager().setProcess(MPosProcess.PROCESS_GET_DEVICE_ID);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mConnectivityManager.write(0,  Command.PNP_DISABLE);

			try {
				// Waits at most three seconds for a reply; an interrupt leaves data null.
				data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (data != null) {
				devId = new int[data.length];
				for (int iLoop = 0; iLoop < data.length; iLoop++) {
					// Masking with 0xff makes each byte unsigned, so a byte of -1 becomes 255.
					devId[iLoop] = data[iLoop] & 0xff;
				}
			}
			
			// Clearing the reader queue stops late or extra replies from being taken as the answer
			// to the next request.
			MPosControllerDevices.getServiceManager().getReaderQueue().clear();
			MPosControllerDevices.getServiceManager().setProcess(MPosProcess.PROCESS_NONE);			
		}
		
		return devId;
	}
	
	/**
	 * Maps a device constant to the code sent in custom-device commands; an unmatched type yields
	 * 0.
	 */
	private static int convertCmd(int device){
		int cmd = 0;

		switch(device){
		case BixolonConst.MPOS_DEVICE_PRINTER:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_POSPRINTER;
			break;
		case BixolonConst.MPOS_DEVICE_LABEL_PRINTER:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_LABELPRINTER;
			break;
		case BixolonConst.MPOS_DEVICE_MSR:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_MSR;
			break;
		case BixolonConst.MPOS_DEVICE_SCANNER:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_SCANNER;
			break;
		case BixolonConst.MPOS_DEVICE_RFID:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_RFID;
			break;
		case BixolonConst.MPOS_DEVICE_DALLASKEY:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_DALLASKEY;
			break;
		case BixolonConst.MPOS_DEVICE_NFC:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_NFC;
			break;
		case BixolonConst.MPOS_DEVICE_DISPLAY:
			cmd = BixolonConst.MPOS_CUSTOMDEVICE_BCD;
			break;
		case BixolonConst.MPOS_DEVICE_USB_TO_SERIAL:
			// USB-to-serial and scale have no named code here and use the literals 8 and 9.
			cmd = 8;
			break;
		case BixolonConst.MPOS_DEVICE_SCALE:
			cmd = 9;
			break;
		}

		return cmd;
	}
	
	public static String[] getCustomDevices(int deviceType){
		// One byte past the command prefix holds the device code, truncated to a byte.
		int capacity = Command.GET_CUSTOM_DEVICE.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.GET_CUSTOM_DEVICE);
		buffer.put((byte)convertCmd(deviceType));
		mConnectivityManager.write(0, buffer.array());
		
		try {
			// Sleeps three seconds after sending, then polls up to three more, so a call can block
			// about six seconds.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] data = null;
		try {
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] devInfo = null;
		if(data != null){
			int index = 0;
			// A reply is taken as a 2-byte prefix plus 4 bytes per device: 10 bytes give (10-2)/4
			// = 2 entries.
			devInfo = new String[(data.length-2)/4];
			String strData = Utility.toHexStringNoSpace(data);
			// With two hex characters per byte, i starts at 4 to skip the prefix and moves 8
			// characters per entry; for 10 bytes i takes 4 and 12, then stops at 20.
			for(int i = 4; i < strData.length(); i = i + 4 + 4){
				int numVID = Integer.parseInt(strData.substring(i, i + 4), 16);
				int numPID = Integer.parseInt(strData.substring(i + 4, i + 4 + 4), 16);
				// %04d formats the parsed values in decimal, so bytes 04 B8 give 1208 and 00 01
				// gives 0001; values above 9999 print with five digits.
				devInfo[index] = String.format("%04d", numVID)+"&"+String.format("%04d", numPID);
				index++;
			}
		}
		return devInfo;
	}
	
	/**
	 * Returns 0 once the command is written, without waiting for a reply; vid or pid not exactly
	 * four characters returns the invalid-parameter code.
	 */
	public static long addCustomDevice(int deviceType, String vid, String pid){
		long nRet = 0;
		if (vid.length() != 4) nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		else if (pid.length() != 4) nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		else {
			int capacity = Command.ADD_CUSTOM_DEVICE.length + 1 + 2 + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.ADD_CUSTOM_DEVICE);
			buffer.put((byte)convertCmd(deviceType));
			// Each pair of hex characters becomes one byte, so "04B8" sends 0x04 then 0xB8;
			// non-hex characters make Integer.parseInt throw.
			buffer.put((byte)Integer.parseInt(vid.substring(0, 2), 16));
			buffer.put((byte)Integer.parseInt(vid.substring(2, 4), 16));
			buffer.put((byte)Integer.parseInt(pid.substring(0, 2), 16));
			buffer.put((byte)Integer.parseInt(pid.substring(2, 4), 16));
			mConnectivityManager.write(0, buffer.array());
		}
		return nRet;
	}
	
	/**
	 * Same layout and checks as addCustomDevice, with the delete command prefix.
	 */
	public static long delCustomDevice(int deviceType, String vid, String pid){
		long nRet = 0;
		if (vid.length() != 4) nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		else if (pid.length() != 4) nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		else {
			int capacity = Command.DEL_CUSTOM_DEVICE.length + 1 + 2 + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.DEL_CUSTOM_DEVICE);
			buffer.put((byte)convertCmd(deviceType));
			buffer.put((byte)Integer.parseInt(vid.substring(0, 2), 16));
			buffer.put((byte)Integer.parseInt(vid.substring(2, 4), 16));
			buffer.put((byte)Integer.parseInt(pid.substring(0, 2), 16));
			buffer.put((byte)Integer.parseInt(pid.substring(2, 4), 16));
			mConnectivityManager.write(0, buffer.array());
		}
		return nRet;
	}
	
	/**
	 * 사용자정의장치 목록을 갱신한다.
	 */
	public static long reInitCustomDeviceType(){
		// Sends the re-init command and returns 0 whatever happens.
		long nRet = 0;
		mConnectivityManager.write(0, Command.RE_INIT_CUSTOM_DEVICE);
		return nRet;
	}
	
	/**
	 * Same reply parsing as getCustomDevices, but it polls right after writing, with no fixed
	 * sleep first.
	 */
	public static String[] getUSBDevices(){
		mConnectivityManager.write(0, Command.LIST_USB_ID);
		byte[] data = null;
		try {
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] devInfo = null;
		if(data != null){
			int index = 0;
			devInfo = new String[(data.length-2)/4];
			String strData = Utility.toHexStringNoSpace(data);
			for(int i = 4; i < strData.length(); i = i + 4 + 4){
				int numVID = Integer.parseInt(strData.substring(i, i + 4), 16);
				int numPID = Integer.parseInt(strData.substring(i + 4, i + 4 + 4), 16);
				devInfo[index] = String.format("%04d", numVID)+"&"+String.format("%04d", numPID);
				index++;
			}
		}
		return devInfo;
	}
	
	/**
	 * Expects a single VID/PID pair with no prefix; null when nothing arrives, and a reply under
	 * four bytes makes substring throw.
	 */
	public static String getUSBDevice(int deviceId){
		int capacity = Command.FIND_DEVICE_MATCH_USB_VID_PID.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.FIND_DEVICE_MATCH_USB_VID_PID);
		// The device id is truncated to one byte.
		buffer.put((byte)deviceId);
		mConnectivityManager.write(0, buffer.array());
		byte[] data = null;
		try {
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String devInfo = null;
		if(data != null){
			String strData = Utility.toHexStringNoSpace(data);
			// The first four hex characters are the VID and the next four the PID, both printed in
			// decimal as in getUSBDevices.
			int numVID = Integer.parseInt(strData.substring(0, 4), 16);
			int numPID = Integer.parseInt(strData.substring(4, 4 + 4), 16);
			devInfo = String.format("%04d", numVID)+"&"+String.format("%04d", numPID);
		}
		return devInfo;
	}
	
	// public method
	public long downloadFirmware(String path, boolean isBgate, int deviceId) {
		// Returns 0 when the chosen path sends the data, or a failure code from the checks below.
		long nRet = 0;

		byte[] data = getFWData(path);
		// A missing file reads as an empty array, so it lands here as no-file.
		if (data.length < 4) {
			nRet = BixolonConst.MPOS_FAIL_NO_FILE;
		} else {
			// The device version string is sliced by fixed positions. Characters 3-5 and 6-8 are
			// joined and parsed as a number, so "01" + "01" gives 101. Characters 9-11 (fewer in a
			// shorter reply) are compared against "BRI".
			String version = getFWVersion(isBgate);
			// The version is read even on the printer path, and a reply under 9 characters stops
			// the download there too.
			if (version == null || version.length() < 9) {
				nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
			} else {
				// A non-numeric slice at characters 3-5 or 6-8 makes Integer.parseInt throw.
				if (isBgate) {
					String strVer = version.substring(3, 5);
					int nVersionCode = Integer.parseInt(strVer + version.substring(6, 8));
					String strBRI = version.substring(9, Math.min(version.length(), 9 + 3));
					nRet = checkFWHeader(data, nVersionCode, strBRI);
				} else {
					// Printer firmware skips the header and version rules and relies only on the
					// file signature check.
					nRet = downloadPrinterFirmware(data, deviceId);
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * mpos / 프린터의 버전을 확인한다.
	 */
	private String getFWVersion(boolean isBgate) {
		// Returns the reply as text, or null if none arrives in three seconds or a controller
		// reply fails the echo check.
		String strVer = null;
		// Cleared first so a reply left from an earlier request is not read as the version.
		MPosControllerDevices.getServiceManager().getReaderQueue().clear();
		byte[] data = null;
		if (isBgate) {
			mConnectivityManager.write(0, Command.MPOS_ID_FIRMWARE_VERSION);
		} else {
			// Printer queries go to slot 10 with the printer command set, controller queries to
			// slot 0.
			mConnectivityManager.write(10, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION);
		}
		try {
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (data != null && data.length > 0) {
			if (isBgate) {
				// A controller reply counts only when its first byte matches the first byte of the
				// command sent.
				if (data[0] == Command.MPOS_ID_FIRMWARE_VERSION[0]) {
					strVer = new String(data);
				}
			} else {
				// Printer replies are accepted as they are; both branches decode with the platform
				// default charset.
				strVer = new String(data);
			}
		}
		
		return strVer;
	}
	
	/**
	 * fw 파일을 읽어들인다.
	 */
	private byte[] getFWData(String fileName) {	
		// Returns an empty array when the file cannot be opened, so callers test length instead of
		// null.
		byte[] fwData;
		
		File file = new File(fileName);
		InputStream is = null;
		
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (is == null) {
			return new byte[0];
		}
		
		int length = 0;
		try {
			// available() sizes the buffer; if it throws, the stream is closed and length stays 0.
			length = is.available();
		} catch (IOException e1) {
			e1.printStackTrace();
			/* if error occur, it can't get file's length */
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		// The read below fills this buffer with a single read call.
		fwData =  new byte[length];
		
		try {
			is.read(fwData);
		} catch (IOException e1) {
			e1.printStackTrace();
			/* if error occur, the file can't be read */
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		try {
			is.close();
		} catch (IOException e) {
		}
		return fwData;
	}
	
	/**
	 * mpos 장치 펌웨어를 내리는 함수.
	 * 
	 * @param data			파일정보의 byte array 데이터 
	 */
	private long checkFWHeader(byte[] data, int nVersionCode, String strBRI) {
		// 0 means the data went to a download routine; anything else is a failure code and nothing
		// was sent.
		long nRet = 0;
		
		// All header tests read five bytes, so shorter data is refused before any index is used.
		if (data.length < 5) {
			return BixolonConst.MPOS_FAIL_NO_FILE;
		}
		
		/* choose the image type (FLS or BFS) that the running firmware version accepts */
		if (mServiceManager.getModelName() != null && mServiceManager.getModelName().indexOf("BGT") >= 0) {
			// Version code 101 comes from a version such as "01" + "01"; a matching model with
			// that code and a "BRI" suffix sends a BFS-header file and refuses an FLS-header one.
			if (nVersionCode == 101) {
				if (strBRI.equals("BRI")) {
					if (data[0] == Command.HEADER_FW[0] && data[1] == Command.HEADER_FW[1]
							&& data[2] == Command.HEADER_FW[2] && data[3] == Command.HEADER_FW[3]
							&& data[4] == Command.HEADER_FW[4]) {
						// With code 101 and the "BRI" suffix, an FLS-header file is refused
						// outright.
						nRet = BixolonConst.MPOS_FAIL_CANNOT_DOWNLOAD;
					} else if (data[0] == Command.HEADER_FW_BFS[0] && data[1] == Command.HEADER_FW_BFS[1]
							&& data[2] == Command.HEADER_FW_BFS[2] && data[3] == Command.HEADER_FW_BFS[3]
							&& data[4] == Command.HEADER_FW_BFS[4]) {
						nRet = downloadFirmwareforBGT100PBFS(data);
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_MATCHED_FIRMWARE;
					}
				} else if (data[0] == Command.HEADER_FW[0] && data[1] == Command.HEADER_FW[1]
						&& data[2] == Command.HEADER_FW[2] && data[3] == Command.HEADER_FW[3]
						&& data[4] == Command.HEADER_FW[4]) {
					// With code 101 but no "BRI" suffix, only an FLS-header file is sent and any
					// other header returns must-download-bridge.
					nRet = downloadFirmwareforBGT100PFLS(data);
				} else {
					nRet = BixolonConst.MPOS_FAIL_MUST_DOWNLOAD_BRIDGE;
				}
			} else if (nVersionCode >= 102) {
				// Codes 102 and up accept only BFS-header files; an FLS-header file asks the
				// caller to pick a BFS file.
				if (data[0] == Command.HEADER_FW[0] && data[1] == Command.HEADER_FW[1]
						&& data[2] == Command.HEADER_FW[2] && data[3] == Command.HEADER_FW[3]
						&& data[4] == Command.HEADER_FW[4]) {
					nRet = BixolonConst.MPOS_FAIL_SELECT_BFS_FILE;
				} else if (data[0] == Command.HEADER_FW_BFS[0] && data[1] == Command.HEADER_FW_BFS[1]
						&& data[2] == Command.HEADER_FW_BFS[2] && data[3] == Command.HEADER_FW_BFS[3]
						&& data[4] == Command.HEADER_FW_BFS[4]) {
					nRet = downloadFirmwareforBGT100PBFS(data);
				} else {
					nRet = BixolonConst.MPOS_FAIL_NOT_MATCHED_FIRMWARE;
				}
			} else if (data[0] == Command.HEADER_FW[0] && data[1] == Command.HEADER_FW[1]
					&& data[2] == Command.HEADER_FW[2] && data[3] == Command.HEADER_FW[3]
					&& data[4] == Command.HEADER_FW[4]) {
				// Below 101 the matching model takes only FLS files; a BFS-header file returns
				// select-BFS-file.
				nRet = downloadFirmwareforBGT100PFLS(data);
			} else if (data[0] == Command.HEADER_FW_BFS[0] && data[1] == Command.HEADER_FW_BFS[1]
					&& data[2] == Command.HEADER_FW_BFS[2] && data[3] == Command.HEADER_FW_BFS[3]
					&& data[4] == Command.HEADER_FW_BFS[4]) {
				nRet = BixolonConst.MPOS_FAIL_SELECT_BFS_FILE;
			} else {
				nRet = BixolonConst.MPOS_FAIL_NOT_MATCHED_FIRMWARE;
			}
		} else if (data[0] == Command.HEADER_FW_BFS[0] && data[1] == Command.HEADER_FW_BFS[1]
				&& data[2] == Command.HEADER_FW_BFS[2] && data[3] == Command.HEADER_FW_BFS[3]
				&& data[4] == Command.HEADER_FW_BFS[4]) {
			// Models without the tag accept only BFS-header files.
			nRet = downloadFirmwareforBGT100PBFS(data);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_MATCHED_FIRMWARE;
		}
		
		return nRet;
	}
	
	/**
	 * Walks a file made of the FLS header followed by images, each with an 11-byte header and then
	 * its body, sending one image per write.
	 */
	private long downloadFirmwareforBGT100PFLS(byte[] out) {
		long nRet = 0;
		
		int startPos = 0;
		int sendDataLen = 0;
		// Bytes 0-3 of each image header hold the body length; byte 10 of the first image header
		// holds the image count.
		int imageHeaderLen = 11;
		int endPos = 0;
		
		startPos += Command.HEADER_FW.length;
		
		if (out.length - startPos < imageHeaderLen) {
			return BixolonConst.MPOS_FAIL_NO_FILE;
		}
		
		// The count is read once, from the first image header only, and masked so 0xFF gives 255;
		// a count of 0 sends nothing yet still posts completion.
		int cnt = out[startPos + 10]&0xff;
		
		for (int i = 0; i < cnt; i++) {
			// Each image must still have a full 11-byte header before its length is read.
			if (out.length - startPos < imageHeaderLen) {
				return BixolonConst.MPOS_FAIL_NO_FILE;
			}
			
			/* big-endian image length */
			sendDataLen = (out[startPos] & 0xff) * 16777216;
			// Big-endian: bytes 00 01 00 00 give 65536.
			sendDataLen += (out[startPos + 1] & 0xff) * 65536;
			sendDataLen += (out[startPos + 2] & 0xff) * 256;
			sendDataLen += (out[startPos + 3] & 0xff);
			
			// A top byte of 0x80 or more overflows the int, since 128 * 16777216 wraps to a
			// negative value, so negative lengths are refused along with bodies longer than the
			// data left.
			if (sendDataLen < 0 || sendDataLen > out.length - startPos - imageHeaderLen) {
				return BixolonConst.MPOS_FAIL_NO_FILE;
			}
			
			// endPos is the start of the next image, so each image is sent as its header and body
			// together.
			endPos = startPos + imageHeaderLen + sendDataLen;
			
			ByteBuffer sendBuf = ByteBuffer.allocate(imageHeaderLen + sendDataLen);
			
			for (int j = startPos; j < endPos; j++) {
				sendBuf.put(out[j]);
			}
			
			// The FLS header goes out once, before the first image.
			if (i == 0) {
				mConnectivityManager.write(Command.HEADER_FW, true);
			}
			
			mConnectivityManager.write(sendBuf.array(), true);
			
			try {
				// Blocks the calling thread 60 seconds after every image.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startPos = endPos;
		}
		
	
		// Completion is posted only after every image was sent; early failure returns skip it.
		mConfigHandler.obtainMessage(BixolonConst.MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE).sendToTarget();
		
		return nRet;
	}

	private long downloadFirmwareforBGT100PBFS(byte[] out) {
		long nRet = 0;
		
		// BFS header fields in file order: 1 version byte, 2 checksum bytes, a 4-byte program area
		// size, 32 info bytes and a 256-byte signature.
		byte[] BFSVersion = new byte[1];
		byte[] CheckSum = new byte[2];
		byte[] BFSProgramAreaSize = new byte[4];
		byte[] BFSFLSInfo = new byte[32];
		byte[] BFSSignature = new byte[256];
		
		int startPos = 0;
		int sendDataLen = 0;
		
		// Field parsing starts right after the BFS header.
		startPos += Command.HEADER_FW_BFS.length;
		
		// Requires 1+2+4+32+256 = 295 bytes after the header before any field is copied.
		if (out.length - startPos < BFSVersion.length + CheckSum.length + BFSProgramAreaSize.length
				+ BFSFLSInfo.length + BFSSignature.length) {
			return BixolonConst.MPOS_FAIL_NO_FILE;
		}
		
		for (int i = 0; i < BFSVersion.length; i++) {
			BFSVersion[i] = out[startPos];
			startPos++;
		}
		
		for (int i = 0; i < CheckSum.length; i++) {
			CheckSum[i] = out[startPos];
			startPos++;
		}
		
		for (int i = 0; i < BFSProgramAreaSize.length; i++) {
			BFSProgramAreaSize[i] = out[startPos];
			startPos++;
		}
		
		/* big-endian program area size */
		sendDataLen = (BFSProgramAreaSize[0] & 0xff) * 16777216;
		// Big-endian size: 00 00 10 00 gives 4096.
		sendDataLen += (BFSProgramAreaSize[1] & 0xff) * 65536;
		sendDataLen += (BFSProgramAreaSize[2] & 0xff) * 256;
		sendDataLen += (BFSProgramAreaSize[3] & 0xff);

		for (int i = 0; i < BFSFLSInfo.length; i++) {
			BFSFLSInfo[i] = out[startPos];
			startPos++;
		}
		
		for (int i = 0; i < BFSSignature.length; i++) {
			BFSSignature[i] = out[startPos];
			startPos++;
		}

		// The whole file, header included, goes out in a single write.
		mConnectivityManager.write(out, true);
		
		try {
			// Blocks 20 seconds before reporting completion.
			Thread.sleep(20000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mConfigHandler.obtainMessage(BixolonConst.MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE).sendToTarget();
		return nRet;

	}
	
	/**
	 * Sends a printer image through the controller by switching it to bypass for the given device,
	 * writing the file, then switching bypass off.
	 */
	private long downloadPrinterFirmware(byte[] data, int devID) {
		long nRet = 0;
		
		// The first six bytes must equal a fixed signature; shorter data or any other start
		// returns not-matched.
		if ((data.length >= 6) && (data[0] == 0x08) && (data[1] == 0x23) && (data[2] == 0x6D) && (data[3] == 0x50) && (data[4] == 0x4F) && (data[5] == 0x53)) {
			ByteBuffer byBuf = ByteBuffer.allocate(Command.PRINTER_BYPASS_ON.length + 1);
			byBuf.put(Command.PRINTER_BYPASS_ON);
			byBuf.put((byte)devID);
			// Bypass-on carries the device id as one trailing byte.
			mConnectivityManager.write(byBuf.array(), true);
			byBuf = ByteBuffer.allocate(data.length);
			byBuf.put(data);
			// The file is copied into a fresh buffer and sent in one write.
			mConnectivityManager.write(byBuf.array(), true);
			byBuf = ByteBuffer.allocate(Command.PRINTER_BYPASS_OFF.length);
			byBuf.put(Command.PRINTER_BYPASS_OFF);
			// Bypass-off is sent before completion is posted, so the event follows all three
			// writes.
			mConnectivityManager.write(byBuf.array(), true);
			mConfigHandler.obtainMessage(BixolonConst.MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE).sendToTarget();
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_MATCHED_FIRMWARE;
		}
		return nRet;
	}
	
	/**
	 * Starts the execution of all Runnables.  This is called from the constructor to 
	 * initiate the sending of events from the MPosControllerConfig.
	 * <p><b>IMPLEMENTOR NOTES</b>: This method essentially starts up all threads.  All events
	 * that the MPosControllerConfig will send are started in this method.</p>
	 */
	public void executeRunnbles() {
		// Callbacks are created once per instance, but every call submits another EventRunnable to
		// the shared pool.
		if (eventCallbacks == null)
			eventCallbacks = createEventCallbacks();

		// start the EventRunnable, which handles all incoming events.
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/**
	 * Gets a reference to the thread pool executor.
	 * @return The <code>ThreadPoolExecutor</code> in use by this <code>MPosControllerConfig</code> instance.
	 * @see #shutdownThreadPool()
	 */
	synchronized protected ThreadPoolExecutor getThreadPoolExecutor() {
		// The instanceof test holds for every instance, so a pool with four core and four maximum
		// threads is created whenever none exists.
		if (threadPoolExecutor == null) 
			threadPoolExecutor = (this instanceof MPosControllerConfig) ? new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, 
					TimeUnit.MILLISECONDS, workQueue) : null;

		// The static pool is shared by all instances until shutdownThreadPool clears it.
		return threadPoolExecutor;
	}

	/**
	 * Shuts down the thread pool.
	 * @see #getThreadPoolExecutor()
	 */
	protected void shutdownThreadPool() {
		// Affects every instance, since the pool and both queues are static.
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts running tasks; the loop then waits until all of them have
			// ended.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination((timeout > 0) ? timeout : 100, TimeUnit.MILLISECONDS)) {};
			} 
			// wait until we finish, 
			catch (InterruptedException ex) {}
			finally { threadPoolExecutor = null; }
		}

		// clear queues
		eventQueue.clear(); 
		// Clearing both shared queues drops any pending events and tasks, and the null pool lets
		// getThreadPoolExecutor build a fresh one.
		workQueue.clear(); 
	}	

	/**
	 * Gets the {@link EventCallbacks} for this instance of <code>MPosControllerConfig.java</code>.
	 *
	 * @return an instance of <code>MPosControllerConfigCallbacks </code> to carry out event firing.
	 */
	public EventCallbacks getEventCallbacks() {
		// Set by executeRunnbles, so it is non-null once the constructor has run.
		return eventCallbacks;
	}
	
	/**
	 * Creates a {@link EventCallbacks} object for use with this instance of 
	 * <code>MPosControllerConfig.java</code>.  Subclasses can override this method in order to provide
	 * subclasses of {@link MPosControllerConfigCallbacks} for use by this <code>MPosControllerConfig.java</code>.
	 *
	 * @return an instance of <code>MPosControllerConfigCallbacks </code> to carry out event firing.
	 */
	protected EventCallbacks createEventCallbacks()
	{
		// Inner-class instance bound to this object, which getEventSource returns.
		return new MPosControllerConfigCallbacks();
	}
	
	/**
	 * Adds a <code>StatusUpdateListener</code> to this <code>MPosControllerConfig</code>'s list
	 * of listeners.
	 * 
	 * @param l The listener to add.
	 */
	public void addStatusUpdateListener(StatusUpdateListener l) {
		// No duplicate check, so a listener added twice is notified twice per event.
		synchronized(statusUpdateListeners) {statusUpdateListeners.addElement(l);}
	}
	/**
	 * Removes a <code>StatusUpdateListener</code> from this <code>MPosControllerConfig</code>'s list
	 * of listeners.
	 * 
	 * @param l The listener to remove.
	 */
	public void removeStatusUpdateListener(StatusUpdateListener l) {
		// removeElement drops only the first matching entry.
		synchronized(statusUpdateListeners) {statusUpdateListeners.removeElement(l);}
	}
	
	
}
