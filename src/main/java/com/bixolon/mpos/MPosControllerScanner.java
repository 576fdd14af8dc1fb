/*
 * Opens a scanner device through the parent device-controller service and turns the service's
 * handler messages into events. openService picks a device ID from the connectivity manager and,
 * once the handler is validated, posts a connected message back to mScannerHandler. The handler
 * then starts the runnables, marks the scanner connected and wraps status changes and read bytes
 * into StatusUpdateEvent and DataEvent objects on the static eventQueue, which is handed to an
 * EventRunnable on a shared thread pool. Listener Vectors are read by the callbacks object under
 * their own locks, and closeService clears the read mode, registrations and mDevID.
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

public class MPosControllerScanner extends MPosControllerDevices {

	private static final String TAG = "MPosControllerScanner";
	/**
	 * One pool for every instance, built lazily by getThreadPoolExecutor and set back to null by
	 * shutdownThreadPool.
	 */
	private static ThreadPoolExecutor threadPoolExecutor = null;
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * These queues are static, so every instance shares them; the handler puts status and data
	 * events into eventQueue.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue          = new LinkedBlockingQueue<MPosEvent>();	
	protected static final LinkedBlockingQueue<PrintJob>  inputQueue       = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable>  workQueue        = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob>  printQueue       = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer>   outputIDQueue    = new LinkedBlockingQueue<Integer>();

	/**
	 * Holds the result of the last openService call, such as success, already open or not
	 * connected.
	 */
	public  long nRet = 0L;
	/**
	 * Zero means no device is selected; openService sets it from the connectivity manager and
	 * closeService resets it to 0.
	 */
	public  int mDevID = 0;
	public  boolean isConnected = false;

	/**
	 * Wait step in milliseconds for shutdownThreadPool; when it is not positive, 100 ms is used.
	 */
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;

	private EventCallbacks eventCallbacks;
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	/**
	 * Built with only a callback, so the Handler is bound to the Looper of the thread that creates
	 * this object, and its messages run on that thread.
	 */
	private final Handler mScannerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			byte[] readData;
			Log.d(TAG, "mScannerHandler.handleMessage("+msg+")");
			switch (msg.what) {
			// state change
			case BixolonConst.MESSAGE_STATE_CHANGE:
				// connection lost
				if (msg.arg1 == BixolonConst.STATE_NONE && isConnected){
					// The isConnected guard means only the first STATE_NONE after a connection
					// posts an offline event, so repeated STATE_NONE messages add nothing.
					isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(MPosControllerScanner.this, BixolonConst.MPOS_PRINTER_OFFLINE));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// service opened
				if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
					// A connected message with no device selected is undone: closeService sets
					// isConnected to false, so the STATE_NONE posted next produces no offline
					// event.
					if (mDevID == 0) {
						closeService(0);
						mScannerHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
					} else {
						// The runnables are submitted before the online event is queued, so the
						// event is not put on the queue before they are started.
						executeRunnbles();
						isConnected = true;
						try 
						{
							eventQueue.put(new StatusUpdateEvent(MPosControllerScanner.this, BixolonConst.MPOS_PRINTER_ONLINE));
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}				
						// Read mode is switched on only after the connection is marked, so scanned
						// bytes start arriving as MESSAGE_READ.
						setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
					}
				} 				
				break;
			// data read from the scanner
			case BixolonConst.MESSAGE_READ:
				readData = (byte[])msg.obj;
				try {
					eventQueue.put(new DataEvent(MPosControllerScanner.this, readData));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				break;
				
			default:break;
			}
			// Returning false lets the Handler run its own handleMessage after this callback.
			return false;
		}
	});
	
	@Override
	public long selectInterface(int interfaceType, String address) {

		return super.selectInterface(interfaceType, address);
	}

	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}
	
	/**
	 * Opens the parent service with this handler, hands the read queue to the service manager,
	 * then picks the first free device in slots 40 to 49. Success here means only that a connected
	 * message was posted: isConnected becomes true later, when the handler runs.
	 */
	public long openService(Context context) {
		nRet = BixolonConst.MPOS_SUCCESS;
		if(isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mScannerHandler);
			if(nRet != BixolonConst.MPOS_SUCCESS){
				return nRet;
			}
			mServiceManager.setReaderQueue(this.readQueue);
			// When nothing is physically connected, devices are searched for. If none are found,
			// the service is closed and 1005 returned.
			if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0){
	    		// Runs only when no device is physically connected; a null or empty search result
	    		// closes the service and returns MPOS_FAIL_NO_RESPONSE.
	    		int[] devArr = MPosControllerConfig.searchDevices();
	    		
	    		if(devArr != null && devArr.length > 0){
	    			ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
	    			for (int i = 0; i < devArr.length; i++) {
		    			dataBuf.put((byte) devArr[i]);
					}
	    			dataBuf.array();
	    		} else {
	    			nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
	    			closeService(0);
	    			return nRet;
	    		}
	    	}
			if(mConnectivityManager != null){
				
				if (mInterfaceType != 0) {
					// take the first physically connected, not yet opened device in slots 40..49
					int i = 40;
						// Only slots 40 to 49 are scanned. The first slot that is physically
						// present and not yet in the connected list wins. If no slot matches,
						// mDevID stays 0 (closeService clears it).
						while(i < 50){
							if(mConnectivityManager.getPhysicallyconnectedList(i) != 0 
									&& mConnectivityManager.getConnectedList()[i] == 0){
					    		mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
					    		break;
					    	}
							i++;
						}
				
					if (mDevID != 0) {
						
						// The connected state is posted as a message rather than set directly, so
						// isConnected, the runnables and the read mode change on the handler's
						// thread after this method returns.
						if(mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mScannerHandler) == BixolonConst.MPOS_SUCCESS) {
							mScannerHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
						} else{
						    nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						    closeService(0);
						}

					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}
				} else {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				}
			}
		}
		return nRet;
	}
	
    /**
     * Same sequence as openService(Context), but only the given slot is checked. devID indexes the
     * array from getConnectedList, so it must lie inside that array's bounds.
     */
    public long openService(int devID, Context context) {
		
		nRet = BixolonConst.MPOS_SUCCESS;
		if(isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mScannerHandler);
			if(nRet != BixolonConst.MPOS_SUCCESS){
				return nRet;
			}
			mServiceManager.setReaderQueue(this.readQueue);
			if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0){
	    		int[] devArr = MPosControllerConfig.searchDevices();
	    		
	    		if(devArr != null && devArr.length > 0){
	    			ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
	    			for (int i = 0; i < devArr.length; i++) {
		    			dataBuf.put((byte) devArr[i]);
					}
	    			dataBuf.array();
	    		} else {
	    			nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
	    			closeService(0);
	    			return nRet;
	    		}
	    	}
			if(mConnectivityManager != null){
				
				// A zero interface type means no interface was selected, and no device lookup is
				// made.
				if (mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else {
					if(mConnectivityManager.getPhysicallyconnectedList(devID) != 0 
							&& mConnectivityManager.getConnectedList()[devID] == 0){
			    		mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
			    	}
				
					if (mDevID != 0) {
						
						if(mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mScannerHandler) == BixolonConst.MPOS_SUCCESS) {
							mScannerHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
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
	 * Forwards the value to the parent and returns MPOS_SUCCESS whatever the parent does.
	 */
	@Override
	public long setTimeout(int timeout) {

		long nRet = BixolonConst.MPOS_SUCCESS;
		super.setTimeout(timeout);

		return nRet;

	}
	
	@Override
	public long closeService(int closeTimeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;

		// Read mode is cleared first, while mDevID still names the device, because setReadMode
		// targets mDevID.
		setReadMode(BixolonConst.MPOS_READMODE_NONE);
		isConnected = false;
		if(mConnectivityManager != null){
			// Marks this device as no longer opened; the link is dropped only when no other device
			// remains in the connected list.
			mConnectivityManager.setConnectedList(0, mDevID);
			int cntConnected = mConnectivityManager.getConnectedListCnt();
			if (cntConnected == 0) {
				mConnectivityManager.disconnect(mScannerHandler);
			}
			// Interface, address and handler entries for this device are cleared before mDevID is
			// reset, since they are keyed by it.
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null,mDevID );
			mConnectivityHandler.setHandler(null,mDevID );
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
		// Returns mDevID widened to a long; for example, 42 gives 42L.
		return Long.parseLong(Integer.toString(mDevID));
	}

	@Override
	public long directIO(byte data[]) {
		long nRet;
		if(isConnected){
			// The parent sends to the current device, so it is pointed at this scanner first; when
			// not connected, nothing is sent and MPOS_FAIL_NOT_CONNECT is returned.
			setCurrentDeviceID(mDevID);
			nRet =  super.directIO(data);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		// Does nothing and reports 0.
		return 0L;
	}
	
	@Override
	public long getResult() {
		return 0;
	}
	
	@Override
	public long setReadMode(int control) {
		// When mDevID is 0, as after closeService, the current device is set to 0 before the
		// parent call.
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}

	@Override
	public long getTransaction() {
		return super.getTransaction();
	}


	@Override
	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}

	/**
	 * Creates the callbacks object once and keeps it; each call submits a new InputRunnable and
	 * EventRunnable to the shared pool.
	 */
	public void executeRunnbles(){
		

		if(eventCallbacks == null){
			eventCallbacks = createEventCallbacks();
		}
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));

	}
	
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null){
			if(this instanceof MPosControllerScanner){
				// Core and maximum size are both MAXIMUN_POOL_SIZE (4), so at most four tasks run
				// at once and later ones wait in the unbounded workQueue.
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
			}
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts running tasks; the pool reference is cleared in finally, so
			// the next getThreadPoolExecutor call builds a new pool.
			threadPoolExecutor.shutdownNow();

			try {
				while (!threadPoolExecutor.awaitTermination((timeout > 0 ? timeout : 100), TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e){

			} finally {
				threadPoolExecutor = null;
			}

		}

		// Pending events and queued tasks are dropped, so none carry over to a later connection.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks(){
		return eventCallbacks;
	}

	/**
	 * Factory for the callbacks object that executeRunnbles stores.
	 */
	protected EventCallbacks createEventCallbacks(){
		return new MPosControllerScannerCallbacks();
	}

	//************************ CALLBACKS(MPosControllerScannerCallbacks) ***************************

	protected class MPosControllerScannerCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerScanner.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {

			// The listener list stays locked while every listener runs, so add and remove calls on
			// other threads wait until dispatch ends.
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++)
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
			}

		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {

			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++)
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
			}

		}

		@Override
		public void fireErrorEvent(ErrorEvent e) {

			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++)
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
			}

		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {

			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++)
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
			}

		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {

			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
			}

		}

	}


	//********************** Register for callback notifications ********************************

	protected Vector dataListeners       = new Vector();
	protected Vector directIOListeners   = new Vector();
	protected Vector errorListeners      = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners   = new Vector();

	/**
	 * No duplicate check: a listener added twice is called twice per event, and removeElement
	 * removes only its first occurrence.
	 */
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

	/**
	 * Status listeners are the ones reached by the online and offline events that the handler
	 * queues when the connection state changes.
	 */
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
