package com.bixolon.mpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.config.util.MPosControllerLookup;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.MPosProcess;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class MPosControllerDevices {

	private static final String TAG = "MPosControllerDevices";
	public static boolean DF = false;  // for debugging	

	public static int mInterfaceType = 0; 
	public static String mAddress = null;
	public static int mPort = 0;
	
	private int timeout = 0;
	
	private static int mCommandMode = 0;
	private int mCurDevID = 0;
	private boolean isPrinterPageMode = false;
	public boolean asyncMode = false;
	
	protected static final BlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<byte[]>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	protected volatile int outputID;
	protected int transaction;
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	
	/**
	 * 인터페이스 타입을 선택되지 않은 상태(0)로 초기화합니다.
	 */
	public void initInterface()
	{
		mInterfaceType = 0;
	}
	
	/**
	 * プリンター名から、Bluetooth デバイスのアドレスを取得します。
	 * @param printerName 検索するプリンター名
	 * @return 一致したデバイスのアドレス、見つからない場合は null
	 */
	private String getBluetoothAddress(String printerName) {
		String mBTAddress = null;
		
		Set<BluetoothDevice> bluetoothDeviceSet = MPosControllerLookup.getBluetoothDevicesList();
		
		if (bluetoothDeviceSet != null) {
			try {
				// Names and addresses are copied into parallel arrays so index i refers to the
				// same device in both.
				String[] itemName = new String[bluetoothDeviceSet.size()];
				String[] itemAddress = new String[bluetoothDeviceSet.size()];
				
				int index = 0;
				
				for (BluetoothDevice device : bluetoothDeviceSet) {
					itemName[index] = device.getName();
					itemAddress[index] = device.getAddress();
					
					index++;
				}
				
				for (int i=0; i<itemName.length; i++) {
					// Comparison is exact and case-sensitive; the first matching paired device
					// wins, and a null printerName throws.
					if (printerName.equals(itemName[i])) {
						mBTAddress = itemAddress[i];
						break;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		return mBTAddress;
	}
	
	/**
	 * 사용할 인터페이스를 선택하는 기능입니다.<br>
	 * 
	 * @param iInterface 인터페이스 타입 (1, 2: IP 주소, 4: BT, 8: 주소를 그대로 사용)
	 * @param bInterfaceAddress 인터페이스 별 주소
	 *         <br> 1, 2 타입은 " IP주소:포트(port)번호 " 형식이며, IP주소만 설정하면 기본값 9100 포트 번호로 자동 설정
	 *         <br> BT 타입은 BT 주소 또는 페어링된 장치 이름
	 *
	 * @return 에러 코드 (주소가 올바르지 않으면 1004)
	 */
	public long selectInterface(int iInterface, String bInterfaceAddress) {
		long nRet = 0;
		
		// The type is stored even when the address is rejected, so a later openService still tries
		// to connect.
		mInterfaceType = iInterface;

		if (mInterfaceType == BixolonConst.MPOS_INTERFACE_BLUETOOTH) {
			// Input containing one of these prefixes is used directly as the address; anything
			// else is looked up as a paired device name.
			if (bInterfaceAddress.indexOf("74:F0:7D") >= 0 || bInterfaceAddress.indexOf("00:06") >= 0 || bInterfaceAddress.indexOf("00:10") >= 0 || bInterfaceAddress.indexOf("00:15") >= 0 || bInterfaceAddress.indexOf("00:19") >= 0) {
				mAddress = bInterfaceAddress;
			} else {
				// 주소가 아니면 페어링된 장치 이름으로 간주
				mAddress = getBluetoothAddress(bInterfaceAddress);
				
				if (mAddress == null) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			}
		} else if (mInterfaceType == BixolonConst.MPOS_INTERFACE_WIFI) {
			String[] array = bInterfaceAddress.split("[:]");
			
			if (array.length == 2) {
				// ex. 192.168.0.1:9100
				mAddress = array[0];
				try {
					mPort = Integer.parseInt(array[1]);
				} catch (NumberFormatException e) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			} else if (array.length == 1) {
				String[] array1 = bInterfaceAddress.split("[.]");
				
				if (array1.length == 4) {
					// ex. 192.168.0.1
					mAddress = bInterfaceAddress;
					mPort = BixolonConst.DEFAULT_PORT;
				} else {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			}
		} else if (mInterfaceType == BixolonConst.MPOS_INTERFACE_ETHERNET) {
			String[] array = bInterfaceAddress.split("[:]");
			
			if (array.length == 2) {
				// ex. 192.168.0.1:9100
				mAddress = array[0];
				try {
					mPort = Integer.parseInt(array[1]);
				} catch (NumberFormatException e) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			} else if (array.length == 1) {
				String[] array1 = bInterfaceAddress.split("[.]");
				
				if (array1.length == 4) {
					// ex. 192.168.0.1
					mAddress = bInterfaceAddress;
					mPort = BixolonConst.DEFAULT_PORT;
				} else {
					nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				}
			} else {
				nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			}
		} else if (mInterfaceType == BixolonConst.MPOS_INTERFACE_BLE) {
			mAddress = bInterfaceAddress;
		}
		
		return nRet;
	}

	/**
	 * 현재 장치 ID를 반환합니다.
	 * 
	 * @return 설정된 장치 ID
	 * 
	 * @see #setCurrentDeviceID(int)
	 */
	public int getCurrentDeviceID() {
		return mCurDevID;
	}

	/**
	 * 출력을 수행할 현재 장치를 설정하는 기능입니다.
	 * 
	 * @param devID 설정할 장치 ID
	 * 
	 * @see #getCurrentDeviceID()
	 */

	public void setCurrentDeviceID(int devID) {
		mCurDevID = devID;
	}
	
	public long selectCommandMode(int commandMode) {
		mCommandMode = commandMode;
		return 0;
	}
	
	public int getSelectCommandMode() {
		return mCommandMode;
	}

	public boolean getPrinterPageMode() {
		return isPrinterPageMode;
	}
	
	public void setPrinterPageMode(boolean pageMode) {
		isPrinterPageMode = pageMode;
	}
	
	public long setTimeout(int timeout) {
		long nRet = 0;
		
		this.timeout = timeout;
		
		return nRet;
	}

	public void setOutputID(int outputID) {
		this.outputID = outputID;
	}

	/**
	 * Pre-increment, so an ID set to 5 returns 6 on the next call.
	 */
	public int increateAndGetOutputID() {
		return ++this.outputID;
	}
	
	public void countDown() {
	}

	public boolean isAsyncMode() {
		return this.asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) {
		this.asyncMode = asyncMode;
	}

	public static ServiceManager mServiceManager = null;
	public ConnectivityHandler mConnectivityHandler = null;
	public ConnectivityManager mConnectivityManager = null;
	public MPosControllerConfig mMPosControllerConfig = null;
	public MPosControllerConfig mPosControllerConfig = null;
	
	public static ServiceManager getServiceManager() { 
		return mServiceManager;
	} 
	
	/**
	 * 서비스를 시작하는 기능입니다. <br>
	 * 선택된 주소로 아직 연결되어 있지 않으면 연결합니다.<br>
	 * 
	 * @param context 액티비티 객체 대상(e.g. 액티비티의 this 객체)
     * @param handler 이벤트를 처리할 핸들러를 등록 (Activity 쪽에서 사용하는 핸들러)
	 *
	 * @return 에러 코드 (인터페이스가 선택되지 않았으면 1001)
	 * 
	 * @see #closeService(int)
	 */
	public long openService(Context context, Handler handler) {
		long nRet = 0;

		// The ServiceManager is static and shared, so later calls reuse the first context and
		// handler.
		if (mServiceManager == null) {
			mServiceManager = new ServiceManager(context, handler);
		}

		// The command mode is pushed to the connectivity manager on every open, so a mode chosen
		// after the first open still applies.
		mServiceManager.getConnectivityManager().selectCommandMode(mCommandMode);

		mConnectivityHandler = mServiceManager.getConnectivityHandler();
		mConnectivityManager = mServiceManager.getConnectivityManager();

		// Interface type 0 means selectInterface was never called or initInterface reset it, so no
		// connection is attempted.
		if (mInterfaceType == 0) {
			nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE; 
		} else {
			if (mMPosControllerConfig == null) {
				mMPosControllerConfig = new MPosControllerConfig();
				mServiceManager.setMPosControllerConfig(mMPosControllerConfig);
			}

			byte[] connectedIDList = mServiceManager.getConnectivityManager().getConnectedList();
			boolean connected = false;
			// A zero entry in the connected list is skipped as an empty slot.
			for (int i = 0; i < connectedIDList.length; i++) {
				if (connectedIDList[i] != 0) {
					// Interface 16 entries have no address, so any such entry counts as already
					// connected when USB is selected; others match on the stored address.
					if (mServiceManager.getConnectivityManager().getInterface(connectedIDList[i] & 0xff) == BixolonConst.MPOS_INTERFACE_USB) {
						if (mInterfaceType == BixolonConst.MPOS_INTERFACE_USB && mServiceManager.getConnectivityManager().getInterfaceAddress(connectedIDList[i] & 0xff) == null) {
							connected = true;
						}
					} else if (mServiceManager.getConnectivityManager().getInterfaceAddress(connectedIDList[i] & 0xff).equals(mAddress)) {
						connected = true;
					}
				}
			}

			// Connecting only when no match is found keeps a second openService from opening a
			// duplicate link to the same address.
			if (connected == false) {
				switch (mInterfaceType) {
					case BixolonConst.MPOS_INTERFACE_WIFI: {
						mConnectivityManager.connect(mAddress, mPort, timeout, readQueue);
						break;
					}
					case BixolonConst.MPOS_INTERFACE_ETHERNET: {
						mConnectivityManager.connect(mAddress, mPort, timeout, readQueue);
						break;
					}
					case BixolonConst.MPOS_INTERFACE_BLUETOOTH: {
						// Only the Bluetooth connect result is returned; the network and type-16
						// connects leave nRet at 0.
						nRet = mConnectivityManager.connect(mAddress, readQueue);
						break;
					}
					case BixolonConst.MPOS_INTERFACE_USB: {
						mConnectivityManager.connect(readQueue);
						break;
					}
					default:
						break;
				}
			}
		}

		return nRet;
	}

	/**
	 * 서비스를 시작하는 기능입니다. devID는 사용하지 않습니다.<br>
	 * 
	 * @param devID Device ID
	 * @param context 액티비티 객체 대상(e.g. 액티비티의 this 객체)
	 * @param handler 이벤트를 처리할 핸들러를 등록 (Activity 쪽에서 사용하는 핸들러)
	 *
	 * @return 에러 코드
	 * 
	 * @see #closeService(int)
	 */
	public long openService(int devID, Context context, Handler handler) {

		return openService(context, handler);
	}
	
	/**
	 * 서비스를 닫는 기능입니다. <br>
	 * 연결된 장치가 없을 때만 서비스 객체들을 해제합니다.<br>
	 *
	 * @param closeTimeout 사용하지 않음
	 *
	 * @return 에러 코드
	 * 
	 * @see #openService(int, Context, Handler)
	 */
	public long closeService(int closeTimeout) {
		
		long nRet = 0;
		
		if (mConnectivityManager != null) {
			int cntConnected = mConnectivityManager.getConnectedListCnt();
			
			// Service objects are released only when no device remains connected; otherwise this
			// call does nothing and returns 0.
			if (cntConnected == 0) {
				if (mConnectivityManager != null) {
					mConnectivityManager = null;
					if (mServiceManager != null) {
						mServiceManager.setConnectivityManager(mConnectivityManager);
					}
				}
				
				if (mConnectivityHandler != null) {
					mConnectivityHandler = null;
					if (mServiceManager != null) {
						mServiceManager.setConnectivityHandler(mConnectivityHandler);
					}
				}
				
				if (mMPosControllerConfig != null) {
					mMPosControllerConfig = null;
					if (mServiceManager != null) {
						mServiceManager.setMPosControllerConfig(mMPosControllerConfig);
					}
				}
				
				// Clearing the static reference makes the next openService build a fresh
				// ServiceManager.
				mServiceManager = null;
			}
		}
		
		return nRet;
	}

	public boolean isOpen() {
		return false;
	}

	private boolean isMposCommand(byte[] command) {
		boolean isMposCmd = false;

		// 한 바이트 명령 중 02~2f, 40~7f 범위는 mPOS 명령으로 처리
		if (command.length == 1 &&
				((command[0] >= 0x02 && command[0] <= 0x0f) ||
						(command[0] >= 0x10 && command[0] <= 0x1f) ||
						(command[0] >= 0x20 && command[0] <= 0x2f) ||
				 		(command[0] >= 0x40 && command[0] <= 0x4f) ||
				 		(command[0] >= 0x50 && command[0] <= 0x5f) ||
				 		(command[0] >= 0x60 && command[0] <= 0x6f) ||
				 		(command[0] >= 0x70 && command[0] <= 0x7f))) {
			isMposCmd = true;
		}

		return isMposCmd;
	}

	/**
	 * 장치에 명령을 전송하는 직접 입출력 기능<br>
	 * mPOS 명령은 장치 ID 0으로, 그 외에는 현재 장치로 전송합니다.
	 * 
	 * @param data 직접 입출력을 전송할 명령어
	 * 
	 * @return 에러 코드
	 * 
	 * @see #getResult()
	 */
	public long directIO(byte[] data) {
		long nRet = 0;
  
		// directIO assumes openService has run, since it uses the static ServiceManager without a
		// null check.
		mServiceManager.setProcess(MPosProcess.PROCESS_EXECUTE_DIRECT_IO);
		
		if (isMposCommand(data)) {
			mServiceManager.getConnectivityManager().write(0, data);
		} else {
			mServiceManager.getConnectivityManager().write(getCurrentDeviceID(), data);
		}

		return nRet;
	}
	
	/**
	 * 아무 동작도 하지 않습니다.<br>
	 * 
	 * @return 항상 0
	 */
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		return 0;
	}

	public long getResult() {
		return 0;
	}

	/**
	 * 리드 모드를 설정하는 기능입니다.(kiosk mode)<br>
	 * 장치 정보 읽기 명령에 현재 장치 ID와 모드(0, 1, 2)를 붙여 전송합니다.<br>
	 *
	 * @param control 0, 1 또는 2
	 *
	 * @return 에러 코드 (서비스가 없으면 1000)
	 */
	public long setReadMode(int control) {
		long nRet = 0;

		if ((mServiceManager != null) && (mServiceManager.getConnectivityManager() != null)) {
			if (getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_DEFAULT) {
				// Room for the command, one device ID byte and one mode byte, e.g. a 3-byte
				// command gives a 5-byte buffer.
				int size = Command.READ_DEVICE_INFO.length +1 +1;
				ByteBuffer byteBuf = ByteBuffer.allocate(size);
				byteBuf.put(Command.READ_DEVICE_INFO);
				byteBuf.put((byte)getCurrentDeviceID());

				// Values other than 0, 1 or 2 put nothing, so the last byte stays 0 from
				// allocation and the frame matches mode 0.
				switch(control) {
				case 0 : {
					byteBuf.put((byte)0);
					break;
				}
				case 1: {
					byteBuf.put((byte)1);
					break;
				}
				case 2: {
					byteBuf.put((byte)2);
					break;
				}
				default:
					break;
				}

				mServiceManager.getConnectivityManager().write(0, byteBuf.array());
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL;
		}

		return nRet;
	}

	/**
	 * 페이지 모드의 기능.<br>
	 * 트랜잭션이 시작되지 않았으면 페이지 모드를 시작합니다.<br>
	 * 트랜잭션이 시작된 상태에서 mode에 0을 설정하면 페이지 모드를 종료합니다.<br>
	 * 
	 * @param mode 
	 * 
	 * @return 에러 코드 (프린터 페이지 모드이면 1004, 서비스가 없으면 1000)
	 */
	public long setTransaction(int mode) {
		long nRet = 0;

		if ((mServiceManager != null) && (mServiceManager.getConnectivityManager() != null)) {
			if (getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_DEFAULT) {
				if (isPrinterPageMode == false) {
                    // The buffer holds the page command plus one trailing byte for the current
                    // device ID.
                    int size = Command.START_PAGE.length + 1;
                    ByteBuffer buf = ByteBuffer.allocate(size);

					// A second call while a transaction is open and mode is 0 sends FINISH_PAGE
					// and clears the flag; any first call opens a page regardless of mode.
					if (getTransaction()  == 1) {
						if (mode == 0) {
							transaction = 0;
							buf.put(Command.FINISH_PAGE);
							buf.put((byte) getCurrentDeviceID());
						}
					} else {
						transaction = 1;
						buf.put(Command.START_PAGE);
						buf.put((byte) getCurrentDeviceID());
					}

                    // Page commands always go to device ID 0; the target device is carried inside
                    // the payload instead. A nonzero mode inside an open transaction sends nothing.
                    if (buf.position() > 0) {
                        mServiceManager.getConnectivityManager().write(0, buf.array());
                    }
				} else {
					nRet = 1004;
				}
			} else {
				// In other command modes only the stored state is read and nothing is sent.
				getTransaction();
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL;
		}

		return nRet;
	}

	/**
	 * 트랜잭션 상태를 반환합니다.<br>
	 * 1: 페이지 모드 시작됨, 0: 페이지 모드 아님
	 *
	 * @see #setTransaction(int)
	 */

	public long getTransaction() {
		return transaction;
	}

}
