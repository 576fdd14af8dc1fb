/*
 * Drives a card reader reached through the controller connection. openService binds mKICCHandler,
 * claims a physically connected device from slots 10 to 19 under virtual ID 19, and posts a
 * connected message; the handler then sets isConnected, starts the shared runnables and queues an
 * online StatusUpdateEvent. Each transaction method builds a payload and calls SendRecv, which
 * frames it, writes it to device 10 and parses reader-queue chunks with the KICC_STEP machine into
 * a local buffer. The result length is left in m_nRxSize for the caller to copy out. Transactions
 * return the not-connected code until the handler has run.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.DirectIOListener;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.ErrorListener;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.OutputCompleteListener;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.utility.MPosProcess;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosIcKICC extends MPosControllerDevices {
	private final static String TAG = "MPosIcKICC";
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Static, so these queues and the thread pool are shared by every instance in the process.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Filled by mKICCHandler with online/offline events and drained by the EventRunnable started
	 * in executeRunnbles.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private static ThreadPoolExecutor threadPoolExecutor;
	private EventCallbacks eventCallbacks;
	public byte[] mbyRxBuffer;
	/**
	 * Transaction methods store their result here as well as returning it, so it holds the outcome
	 * of the last call.
	 */
	public long nRet = 0;
	public int mDevID = 0;
	/**
	 * Set to 19 by openService; closeService uses it to clear that slot in the connectivity
	 * manager and handler tables.
	 */
	public int mVirtualDevID = 0;
	public boolean isConnected = false;
	private int timeout = 0;
	CountDownTimer mCountDownTimer = null;
	/**
	 * Parse state of the current SendRecv call, reset to STEP_INI at its start.
	 */
	KICC_STEP nStep = KICC_STEP.STEP_INI;
	/**
	 * Number of payload bytes SendRecv has written into the receive buffer; callers copy exactly
	 * this many bytes out.
	 */
	private int m_nRxSize = 0;

	/**
	 * Parser states in SendRecv; STEP_NAK ends the read with 1004 and STEP_END ends it with
	 * success, and STEP_CRC is never entered there.
	 */
	public enum KICC_STEP {
		STEP_INI, STEP_NAK, STEP_LEN, STEP_CNT, STEP_CID, STEP_GCD, STEP_FCD, STEP_DAT, STEP_ETX, STEP_CRC, STEP_END
	}

	int nTimeOut;
	long lStartTime = 0, lEndTime = 0;
	private boolean bResponse = false;
	/**
	 * Frame counter written into each request; SendRecv advances it only after a response's data
	 * is fully read.
	 */
	private int mICCnt = 1;

	private byte STX = 0x02;
	/**
	 * CMD (0xFB) and GroupCode (0x11) go after the counter in every request, and the parser waits
	 * for the same two values in the response.
	 */
	private byte CMD = (byte) 0xFB;

	private byte GroupCode = 0x11;
	private byte FunctionCode = 0x20;
	private byte ETX = 0x03;

	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	/**
	 * While true, an 0x06 byte in the STEP_INI state no longer stops scanning the current chunk;
	 * cancelTransaction sets it for its own exchange.
	 */
	public boolean isCancel = false;

	@Override
	public long selectInterface(int interfaceType, String mAddress) {
		return super.selectInterface(interfaceType, mAddress);
	}

	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * A second call while connected returns MPOS_ALREADY_OPEN and leaves the connection untouched.
	 */
	public long openService(Context context) {
		nRet = 0;
		if (isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mKICCHandler);

			if (nRet != 0) {
				return nRet;
			}

			// Registers the inherited readQueue with the service manager; SendRecv later polls
			// mServiceManager.getReaderQueue() for response chunks.
			mServiceManager.setReaderQueue(readQueue);

			/* Search for available devices */
			if (mServiceManager.getConnectivityManager()
					.getCntPhysicallyconnectedList() == 0) {
				// Only searched when nothing is physically connected yet; a null or empty result
				// closes the service and reports no response.
				int[] devArr = MPosControllerConfig.searchDevices();
				if (devArr != null && devArr.length > 0) {

					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

					for (int i = 0; i < devArr.length; i++) {
						dataBuf.put((byte) devArr[i]);
					}
					dataBuf.array();

				} else {
					/* Not support deviceArr */
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
				}
			}

			if (mServiceManager != null
					&& mServiceManager.getConnectivityManager()
					.getCntPhysicallyconnectedList() != 0) {

				/* check interface */
				if (mInterfaceType != 0) {

					// Takes the first slot from 10 to 19 that has a physical device and whose
					// connected entry is 0 or 10; if none matches, mDevID stays 0 and the open
					// fails.
					for (int i = 10; i < 20; i++) {
						if (mConnectivityManager.getPhysicallyconnectedList(i) != 0) {
							if (mConnectivityManager.getConnectedList()[i] == 0
									|| mConnectivityManager.getConnectedList()[i] == 10) {
								mDevID = mConnectivityManager
										.getPhysicallyconnectedList(i);
								mVirtualDevID = 19;
								break;
							}
						}
					}

					if (mDevID != 0) {
						// On success the connected message goes through the handler's queue, so
						// isConnected becomes true only when the handler processes it, not before
						// this method returns.
						if (mConnectivityHandler.checkInvalidHandler(
								mVirtualDevID, mInterfaceType, mAddress,
								mKICCHandler) == 0) {
							mKICCHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
							mServiceManager.setProcess(MPosProcess.PROCESS_NONE);
						} else {
							nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
							closeService(0);
						}
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}
				} else {

					// An interface type of 0 fails without closing the service.
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				}
			}

		}
		return nRet;
	}

	/**
	 * Always returns 0, whatever the superclass does with the value.
	 */
	public long setTimeout(int timeout) {
		long nRet = 0;
		super.setTimeout(timeout);
		return nRet;
	}

	/**
	 * Clears only this instance's slot under mVirtualDevID; the physical link is dropped only when
	 * no other slot is still marked connected.
	 */
	public long closeService(int closeTimeout) {
		long nRet = 0;

		isConnected = false;
		mConnectivityManager.setConnectedList(0, mVirtualDevID);
		int cntConnected = mConnectivityManager.getConnectedListCnt();

		if (cntConnected == 0) {
			mConnectivityManager.disconnect(mKICCHandler);
		}

		mConnectivityHandler.setInterface(0, mVirtualDevID);
		mConnectivityHandler.setInterfaceAddress(null, mVirtualDevID);
		mConnectivityHandler.setHandler(null, mVirtualDevID);
		mConnectivityManager.setDeviceID(0, mVirtualDevID);
		mDevID = 0;

		super.closeService(closeTimeout);

		return nRet;

	}

	public boolean isOpen() {
		return isConnected;
	}

	public long getDeviceId() {
		return Long.parseLong(Integer.toString(this.mDevID));
	}

	/**
	 * Makes mDevID the current device before delegating, so the data goes to this reader.
	 */
	public long directIO(byte[] bData) {
		long nRet;

		if (isConnected) {
			setCurrentDeviceID(this.mDevID);
			nRet = super.directIO(bData);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}

		return nRet;

	}

	public long selectForceConvertHIDInputDeviceTo(int nDeviceType) {
		return 0;
	}

	public long getResult() {
		return 0;
	}

	public long setReadMode(int nControl) {
		setCurrentDeviceID(this.mDevID);
		return super.setReadMode(nControl);
	}


	public long getTransaction() {
		return super.getTransaction();
	}

	public long setTransaction(int nControl) {
		return super.setTransaction(nControl);
	}

	/* KICC specific methods.. */
	public long secondGenerate(byte[] byRequestData, byte[] byResultData) {
		if (isConnected) {
			byte[] byResponse = new byte[1024];
			m_nRxSize = 0;

			nRet = SendRecv((byte) 0x18, byRequestData,
					byRequestData.length, byResponse, true, 5000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					// Overwrites the local response buffer with 0xFF and then 0 and requests
					// garbage collection, so the received card data does not stay in this array.
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long creditTransaction(String strSeparator, String strType,
			String strDate, String strPrice, String strTid, String strPin,
			String strInput, String strEmvMs, String strSeedData, int timeOut,
			byte[] byResultData) {

		if (isConnected) {
			// Each field must be non-empty, and the fixed-width fields at least their width (date 14,
			// price 9, tid 8, seed 16 bytes); otherwise 1004.
			if (strSeparator.length() == 0 || strType.length() == 0
					|| strDate.getBytes().length < 14 || strPrice.getBytes().length < 9
					|| strTid.getBytes().length < 8 || strPin.length() == 0
					|| strInput.length() == 0 || strEmvMs.length() == 0
					|| strSeedData.getBytes().length < 16) {
				return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			}
			// Fixed 52-byte layout: separator at 0, type at 1, date 2–15, price 16–24, tid 25–32,
			// pin 33, input 34, EMV/MS flag 35, seed 36–51; longer strings are cut to these
			// widths, and single-byte fields take only the first encoded byte.
			byte byRequestData[] = new byte[52];
			int i = 0;
			byte[] byResponse = new byte[1024];

			byRequestData[i++] = strSeparator.getBytes()[0];
			byRequestData[i++] = strType.getBytes()[0];
			System.arraycopy(strDate.getBytes(), 0, byRequestData, i, 14);
			i += 14;

			System.arraycopy(strPrice.getBytes(), 0, byRequestData, i, 9);
			i += 9;
			System.arraycopy(strTid.getBytes(), 0, byRequestData, i, 8);
			i += 8;
			byRequestData[i++] = strPin.getBytes()[0];
			byRequestData[i++] = strInput.getBytes()[0];
			byRequestData[i++] = strEmvMs.getBytes()[0];

			System.arraycopy(strSeedData.getBytes(), 0, byRequestData, i, 16);

			m_nRxSize = 0;

			// The device timeout is given in seconds, plus one second of margin; for example
			// timeOut 30 waits up to 31000 ms.
			nRet = SendRecv((byte) 0x20, byRequestData,
					byRequestData.length, byResponse, true,
					timeOut * 1000 + 1000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}

		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}

		return nRet;
	}

	public long fallbackTransaction(byte[] byResultData) {
		if (isConnected) {
			byte[] byResponse = new byte[1024];

			// isFallback makes SendRecv skip sending and only listen for up to 31000 ms for a 0x20
			// response; SendRecv resets m_nRxSize itself.
			nRet = SendRecv((byte) 0x20, null, 0, byResponse, true, 31000,
					true);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long checkIntegrity(byte[] byResultData) {
		if (isConnected) {
			// Only 3 bytes: SendRecv rejects any response whose data length exceeds the buffer.
			byte[] byResponse = new byte[3];
			m_nRxSize = 0;

			nRet = SendRecv((byte) 0x30, null, 0, byResponse, true, 5000,
					false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long getDeviceInformation(byte[] byResultData) {
		if (isConnected) {
			// A 30-byte buffer caps the device information SendRecv will accept.
			byte[] byResponse = new byte[30];
			m_nRxSize = 0;

			nRet = SendRecv((byte) 0x40, null, 0, byResponse, true, 5000,
					false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}

		return nRet;
	}

	public boolean getCancelReadICCard() {
		return isCancel;
	}

	public void setCancelReadICCard(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public long cancelTransaction(byte[] byResultData) {
		if (isConnected) {
			// The flag is cleared again after the exchange, whether or not it succeeded.
			setCancelReadICCard(true);
			byte[] byResponse = new byte[1024];
			m_nRxSize = 0;

			nRet = SendRecv((byte) 0x50, null, 0, byResponse, true, 5000,
					false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) -1);
					Arrays.fill(byResponse, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
			setCancelReadICCard(false);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public void setResponse(boolean bResponse) {
		this.bResponse = bResponse;
	}

	public boolean getResponse() {
		return bResponse;
	}

	/**
	 * Returns the big-endian packet length 6 + nLen, counting the two length bytes, counter, CMD,
	 * group and function bytes and the data; the result depends only on nLen. For nLen 52, len is
	 * 58 and the bytes are 0x00, 0x3A.
	 */
	public byte[] getLenICPacket(int cnt, int nLen) {
		byte LEN[] = new byte[2];
		byte CNT[] = new byte[1];
		byte CMD[] = new byte[1];
		byte GroupCode[] = new byte[1];
		byte FunctionCode[] = new byte[1];
		int len = 0;
		CNT[0] = (byte) cnt;
		CMD[0] = this.CMD;
		GroupCode[0] = this.GroupCode;	
		len = LEN.length + CNT.length + CMD.length + GroupCode.length
				+ FunctionCode.length + nLen;

		LEN[0] = (byte) (len / 256);
		LEN[1] = (byte) (len % 256);

		return LEN;
	}

	/**
	 * Returns 0 with the response data in byRxBuffer and its length in m_nRxSize, 1004 on a NAK,
	 * and the response-error code on a malformed frame, timeout, interruption or null reference.
	 */
	public long SendRecv(byte byCmdId, byte[] byData, int nDataSize,
			byte[] byRxBuffer, boolean bResponse, int nTimeOut,
			boolean isFallback) {

		int nCount = 0, nCountChk = 0;
		int nCapacity = 0;
		int nCheckSumIndex = 0;
		// nCapacity counts everything after the 5-byte header (STX, 2 LEN, counter, CMD, group,
		// command ID, data, ETX, 2 CRC) = nDataSize + 10; for 52 data bytes it is 62, written low
		// byte first as 0x3E, 0x00.
		nCapacity = nDataSize + 10;
		nCheckSumIndex = 6;
		long nRet = 0;
		byte byCommand[] = new byte[nDataSize + 15];
		byte byCheckSum[] = new byte[nDataSize + 9];

		int nLength = 0;
		int nPollCount = 0;
		long lStartTime;
		nStep = KICC_STEP.STEP_INI;

		// Drops chunks left from an earlier exchange so they are not parsed as this response.
		mServiceManager.getReaderQueue().clear();

		for (int i = 0; i < byRxBuffer.length; i++) {
			byRxBuffer[i] = 0;
		}

		// Fallback mode sends nothing and only reads.
		if (!isFallback) {
			try {

				byCommand[nCount++] = (byte) 0x1F;
				byCommand[nCount++] = (byte) 0x54;
				byCommand[nCount++] = (byte) 0x00;
				byCommand[nCount++] = (byte) (nCapacity & 0xFF);
				byCommand[nCount++] = (byte) (nCapacity >> 8 & 0xFF);

				byCommand[nCount++] = STX;

				byCommand[nCount++] = getLenICPacket(mICCnt, nDataSize)[0];
				byCommand[nCount++] = getLenICPacket(mICCnt, nDataSize)[1];

				byCommand[nCount++] = (byte) mICCnt;
				byCommand[nCount++] = CMD;
				byCommand[nCount++] = GroupCode;

				byCommand[nCount++] = byCmdId;

				for (int i = 0; i < nDataSize; i++) {
					byCommand[nCount++] = byData[i];
				}

				byCommand[nCount++] = ETX;

				// The CRC input runs from the LEN bytes through ETX, nDataSize + 7 bytes, which is
				// exactly the length passed below (nDataSize + 15 − 6 − 2).
				byCheckSum[nCountChk++] = getLenICPacket(mICCnt, nDataSize)[0];

				byCheckSum[nCountChk++] = getLenICPacket(mICCnt, nDataSize)[1];

				byCheckSum[nCountChk++] = (byte) mICCnt;
				byCheckSum[nCountChk++] = CMD;
				byCheckSum[nCountChk++] = GroupCode;

				byCheckSum[nCountChk++] = byCmdId;

				for (int i = 0; i < nDataSize; i++) {
					byCheckSum[nCountChk++] = byData[i];
				}

				byCheckSum[nCountChk++] = ETX;

				byCommand[nCount++] = getCheckSum(byCheckSum,
						byCommand.length - nCheckSumIndex - 2)[0];
				byCommand[nCount++] = getCheckSum(byCheckSum,
						byCommand.length - nCheckSumIndex - 2)[1];

				mServiceManager.getConnectivityManager().write(10, byCommand);

			} catch (NullPointerException e) {
				e.printStackTrace();
				nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
				return nRet;
			}
		}

		try {
			m_nRxSize = 0;
			lStartTime = System.currentTimeMillis();

			do {
				nPollCount++;
				int i;
				// Waits up to one second per chunk; a null result just runs the timeout check and
				// polls again.
				byte[] byTempRsp = mServiceManager.getReaderQueue().poll(1000,
						TimeUnit.MILLISECONDS);

				// Parsing starts at index 5, skipping the 5-byte header each chunk carries.
				for (i = 5; byTempRsp != null && i < byTempRsp.length; i++) {
					byte ch = byTempRsp[i];

					if (nStep == KICC_STEP.STEP_INI) {
						if (ch == 0x02) {
							nStep = KICC_STEP.STEP_LEN;
						}
						if (ch == 0x06 && !getCancelReadICCard()) {
							break;
						}

						if (ch == 0x15) {
							nStep = KICC_STEP.STEP_NAK;
						}
					} else if (nStep == KICC_STEP.STEP_LEN) {
						// Both length bytes must be in the same chunk.
						if (i + 1 >= byTempRsp.length) {
							nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
							break;
						}
						nLength = (byTempRsp[i] & 0xFF) * 256
								+ (byTempRsp[i + 1] & 0xFF);
						// The chunk must hold the whole frame: 5 header bytes + nLength + 4, with
						// nLength − 6 data bytes that must fit the buffer. For 3 data bytes,
						// nLength is 9 and the chunk is 18 bytes.
						if (nLength + 9 == byTempRsp.length
								&& nLength - 6 <= byRxBuffer.length)
							nStep = KICC_STEP.STEP_CNT;
						else {
							nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
							break;
						}
						m_nRxSize = 0;
					} else if (nStep == KICC_STEP.STEP_CNT) {
						nStep = KICC_STEP.STEP_GCD;
					} else if (nStep == KICC_STEP.STEP_GCD) {
						if ((ch & 0xFF) == 0xFB)
							nStep = KICC_STEP.STEP_FCD;
					} else if (nStep == KICC_STEP.STEP_FCD) {
						if (ch == 0x11)
							nStep = KICC_STEP.STEP_CID;
					} else if (nStep == KICC_STEP.STEP_CID) {
						if (ch == byCmdId)
							nStep = KICC_STEP.STEP_DAT;
					} else if (nStep == KICC_STEP.STEP_DAT) {
						if (m_nRxSize >= byRxBuffer.length) {
							nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
							break;
						}
						byRxBuffer[m_nRxSize++] = ch;

						// Data ends after nLength − 6 bytes; the next byte (ETX) moves to
						// STEP_END.
						if (m_nRxSize == nLength - 6) {
							nStep = KICC_STEP.STEP_ETX;

							if (mICCnt > 255)
								mICCnt = 1;
							else
								mICCnt++;
						}
					} else if (nStep == KICC_STEP.STEP_ETX) {
						nStep = KICC_STEP.STEP_END;
						break;
					}

					// A 0x15 byte in STEP_INI ends the read with 1004, which also ends the outer
					// loop.
					if (nStep == KICC_STEP.STEP_NAK) {
						nRet = 1004;
						break;
					}
				}

				// Wipes the chunk and clears the queue, so any other chunks queued meanwhile are
				// discarded and a response must arrive as one chunk.
				if (byTempRsp != null) {
					Arrays.fill(byTempRsp, (byte) -1);
					Arrays.fill(byTempRsp, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
					mServiceManager.getReaderQueue().clear();
				}

				if (nStep == KICC_STEP.STEP_END) {
					return nRet;
				}

				// Measured from the start of reading; because poll can wait a full second, the
				// real wait can exceed nTimeOut by up to about that much.
				if ((System.currentTimeMillis() - lStartTime) > nTimeOut) {
					return BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
				}
			} while (nRet == 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
			nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
		} catch (NullPointerException e) {
			e.printStackTrace();
			nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
		}
		return nRet;
	}

	/**
	 * Computes a 16-bit CRC over nLen bytes: start at 0xFFFF, shift right, XOR with 0x8005
	 * whenever the low bits of CRC and data differ, and complement the result. The byte swap
	 * before the split means the returned array holds the complemented CRC's low byte first. The
	 * do-while reads pData[0] even when nLen is 0.
	 */
	public byte[] getCheckSum(byte[] pData, int nLen) {
		long usSeed = 0x8005L;
		long usCRC = 0xFFFFL;
		long usTemp;
		int nPosOfData = 0;
		int i;

		do {
			usTemp = (pData[nPosOfData++] & 0xFF);
			i = 8;

			do {
				if (((usCRC & 1) ^ (usTemp & 1)) != 0)
					usCRC = (usCRC >> 1) ^ (usSeed & 0xFFFF);
				else
					usCRC >>= 1;
				usTemp >>= 1;
			} while (--i > 0);
		} while (--nLen > 0);

		usCRC = usCRC & 0xFFFF;

		usCRC = ~usCRC;
		long usCRCLow = ((usCRC & 0xffff) >> 8) & 0xff & 0xff;
		long usCRCHigh = usCRC << 8 & 0xff00;
		usCRC = usCRCLow | usCRCHigh;

		byte[] chData = new byte[2];
		chData[0] = (byte) ((usCRC & 0xFF00) >> 8);
		chData[1] = (byte) ((usCRC & 0xFF));

		return chData;
	}

	/**
	 * XORs bytes from index 5 up to nLen − 1, skipping the 5-byte header; returns 0 when nLen is 5
	 * or less.
	 */
	public static byte getLRC(byte[] pData, int nLen) {
		int i;
		byte LRC = 0;
		for (i = 5; i < nLen; i++)
			LRC ^= pData[i];

		return LRC;
	}

	/**
	 * Maps '0'–'9' to 0–9 and uppercase 'A'–'F' to 10–15; lowercase letters yield values outside
	 * that range.
	 */
	public static byte CONVERTINT(byte h) {
		return (byte) ((h > '9') ? (h - 'A' + 10) : (h - '0'));
	}

	/**
	 * Packs each pair of hex characters into one byte, e.g. "1F" becomes 0x1F; the input must have
	 * even length, or the second read of the last pair runs past the array.
	 */
	public static byte[] convertHexaToInteger(byte szHexa[]) {
		final int len = szHexa.length;
		final int nLenh = len / 2;
		int i = 0, j = 0;
		byte h = 0;
		byte l = 0;
		byte c;

		byte szIntr[] = new byte[nLenh];
		while (j < len) {
			h = CONVERTINT(szHexa[j]);
			c = (byte) (h << 4);
			j++;
			l = CONVERTINT(szHexa[j]);
			c += (l & 0x0F);
			j++;
			szIntr[i++] = c;
		}

		return szIntr;
	}

	/**
	 * Called on every STATE_CONNECTED message, so each connect submits another input/event pair.
	 * Tasks beyond the pool's four threads wait in workQueue.
	 */
	public void executeRunnbles() {
		if (this.eventCallbacks == null) {
			this.eventCallbacks = createEventCallbacks();
		}

		getThreadPoolExecutor().execute(
				new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(
				new EventRunnable(eventQueue));
	}
	/**
	 * The pool is static but created lazily under this instance's lock, with four fixed threads
	 * and no keep-alive time.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null && this instanceof MPosIcKICC) {
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
					MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
		}
		return threadPoolExecutor;
	}

	/**
	 * Interrupts running tasks and waits in slices of timeout ms (100 if unset) until they end; an
	 * interrupt stops the wait, and the static pool is reset either way so the next
	 * getThreadPoolExecutor builds a new one.
	 */
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();

			try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout
						: 100, TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {
			} finally {
				threadPoolExecutor = null;
			}

		}
		// inputQueue, printQueue and outputIDQueue are not cleared here.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosIcKICCCallbacks();
	}

	/**
	 * Each fire method holds the listener Vector's lock while calling listeners, so another thread
	 * adding or removing a listener blocks until delivery finishes.
	 */
	protected class MPosIcKICCCallbacks implements EventCallbacks {
		public MPosControllerDevices getEventSource() {
			return MPosIcKICC.this;
		}

		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) (dataListeners.elementAt(x)))
					.dataOccurred(e);
				}
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					((DirectIOListener) (directIOListeners.elementAt(x)))
					.directIOOccurred(e);
				}
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) (errorListeners.elementAt(x)))
					.errorOccurred(e);
				}
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) (outputCompleteListeners
							.elementAt(x))).outputCompleteOccurred(e);
				}
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) (statusUpdateListeners.elementAt(x)))
					.statusUpdateOccurred(e);
				}
			}
		}
	}

	protected Vector dataListeners = new Vector();
	protected Vector directIOListeners = new Vector();
	protected Vector errorListeners = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();

	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}

	/**
	 * Created at construction on the constructing thread's Looper, so the object must be built on
	 * a thread that has one; openService passes it to the connection layer.
	 */
	private final Handler mKICCHandler = new Handler(
			new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					Log.d(TAG,
							"mKICCHandler.handleMessage(" + msg + ")");
					switch (msg.what) {
					case BixolonConst.MESSAGE_STATE_CHANGE:
						switch (msg.arg1) {
						/* Connection lost */
						case BixolonConst.STATE_NONE:
							// An offline event is queued only on a change from connected, so
							// repeated STATE_NONE messages produce one event.
							if (isConnected) {
								isConnected = false;
								try {
									eventQueue.put(new StatusUpdateEvent(
											MPosIcKICC.this, BixolonConst.MPOS_PRINTER_OFFLINE));
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							break;
						}

						/* Device connected */
						if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
							executeRunnbles();
							isConnected = true;
							try {
								eventQueue.put(new StatusUpdateEvent(
										MPosIcKICC.this, BixolonConst.MPOS_PRINTER_ONLINE));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					// Returning false lets the Handler's own handleMessage run after this
					// callback.
					return false;

				}
			});

}
