/*
 * Manages one device connection. openService picks a physically connected device, checks its
 * handler and posts a connect message. mTTYUSBHandler then starts the input and event runnables on
 * a pool shared by every instance, marks the controller connected and turns state changes and read
 * bytes into events on the static eventQueue. Those events reach listeners, kept in one Vector per
 * event type, through the inner callbacks class. directIO needs a finished open, and closeService
 * frees the device slot and resets mDevID.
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

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerTTYUSB extends MPosControllerDevices {
	
	private static final String TAG = "MPosControllerTTYUSB";
	
	/**
	 * Result of the last openService call; each call overwrites it from the start.
	 */
	public long nRet = 0; 
	/**
	 * 0 means no device is held. It is set from the connectivity manager's physically connected
	 * list, used as the key for that device's connectivity entries, and reset to 0 by
	 * closeService.
	 */
	public int mDevID = 0;
	
	/**
	 * Set to true only on the handler thread after a connect message; closeService and a
	 * disconnect message set it back to false.
	 */
	public boolean isConnected = false;
	/**
	 * When this is 0 or less, shutdownThreadPool waits for termination in 100 ms steps.
	 */
	private int timeout = 0;
	
	CountDownTimer mCountDownTimer = null;
	
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	
	/**
	 * Handles messages from the controller and updates the status
	 * 
	 */
	private final Handler mTTYUSBHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mTTYUSBHandler.handleMessage(" + msg + ")");
			
			switch(msg.what) {
			// The offline event is queued only on a connected-to-disconnected change, so a
			// disconnect while already disconnected queues nothing.
			case BixolonConst.MESSAGE_STATE_CHANGE: {
				// state change: 1000 = disconnect, 1002 = connect
				if (msg.arg1 == BixolonConst.STATE_NONE && isConnected) {
					isConnected = false;
					
					try {
						// eventQueue is an unbounded LinkedBlockingQueue, so put does not wait for
						// space; the event runnable drains it.
						eventQueue.put(new StatusUpdateEvent(MPosControllerTTYUSB.this, BixolonConst.MPOS_PRINTER_OFFLINE));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				
				if(msg.arg1 == BixolonConst.STATE_CONNECTED) {
					// mDevID is 0 when closeService ran before this message arrived. The follow-up
					// disconnect message then finds isConnected false and queues no offline event.
					if(mDevID == 0) {
						closeService(0);
						
						mTTYUSBHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
					} else {
						// The runnables are submitted before the online event is queued. Each
						// connect submits two tasks; with four core threads and an unbounded
						// workQueue, tasks beyond four wait in workQueue.
						executeRunnbles();
						isConnected = true;
						
						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerTTYUSB.this, BixolonConst.MPOS_PRINTER_ONLINE));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				break;
			}
			case BixolonConst.MESSAGE_READ: {
				// data read from the device
				byte[] readData = (byte[]) msg.obj;
				
				try {
					// msg.obj must be a byte[]; any other type throws ClassCastException on the
					// handler thread.
					eventQueue.put(new DataEvent(MPosControllerTTYUSB.this, readData));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				break;
			}
			default: {
				
			}
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});
	
			
	/**
	 * The thread pool created to process this controller's jobs asynchronously.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;
	
	/**
	 * The core and maximum size of the thread pool.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	
	/**
	 * Queues shared with the input and event runnables; workQueue feeds the thread pool.
	 * 
	 * @see MPosControllerTTYUSB#getThreadPoolExecutor()
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	/**
	 * Static, so every controller instance shares these queues. inputQueue and printQueue are
	 * handed together to each InputRunnable.
	 */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Task queue of the shared pool; because it is unbounded, the pool never grows past its core
	 * size.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	
	/**
	 * Null until the first connect message reaches executeRunnbles; getEventCallbacks returns null
	 * before then.
	 */
	private EventCallbacks eventCallbacks;
	
	/**
	 * Each Vector is guarded by its own monitor, both in the add and remove methods and while
	 * events are dispatched.
	 */
	protected Vector dataListeners = new Vector();
	protected Vector directIOListeners = new Vector();
	protected Vector errorListeners = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();

	@Override
	public long selectInterface(int interfaceType, String address) {

		return super.selectInterface(interfaceType, address);
	}
	
	@Override
	public int getCurrentDeviceID(){ return mDevID; }
	
	/**
	 * Returns 1 if already open, or the nonzero result of the base openService. Otherwise it
	 * returns 1005 when the device search finds nothing, 1001 for interface type 0 or 1006 when no
	 * free device is found or the handler check fails. A 0 result only means message 1002 was
	 * posted. isConnected becomes true later, on the handler thread.
	 */
	public long openService(Context ctx) {
		nRet = BixolonConst.MPOS_SUCCESS;
		if (isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			// A nonzero result from the base open is returned as is, before any cleanup.
			nRet = super.openService(ctx, mTTYUSBHandler);
			if (nRet != BixolonConst.MPOS_SUCCESS) return nRet;
			mServiceManager.setReaderQueue(readQueue);
			// The device search runs only when the connectivity manager lists no physically
			// connected device; a non-empty result lets the open go on to pick a device.
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] arr = MPosControllerConfig.searchDevices();
				if (arr != null && arr.length > 0) {
					ByteBuffer buffer = ByteBuffer.allocate(arr.length);
					for (int i = 0; i < arr.length; i++) {
						buffer.put((byte) arr[i]);
					}
					buffer.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}	
			}
			// With no connectivity manager, nRet stays 0 and no connect message is posted, so
			// isConnected does not become true.
			if(mConnectivityManager != null) {
				if(mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else {
					// Slots 120 to 129 are scanned in order, and the first one that is physically
					// present and not marked connected is taken. For example, if 120 is connected
					// and 121 is free, mDevID becomes the list's value at 121, not the index 121.
					for (int i = 120; i < 130; i++) {
						if (mConnectivityManager.getPhysicallyconnectedList(i) != 0 &&
								mConnectivityManager.getConnectedList()[i] == 0) {
							mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
							break;
						}
					}
					if (mDevID != 0) {
						// The connect message is posted only when the handler check returns
						// success; every other outcome closes and reports not connected.
						if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mTTYUSBHandler) == BixolonConst.MPOS_SUCCESS) {
							// Delivery is asynchronous on the handler's looper, so the caller gets
							// 0 before isConnected changes.
							mTTYUSBHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
						} else {
							nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
							closeService(0);
						}
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}

				}
			}
		}
		return nRet;
	}
	
	/**
	 * Same as openService(Context), but tries only slot devID. devID is used as an index into
	 * getConnectedList, so it must lie within that array. If the slot is busy or empty, mDevID
	 * stays 0 (closeService clears it) and the open fails with 1006.
	 */
	public long openService(int devID, Context ctx) {
		nRet = BixolonConst.MPOS_SUCCESS;
		if (isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(ctx, mTTYUSBHandler);
			if (nRet != BixolonConst.MPOS_SUCCESS) return nRet;
			mServiceManager.setReaderQueue(readQueue);
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] arr = MPosControllerConfig.searchDevices();
				if (arr != null && arr.length > 0) {
					ByteBuffer buffer = ByteBuffer.allocate(arr.length);
					for (int i = 0; i < arr.length; i++) {
						buffer.put((byte) arr[i]);
					}
					buffer.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}	
			}
			if (mConnectivityManager != null) {
				if (mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else {
					// devID is checked directly, with no scan, and getConnectedList is indexed
					// with it.
					if (mConnectivityManager.getPhysicallyconnectedList(devID) != 0 &&
							mConnectivityManager.getConnectedList()[devID] == 0) {
						mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
					}
					if (mDevID != 0) {
						if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mTTYUSBHandler) == BixolonConst.MPOS_SUCCESS) {
							mTTYUSBHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
						} else {
							nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
							closeService(0);
						}
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}	
				}
			}
		}
		return nRet;
	}
	

	@Override
	public long setTimeout(int timeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		// The base result is discarded; this method always returns success.
		super.setTimeout(timeout);
		return nRet;
	}

	@Override
	public long closeService(int closeTimeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		// Cleared first, so directIO reports not connected from here on.
		isConnected = false;
		int cntConnected;
		if (mConnectivityManager != null) {
			// The slot is freed before counting, so closing the last connected device brings the
			// count to 0 and disconnects the manager, while other open devices keep it up.
			mConnectivityManager.setConnectedList(0, mDevID);
			cntConnected = mConnectivityManager.getConnectedListCnt();
	     	if (cntConnected == 0) 
	     		mConnectivityManager.disconnect(mTTYUSBHandler);				
			// These per-device resets are keyed by mDevID, so they must run before mDevID is set
			// to 0.
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null,mDevID);
			mConnectivityHandler.setHandler(null,mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);	
		}
		mDevID = 0;
		super.closeService(closeTimeout);
		return nRet;
	}
	
	@Override
	public boolean isOpen() {
		return isConnected;
	}
	
	public long getDeviceId() {
		// Yields the same number as mDevID, widened to long.
		return Long.parseLong(Integer.toString(mDevID));
	}
	
	@Override
	public long directIO(byte[] data) {
		long ret;
		
		// The current device is set to mDevID before the base call so the base directIO targets
		// this controller's device.
		if (isConnected) {
			setCurrentDeviceID(mDevID);
			ret = super.directIO(data);
		} else {
			ret = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}		
		
		return ret;
	}
	
	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
	    // Always returns 0 without doing anything.
	    return 0L;
	}
	
	@Override
	public long getResult() {
	    // Always returns 0.
	    return 0L;
	}
	
	@Override
	public long setReadMode(int mode) {
		// Same device selection step as directIO, but this one runs whether or not the controller
		// is connected.
		setCurrentDeviceID(mDevID);
		return super.setReadMode(mode);
	}
	
	@Override
	public long getTransaction() {
		return super.getTransaction();
	}
	
	@Override
	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}
	
	public void executeRunnbles() {
		// The callbacks object is created once and kept across reconnects.
		if (eventCallbacks == null) eventCallbacks = createEventCallbacks();
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));	
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	protected EventCallbacks createEventCallbacks() {
		
		return new MPosControllerTTYUSBCallbacks();
	}
	
	/**
	 * Gets the thread pool created to process this controller's jobs asynchronously.
	 * 
	 * @return
	 * 	The thread pool, created if necessary.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			// The pool is static, so all controllers share one, with core and maximum size
			// MAXIMUN_POOL_SIZE and no keep-alive.
			if (this instanceof MPosControllerTTYUSB) 
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
		}
		
		return threadPoolExecutor;
	}
	
	/**
	 * Shuts down this controller's thread pool, releasing its resources.
	 */
	protected void shutdownThreadPool() {	
		if (threadPoolExecutor != null){
			// shutdownNow interrupts running tasks. The loop then waits until the pool terminates,
			// and the finally block clears the field so getThreadPoolExecutor builds a fresh pool
			// next time.
			threadPoolExecutor.shutdownNow();
		
			try {
				int timeout = this.timeout > 0 ? this.timeout : 100;
				
				while (!threadPoolExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS)) ;
			}
			catch (InterruptedException e) { }
			finally {
				threadPoolExecutor = null;
			}
		}
		// Both queues are static, so clearing them drops pending events and tasks for every
		// controller instance.
		eventQueue.clear();
		workQueue.clear();
	}
	
	public EventCallbacks getEventCallbacks()
	{
		return eventCallbacks;
	}	
	
	
	protected class MPosControllerTTYUSBCallbacks implements EventCallbacks
	{		
		/**
		 * Events report the outer controller as their source.
		 */
		public MPosControllerDevices getEventSource(){ return MPosControllerTTYUSB.this; }
		
		@Override
		public void fireDataEvent(DataEvent event)
		{
			// Holding the vector's lock while dispatching blocks add and remove calls from other
			// threads until every listener has returned. A listener that adds or removes on the
			// same thread still gets in, because the lock is reentrant; the loop walks a copy, so
			// that skips no other listener.
			synchronized (dataListeners) 
			{
				Object[] listeners = dataListeners.toArray();
		    	for (int x = 0; x < listeners.length; x++) 
		    		((DataListener)listeners[x]).dataOccurred(event);
		    }
		}
		
		@Override
		public void fireDirectIOEvent(DirectIOEvent event) 
		{
			synchronized (directIOListeners) 
			{
		    	// Follows the same locking rule as fireDataEvent, but indexes the live Vector
		    	// instead of a copy.
		    	for (int x = 0; x < directIOListeners.size(); x++) 
		    		((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(event);
		    }
		}
		
		@Override
		public void fireErrorEvent(ErrorEvent event)
		{
			synchronized (errorListeners)
			{
		    	for (int x = 0; x < errorListeners.size(); x++) 
		    		((ErrorListener)errorListeners.elementAt(x)).errorOccurred(event);
		    }
		}
		
		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent event)
		{
			synchronized (outputCompleteListeners) 
			{
		    	for (int x = 0; x < outputCompleteListeners.size(); x++) 
		    		((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(event);
		    }
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent event)
		{
			synchronized (statusUpdateListeners) 
			{
		    	for (int x = 0; x < statusUpdateListeners.size(); x++) 
		    		((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(event);
		    }
		}
		
	}
	
	/**
	 * No duplicate check is made: a listener added twice is called twice per event, and one remove
	 * call removes only its first occurrence.
	 */
	public void addDataListener(DataListener l) 
	{
		synchronized (dataListeners) 
		{
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) 
	{
		synchronized (dataListeners) 
		{
			dataListeners.removeElement(l);
		}
	}
	
	/**
	 * Same rules as addDataListener, for direct IO listeners.
	 */
	public void addDirectIOListener(DirectIOListener l) 
	{
		synchronized (directIOListeners) 
		{
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l)
	{
		synchronized (directIOListeners) 
		{
			directIOListeners.removeElement(l);
		}
	}
	
	/**
	 * Same rules as addDataListener, for status update listeners, which receive the online and
	 * offline events queued by the handler.
	 */
	public void addStatusUpdateListener(StatusUpdateListener l)
	{
		synchronized (statusUpdateListeners) 
		{
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l)
	{
		synchronized (statusUpdateListeners) 
		{
			statusUpdateListeners.removeElement(l);
		}
	}
	
}
