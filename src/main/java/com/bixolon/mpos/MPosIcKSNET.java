/*
 * Drives an IC card reader over the parent controller's connection. openService picks a device
 * slot and posts a connected message to mKSNETHandler, which starts the shared worker threads and
 * queues status events. Each transaction method builds a request body and calls SendRecv. SendRecv
 * wraps the body in a frame with length fields, a command ID, an ETX byte and an XOR check byte,
 * writes it, and parses reply chunks from the reader queue with the KS_NET_STEP states. It keeps
 * its parse state and reply length in fields that the callers then read, so one call must finish
 * before the next starts. Raw reads sent to the handler also pass through isDetectedIcCard, which
 * turns notification frames into status events.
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

public class MPosIcKSNET extends MPosControllerDevices {

	private static final String TAG = "MPosIcKSNET";
	/**
	 * Static, so every instance puts its status events into this one queue; executeRunnbles hands
	 * it to an EventRunnable.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Backlog for the fixed pool below; tasks beyond the four running ones wait here.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	/**
	 * Used as both core and maximum size, so the pool never grows past four threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;

	private static ThreadPoolExecutor threadPoolExecutor;
	private EventCallbacks eventCallbacks;

	public long nRet = 0;
	public int mDevID = 0;
	public int mVirtualDevID = 0;
	public boolean isConnected = false;
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;
	/**
	 * Count of reply data bytes SendRecv stored in the caller's buffer; each transaction method
	 * reads it afterwards to know how much to copy.
	 */
	private int m_nRxSize = 0;
	/**
	 * Reply parser state for SendRecv, reset to STEP_INI at the start of each call.
	 */
	KS_NET_STEP nStep = KS_NET_STEP.STEP_INI;
	/**
	 * SendRecv sets this true before waiting and returns MPOS_CANCEL_CARD if it is false after a
	 * chunk.
	 */
	private boolean m_bReceiveData = true;
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	/**
	 * Gathers one 14-byte notification frame across isDetectedIcCard calls; its position tells how
	 * much has arrived.
	 */
	private ByteBuffer byNotification = ByteBuffer.allocate(14);
	public enum KS_NET_STEP {
		STEP_INI, STEP_LEN, STEP_CID, STEP_DAT, STEP_ETX, STEP_LRC, STEP_END, STEP_MISMATCH
	}
	@Override
	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}

	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * Runs on the looper the Handler was created on, so a state change posted by openService takes
	 * effect after openService returns. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	private final Handler mKSNETHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mKSNETHandler.handleMessage("+msg+")");
			switch(msg.what){
			case BixolonConst.MESSAGE_STATE_CHANGE: {
				// Only a transition from connected emits the offline event, so repeated STATE_NONE
				// messages produce one event.
				if (msg.arg1 == BixolonConst.STATE_NONE && MPosIcKSNET.this.isConnected) {
					MPosIcKSNET.this.isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(MPosIcKSNET.this, BixolonConst.MPOS_PRINTER_OFFLINE));
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}

				if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
					// Worker threads start before isConnected turns true; each STATE_CONNECTED
					// message submits two more tasks to the shared pool.
					MPosIcKSNET.this.executeRunnbles();
					MPosIcKSNET.this.isConnected = true;
					try {
						eventQueue.put(new StatusUpdateEvent(MPosIcKSNET.this, BixolonConst.MPOS_PRINTER_ONLINE));
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				}
			break;
				case BixolonConst.MESSAGE_READ:
					// Every raw read delivered here is offered to the notification parser,
					// whatever its content.
					MPosIcKSNET.this.isDetectedIcCard((byte[]) msg.obj);
					break;
			default:
				break;
			}
				return false;
			}
	});

	/**
	 * Returns 0 or a BixolonConst failure code. Success only posts STATE_CONNECTED, so isConnected
	 * becomes true later, on the handler's thread.
	 */
	public long openService(Context mContext){
		nRet = 0;
		if (isConnected==false) {
			nRet = super.openService(mContext, this.mKSNETHandler);
			if (nRet != 0) {
				return nRet;
			} else {
				// SendRecv polls this reader queue for reply chunks, so it must be set before any
				// transaction.
				mServiceManager.setReaderQueue(readQueue);
			}

				// With nothing physically attached, a device search runs; a null or empty result
				// ends with MPOS_FAIL_NO_RESPONSE and closeService(0).
				if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
					int[] searchDeviceInfo = MPosControllerConfig.searchDevices();
					if (searchDeviceInfo != null && searchDeviceInfo.length > 0) {
						ByteBuffer dataBuf = ByteBuffer.allocate(searchDeviceInfo.length);
						for (int i = 0; i < searchDeviceInfo.length; i++) {
							dataBuf.put((byte) searchDeviceInfo[i]);
						}
						dataBuf.array();

					} else {
						nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
						closeService(0);
					}
				}

				if (mServiceManager != null && mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0) {
					if (mInterfaceType != 0) {
						// Takes the first slot from 10 to 19 that has a physical device and whose
						// connected entry is 0 or 10; its ID becomes mDevID and the virtual ID is
						// fixed at 19.
						for (int i = 10; i < 20; i++) {
							if (mConnectivityManager.getPhysicallyconnectedList(i) != 0) {
								if (mConnectivityManager.getConnectedList()[i] == 0 || mConnectivityManager.getConnectedList()[i] == 10) {
									mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
									mVirtualDevID = 19;
									break;
								} else {
									continue;
								}
							}
						}

			if (mDevID != 0) {
				// A zero result here is the only path that posts STATE_CONNECTED.
				if (mConnectivityHandler.checkInvalidHandler(mVirtualDevID, mInterfaceType, mAddress, mKSNETHandler) == 0) {
					mKSNETHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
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
			// Reached when devices are attached but mInterfaceType is 0; nothing is closed on this
			// path.
			nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
		}
		}

		}else
		{
			// Opening again while connected changes nothing.
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		}

		return nRet;
	}

	@Override
	public long setTimeout(int nTimeout) {
		long nRet = 0;
		// Delegates to the parent but returns 0 whatever the parent does.
		super.setTimeout(nTimeout);
		return nRet;
	}

	@Override
	public long closeService(int timeout) {
		long nRet = 0;
		this.isConnected = false;
		// Releases only this instance's virtual slot; the shared connection is torn down once no
		// slot is marked connected.
		mConnectivityManager.setConnectedList(0, mVirtualDevID);

		if(mConnectivityManager.getConnectedListCnt() == 0) {
			mConnectivityManager.disconnect(mKSNETHandler);
		}

		mConnectivityHandler.setInterface(0, mVirtualDevID);
		mConnectivityHandler.setInterfaceAddress(null,  mVirtualDevID);
		mConnectivityHandler.setHandler(null, mVirtualDevID);
		mConnectivityManager.setDeviceID(0, mVirtualDevID);
		// openService tests mDevID after its slot scan, so resetting it keeps an earlier ID from
		// being reused when no slot is found.
		mDevID = 0;

		super.closeService(timeout);
		return nRet;
	}

	@Override
	public boolean isOpen() {
		return this.isConnected;
	}

	public long getDeviceId() {
		return Long.parseLong(Integer.toString(mDevID));
	}

	@Override
	public long directIO(byte[] data) {
		long nRet = 0;
		if (this.isConnected) {
			// Points the parent at this reader's device ID before delegating.
			super.setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	@Override
	public long selectForceConvertHIDInputDeviceTo(int nSelect) {
		// Performs nothing for this reader and reports 0.
		return 0;
	}

	@Override
	public long getResult() {
		return 0;
	}

	@Override
	public long setReadMode(int mode) {
		// Like directIO, points the parent at mDevID before delegating.
		super.setCurrentDeviceID(mDevID);
		return super.setReadMode(mode);
	}

	@Override
	public long getTransaction() {
		return super.getTransaction();
	}
	@Override
	public long setTransaction(int nTransType) {
		return super.setTransaction(nTransType);
	}

	public long getDeviceInformation(byte[] cmd, byte[] data)
	{
		if (this.isConnected) {

			// Request is the two cmd bytes plus the character '1'; up to 128 reply bytes come
			// back, so data must hold m_nRxSize bytes.
			byte	szDevInfo[] = new byte[3], szData[] = new byte[128];
			int	nSize = 0;
			m_nRxSize = 0;
			szDevInfo[nSize++] = cmd[0];
			szDevInfo[nSize++] = cmd[1];
			szDevInfo[nSize++] = (byte)'1';
			if ((nRet = SendRecv((byte)0xC0, szDevInfo, nSize, szData, true, 3000)) == 0) {
				System.arraycopy(szData, 0, data, 0, m_nRxSize);
				if (szData != null) {
					// Overwrites the local reply copy once its bytes are in data.
					Arrays.fill(szData, (byte) -1);
					Arrays.fill(szData, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long creditTransaction(byte[] currentTime, byte[] trasactionAmount, int nTimeOut,byte[] data, int[] nDataSize)
	{
		if (this.isConnected) {

			// Request is 12 time bytes, 9 amount bytes and two ASCII timeout digits, 23 bytes in
			// all; the inputs must hold at least 12 and 9 bytes.
			byte	szTradeReq[] = new byte[64], szData[] = new byte[2048];
			int		nSize = 0, i;
			m_nRxSize = 0;
			for (i = 0; i < 12; i++) {
				szTradeReq[nSize++] = currentTime[i];
			}
			for (i = 0; i < 9; i++) {
				szTradeReq[nSize++] = trasactionAmount[i];
			}
			// Zero-padded to two digits, e.g. a 7-second timeout is sent as '0','7'.
			byte[] byteData  = String.format("%02d",nTimeOut).getBytes();
			szTradeReq[nSize++] = byteData[0];
			szTradeReq[nSize++] = byteData[1];
			// The reply wait is the device timeout plus 5 seconds, e.g. 30 gives 35000 ms.
			if ((nRet = SendRecv((byte)0xC2, szTradeReq, nSize, szData, true, (nTimeOut * 1000) + 5000)) == 0) {
				System.arraycopy(szData, 0, data, 0, m_nRxSize);
				// nDataSize is optional; when given, its first element receives the reply length.
				if( nDataSize != null ) nDataSize[0] = m_nRxSize;
				if (szData != null) {
					Arrays.fill(szData, (byte) -1);
					Arrays.fill(szData, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long secondGenerate(byte[] currentTime, byte[] trasactionAmount, byte[] rspCode,byte[] icCode, byte[] emv, byte[] data)
	{
		if (this.isConnected) {
			// Body is time (12), amount (9), rspCode (2), icCode (3) and all of emv, so emv may
			// hold at most 486 bytes of the 512-byte buffer.
			byte	szPaySec[] = new byte[512], szData[] = new byte[128];
			int	nSize = 0;
			int i =0;
			m_nRxSize = 0;
			for ( i = 0; i < 12; i++) {
				szPaySec[nSize++] = currentTime[i];
			}
			for ( i = 0; i < 9; i++) {
				szPaySec[nSize++] = trasactionAmount[i];
			}
				szPaySec[nSize++] = rspCode[0];
				szPaySec[nSize++] = rspCode[1];
			for (i = 0; i < 3; i++) {
				szPaySec[nSize++] = icCode[i];
			}
			for (i = 0; i < emv.length; i++) {
				szPaySec[nSize++] = emv[i];
			}
			if ((nRet = SendRecv((byte)0xC3, szPaySec, nSize, szData, true, 5000)) == 0) {
				System.arraycopy(szData, 0, data, 0, m_nRxSize);
				if (szData != null) {
					Arrays.fill(szData, (byte) -1);
					Arrays.fill(szData, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	/**
	 * Sends two 0xC4 requests with the 16-byte serial number, first with the suffix 'K' and then
	 * with 'S'. The second reply is copied into data only when the first one's code is "00".
	 */
	public long checkIntegrity(byte[] serialNumber, byte[] data)
	{
		if (this.isConnected) {

			// One 17-byte request buffer is reused: 16 serial bytes then a one-letter suffix.
			byte	szCkInt[] = new byte[17], szData[] = new byte[128];
			int	nSize = 0;
			m_nRxSize = 0;
			for ( nSize = 0; nSize < 16; nSize++) {
				szCkInt[nSize] = serialNumber[nSize];
			}
			szCkInt[nSize++] = 'K';
			if ((nRet = SendRecv((byte)0xC4, szCkInt, nSize, szData, true, 3000)) == 0) {
				// data receives the first reply only when this exchange returns 0; otherwise it
				// keeps its earlier contents for the check below.
				System.arraycopy(szData, 0, data, 0, m_nRxSize);
			}
			nSize = 0;
			m_nRxSize = 0;
			for ( nSize = 0; nSize < 16; nSize++) {
				szCkInt[nSize] = serialNumber[nSize];
			}
			szCkInt[nSize++] = 'S';
			if ((nRet = SendRecv((byte)0xC4, szCkInt, nSize, szData, true, 3000)) == 0) {
				// The returned nRet is the second exchange's result.
				if (data[0] == '0' && data[1] == '0') {
					System.arraycopy(szData, 0, data, 0, m_nRxSize);
				}
				if (szData != null) {
					Arrays.fill(szData, (byte) -1);
					Arrays.fill(szData, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long fallbackTransaction(byte[] currentTime, int errorCode, int nTimeOut, byte[] data, int[] nDataSize)
	{
		if (this.isConnected) {

			// Body is 12 time bytes, 7 spaces, errorCode as two big-endian bytes and two ASCII
			// timeout digits; e.g. errorCode 258 is sent as 0x01, 0x02.
			byte	szData[] = new byte[64], response[] = new byte[2048];
			int		nSize = 0, i;
			m_nRxSize = 0;
			for (i =0; i < 12; i++) {
				szData[nSize++] = currentTime[i];
			}
			for (i = 0; i < 7; i++) {
				szData[nSize++] = ' ';
			}
			szData[nSize++] =  (byte)((errorCode >>> 8) & 0xff);
			szData[nSize++] = (byte)(errorCode & 0xff);
			byte[] byteData  = String.format("%02d",nTimeOut).getBytes();
			szData[nSize++] = byteData[0];
			szData[nSize++] = byteData[1];
			// Same wait rule as creditTransaction: nTimeOut seconds plus 5000 ms.
			if ((nRet = SendRecv((byte)0xC5, szData, nSize, response, true, (nTimeOut * 1000) + 5000)) == 0) {
				System.arraycopy(response, 0, data, 0, m_nRxSize);
				if( nDataSize != null ) nDataSize[0] = m_nRxSize;
				if (response != null) {
					Arrays.fill(response, (byte) -1);
					Arrays.fill(response, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long cancelTransaction(byte[] data)
	{
		if (this.isConnected) {

			byte	szData[] = new byte[1024];
			m_nRxSize = 0;
			// Sends command 0xC0 with no body and copies up to 1024 reply bytes into data.
			if ((nRet = SendRecv((byte)0xC0, null, 0, szData, true, 3000)) == 0) {
				System.arraycopy(szData, 0, data, 0, m_nRxSize);
			}
		}else{
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	/**
	 * Returns 0 once a reply frame is parsed (or right after writing when bResponse is false),
	 * MPOS_FAIL_RESOPNSE_ERROR on timeout, interrupt or NullPointerException, and MPOS_CANCEL_CARD
	 * when m_bReceiveData is false.
	 */
	public long SendRecv(byte byCmdID, byte[] byData, int nDataSize, byte[] byRxBuffer, boolean bResponse, int nTimeOut)
	{
		byte[] byRead = null;
		long 		nRet = 0;
		// Frame size is the body plus 11 fixed bytes; nTotalSize counts all bytes after the first
		// five, e.g. a 3-byte body gives a 14-byte frame with nTotalSize 9.
		byte		byCommand[] =  new byte[nDataSize + 11];
		int 		nSize = 0, nTotalSize = nDataSize + 6;
		boolean 	bHigh = true;
		int 		nLength = 0, HighLengthData = 0;
		nStep = KS_NET_STEP.STEP_INI;
		// Stale chunks from earlier traffic are dropped so only this request's reply is parsed.
		mServiceManager.getReaderQueue().clear();
		if( byRxBuffer != null ){
			Arrays.fill(byRxBuffer, (byte) 0);
		}
		try {
			byCommand[nSize++] = 31;
			byCommand[nSize++] = 84;
			byCommand[nSize++] = 0;
			// nTotalSize goes little-endian into bytes 3 and 4, while the inner length at bytes 6
			// and 7 is big-endian nDataSize + 2, e.g. 5 for a 3-byte body.
			byCommand[nSize++] = (byte)((nTotalSize) & 0xff);
			byCommand[nSize++] = (byte)(((nTotalSize) >> 8) & 0xff );
			byCommand[nSize++] = (byte)2;
			byCommand[nSize++] = (byte)((nDataSize+2) >>> 8 & 0xff);
			byCommand[nSize++] = (byte)((nDataSize+2) & 0xff);
			byCommand[nSize++] = byCmdID;
			for (int i = 0; i < nDataSize; i++) {
				byCommand[nSize++] = byData[i];
			}
			byCommand[nSize++] = 3;
			// Java evaluates the index nSize++ before the call, so getLRC sees nSize one past the
			// ETX and XORs indices 6 through the ETX byte.
			byCommand[nSize++] = getLRC(byCommand, nSize);

			// Every request is written to slot 10, whatever mVirtualDevID is.
			mServiceManager.getConnectivityManager().write(10, byCommand);

			if (bResponse == false) {
				return nRet;
			} else {
				m_nRxSize = 0;
			}

			long	lStartTime = System.currentTimeMillis();
			m_bReceiveData = true;
			BYTE:while (true) {
				// Waits at most one second per chunk so the timeout and cancel checks below run
				// even when nothing arrives.
				byRead = mServiceManager.getReaderQueue().poll(1000, TimeUnit.MILLISECONDS);
				// The first five bytes of each chunk are skipped; parser state carries over
				// between chunks, so a reply may arrive split across several reads.
				for(int i = 5; byRead != null && i < byRead.length; i++){
					byte ch = byRead[i];
					if (nStep == KS_NET_STEP.STEP_INI) {
						if (ch == 0x02) {
							nStep = KS_NET_STEP.STEP_LEN;
						}
					}
					else  if (nStep == KS_NET_STEP.STEP_LEN) {
						// The reply length is two bytes, high first; negative Java bytes are
						// lifted into 0 to 255, e.g. -1 becomes 255.
						if (bHigh) {
							if (ch < 0 )
								HighLengthData = (256 + ch);
							else
								HighLengthData = ch;
							bHigh = false;
						} else {
							int lowLengthData;
							if (ch < 0) {
								lowLengthData = (256 + ch);
							} else {
								lowLengthData = ch;
							}
							nLength = (HighLengthData<<8) | lowLengthData;
							nStep = KS_NET_STEP.STEP_CID;
							m_nRxSize = 0;
						}
					} else if (nStep == KS_NET_STEP.STEP_CID) {
						int cmdID;
						if(byCmdID < 0){
							cmdID = 256 + byCmdID;
						}else{
							cmdID = byCmdID;
						}

						int receiveCID;
						if(ch < 0){
							receiveCID = 256 + ch;
						}else{
							receiveCID = ch;
						}

						int errorCID = 214;
						// A matching reply carries the request ID with bit 0x10 set, e.g. 0xC2
						// (194) expects 0xD2 (210).
						if( (cmdID|0x10) == receiveCID ){
							nStep = KS_NET_STEP.STEP_DAT;
						}else if(receiveCID == errorCID){
							nStep = KS_NET_STEP.STEP_INI;
							bHigh = true;
						}else{
							nStep = KS_NET_STEP.STEP_MISMATCH;
						}
					} else if (nStep == KS_NET_STEP.STEP_DAT) {
						// Running out of byRxBuffer is handled like a wrong ID and restarts the
						// search.
						if (m_nRxSize >= byRxBuffer.length) {
							nStep = KS_NET_STEP.STEP_MISMATCH;
						} else {
							byRxBuffer[m_nRxSize++] = ch;
							// Data end after nLength - 2 bytes, e.g. a length of 5 yields 3 data
							// bytes; the next two bytes move through STEP_ETX and STEP_LRC to
							// STEP_END.
							if (m_nRxSize == nLength -2 ) {
								nStep = KS_NET_STEP.STEP_ETX;
							}
						}
					}
					else if (nStep == KS_NET_STEP.STEP_ETX) {
						nStep = KS_NET_STEP.STEP_LRC;
					}
					else if (nStep == KS_NET_STEP.STEP_LRC) {
						nStep = KS_NET_STEP.STEP_END;
						break;
					}

					// After a mismatch the rest of the chunk is abandoned and the parser waits for
					// a new 0x02 in a later chunk.
					if( nStep == KS_NET_STEP.STEP_MISMATCH ){
						nStep = KS_NET_STEP.STEP_INI;
						nLength = 0;
						bHigh = true;
						m_nRxSize = 0;
						break ;
					}
				}

				if( byRead != null ){
					Arrays.fill(byRead, (byte) -1);
					Arrays.fill(byRead, (byte) 0);
					System.gc();
					Runtime.getRuntime().gc();
				}

				// The labelled break leaves the outer loop; the inner break above only ends the
				// current chunk.
				if (nStep == KS_NET_STEP.STEP_END) break BYTE;

				if (m_bReceiveData == false)
					return BixolonConst.MPOS_CANCEL_CARD;
				// Elapsed time is checked only after each poll, so the wait can run past nTimeOut
				// by up to about one second.
				if (System.currentTimeMillis() - lStartTime > nTimeOut)
					return BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
			}
		}catch(InterruptedException ie){
			nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
			ie.printStackTrace();
		}catch(NullPointerException npe){
			nRet = BixolonConst.MPOS_FAIL_RESOPNSE_ERROR;
			npe.printStackTrace();
		}
		return nRet;
	}

	/**
	 * XORs nLRCLen - 7 bytes starting at index 6 and returns the low 8 bits. For the 14-byte
	 * example frame, nLRCLen is 14, so seven bytes, indices 6 to 12 (ETX), are XORed.
	 */
	public byte getLRC(byte[] data, int nLRCLen)
	{
		int  nLRC = 0, byteLRC;
		for (int i = 0; i < (nLRCLen - 7); i++)
		{
			if(data[i + 6] < 0) byteLRC =  256 + data[i + 6];
			else byteLRC = data[i + 6];
			nLRC ^= byteLRC;
		}
		return (byte)(nLRC & 0xff);
	}

	public byte CONVERTINT(byte character) {
		// Maps one ASCII hex digit to its value: '0' to '9' give 0 to 9 and 'A' to 'F' give 10 to
		// 15, e.g. 'F' (70) gives 70 - 65 + 10 = 15.
		return (byte)(character > '9' ? character - 65 + 10 : character - 48);
	}


	/**
	 * Reads the input two characters at a time, so its length must be even; e.g. "1F" gives the
	 * byte 0x1F.
	 */
	public byte[] convertHexaToInteger(byte[] szHexa) {
		byte[] szIntr = new byte[szHexa.length / 2];
		for (int i = 0, j = 0; j < szHexa.length; i++, j++) {
			byte bData = 0;
			bData = (byte)(CONVERTINT(szHexa[j]) << 4);
			bData += (byte)(CONVERTINT(szHexa[++j]) & 0x000F);
			szIntr[i] = bData;
		}
		return szIntr;
	}

	/**
	 * Collects an unsolicited notification frame (header 0x1F 0x54 0x00, ID 0xD6 at index 8) into
	 * the 14-byte byNotification buffer. Once that buffer is full, bytes 9 to 11 select status event 1003
	 * or 1002; a full buffer that matches neither is dropped.
	 */
	public void isDetectedIcCard(byte[] readData) {

		try {
			// Only chunks that begin with this header are appended; other chunks leave
			// byNotification untouched.
			if (readData.length > 8 && (readData[0] & 0xFF) == 0x1F && (readData[1] & 0xFF) == 0x54
					&& (readData[2] & 0xFF) == 0x00 && readData[8] == (byte) 0xD6) {

				// The frame length sits little-endian in bytes 3 and 4. Adding the 5-byte header
				// gives the number of bytes to keep, capped by what arrived and by the room left
				// in byNotification.
				int len = (readData[3] & 0xFF) + (((readData[4] & 0xFF)) * 256);

				// E.g. a length field of 9 keeps 9 + 5 = 14 bytes, exactly filling byNotification.
				int count = Math.min(readData.length, len + 5);
				byNotification.put(readData, 0, Math.min(count, byNotification.remaining()));
			}

			// Checked on every call; each branch clears the buffer so the next frame starts at
			// position 0.
			if(byNotification.position() == byNotification.capacity() && byNotification.get(8) == (byte) 0xD6) {
				if(byNotification.get(9) == (byte) 0x49 && byNotification.get(10) == (byte) 0x4E && byNotification.get(11) == (byte) 0x53){
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_IC_KSN_STATUS_INSERT_CARD));
					byNotification.clear();
				}
				else if (byNotification.get(9) == (byte) 0x44 && byNotification.get(10) == (byte) 0x45 && byNotification.get(11) == (byte) 0x4C){
					eventQueue.put(new StatusUpdateEvent(this, BixolonConst.MPOS_IC_KSN_STATUS_DELET_CARD));
					byNotification.clear();
				} else {
					byNotification.clear();
				}
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	public void executeRunnbles() {
		// Callbacks are created once per instance and reused across reconnects.
		if (eventCallbacks == null) {
			eventCallbacks = this.createEventCallbacks();
		}
		// Each call adds two tasks to the shared pool, one over the input and print queues and one
		// over eventQueue.
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue,
				printQueue));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));

	}

	/**
	 * Synchronized so concurrent first calls build a single pool; the static field shares it
	 * across instances until shutdownThreadPool clears it.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			if (this instanceof MPosIcKSNET) {
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
						MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
			}
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts running tasks; the loop then waits in 100 ms slices
			// (this.timeout stays 0 in this class) until every task has ended.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor
						.awaitTermination(
								(this.timeout > 0 ? this.timeout : 100),
								TimeUnit.MILLISECONDS))
					;
			} catch (InterruptedException e) {
			} finally {
				// Nulling in finally means the next getThreadPoolExecutor call builds a fresh pool
				// even if the wait was interrupted.
				threadPoolExecutor = null;
			}
		}
		// Pending events and queued tasks are discarded, not delivered.
		eventQueue.clear();
		workQueue.clear();
	}
	public EventCallbacks getEventCallbacks() {
		return this.eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosIcKSNETCallbacks();
	}


	/**
	 * Fires each event type to the matching listener Vector of the outer instance.
	 */
	protected class MPosIcKSNETCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosIcKSNET.this;
		}

		public void fireDataEvent(DataEvent e) {
			// Listeners run on the calling thread in registration order while the Vector is
			// locked, so another thread adding or removing a listener waits until every listener
			// returns; the other fire methods work the same way.
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					((DirectIOListener) directIOListeners.elementAt(x))
							.directIOOccurred(e);
				}
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) errorListeners.elementAt(x))
							.errorOccurred(e);
				}
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) outputCompleteListeners
							.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) statusUpdateListeners.elementAt(x))
							.statusUpdateOccurred(e);
				}
			}
		}

	}

	// Event Listeners
	protected Vector dataListeners = new Vector();
	/**
	 * Raw Vectors keep listeners in insertion order; adding one listener twice gets it called
	 * twice, and each remove drops one occurrence.
	 */
	protected Vector directIOListeners = new Vector();
	protected Vector errorListeners = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();

	public void addDataListener(DataListener l) {
		// Locking the same Vector the fire loop holds keeps registration from interleaving with
		// delivery.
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




}
