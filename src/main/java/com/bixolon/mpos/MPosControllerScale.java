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

public class MPosControllerScale extends MPosControllerDevices {

	private final static String TAG = "MPosControllerScale";

	public long nRet = 0;
	public int mDevID = 0;
	public boolean isConnected = false;

	private int timeout = 0;

	// Queues shared with the worker threads
	public static final LinkedBlockingQueue<MPosEvent> eventQueue;
	protected static final LinkedBlockingQueue<PrintJob> inputQueue;
	protected static final LinkedBlockingQueue<Runnable> workQueue;
	protected static final LinkedBlockingQueue<PrintJob> printQueue;
	protected static final LinkedBlockingQueue<Integer> outputIDQueue;

	protected static final int MAXIMUN_POOL_SIZE = 4;

	static {
		eventQueue = new LinkedBlockingQueue<MPosEvent>();
		inputQueue = new LinkedBlockingQueue<PrintJob>();
		workQueue = new LinkedBlockingQueue<Runnable>();
		printQueue = new LinkedBlockingQueue<PrintJob>();
		outputIDQueue = new LinkedBlockingQueue<Integer>();
	}

	private static ThreadPoolExecutor threadPoolExecutor;

	CountDownTimer mCountDownTimer = null;

	private final LinkedBlockingQueue<CountDownLatch> latchQueue;

	private EventCallbacks eventCallbacks;

	private final Handler mScaleHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mScaleHandler.handleMessage(" + msg + ")");

			switch (msg.what) {

				// state change: arg1 1000 = disconnected, 1002 = connect succeeded
				case BixolonConst.MESSAGE_STATE_CHANGE:
					if (msg.arg1 == BixolonConst.STATE_NONE) {
						if (isConnected) {
							isConnected = false;
							try {
								eventQueue.put(new StatusUpdateEvent(MPosControllerScale.this, BixolonConst.MPOS_PRINTER_OFFLINE));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					if (msg.arg1 == BixolonConst.STATE_CONNECTED) {

						if (mDevID == 0) {
							closeService(0);
							mScaleHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
						} else {
							executeRunnbles();
							isConnected = true;
							try {
								eventQueue.put(new StatusUpdateEvent(MPosControllerScale.this, BixolonConst.MPOS_PRINTER_ONLINE));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					break;

				// data read from the device
				case BixolonConst.MESSAGE_READ:

					byte[] readData = (byte[]) msg.obj;
					try {
						eventQueue.put(new DataEvent(MPosControllerScale.this, readData));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

			}
			return false;
		}

	});

	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}

	public int getCurrentDeviceID() {
		return this.mDevID;
	}

	public MPosControllerScale() {
		latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	}

	public long openService(Context context) {

		nRet = BixolonConst.MPOS_SUCCESS;

		if (isConnected == true) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mScaleHandler);
			if (nRet != BixolonConst.MPOS_SUCCESS) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			
			
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] list = MPosControllerConfig.searchDevices();
			
				if (list != null && list.length > 0) {
					ByteBuffer buffer = ByteBuffer.allocate(list.length);
					for (int i = 0; i < list.length; i++) {
						buffer.put((byte) list[i]);
					}
					
					buffer.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}
			}


			if (mConnectivityManager != null) {
				if (mInterfaceType != 0) {
					// take the first physically connected, not yet opened device id
					for (int i = 130; i < 140; i++) {	
						if (mConnectivityManager.getPhysicallyconnectedList(i) != 0 ) {
							if (mConnectivityManager.getConnectedList()[i] == 0) {
								mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
								break;	
							}
						}
					}
					
					if (mDevID != 0) {
						if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mScaleHandler) == BixolonConst.MPOS_SUCCESS) {
							mScaleHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
						} else {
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
	
	public long openService(int devID, Context context) {

		nRet = BixolonConst.MPOS_SUCCESS;
		
		if (isConnected == true) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mScaleHandler);
			if (nRet != BixolonConst.MPOS_SUCCESS) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			
			
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] list = MPosControllerConfig.searchDevices();
			
				if (list != null && list.length > 0) {
					ByteBuffer buffer = ByteBuffer.allocate(list.length);
					for (int i = 0; i < list.length; i++) {
						buffer.put((byte) list[i]);
					}
					
					buffer.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}
			}


			if (mConnectivityManager != null) {
				if (mInterfaceType != 0) {
					if (mConnectivityManager.getPhysicallyconnectedList(devID) != 0 ) {
						if (mConnectivityManager.getConnectedList()[devID] == 0) {
							mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
						}	
					}
					
					if (mDevID != 0) {
						if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mScaleHandler) == BixolonConst.MPOS_SUCCESS) {
							mScaleHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
						} else {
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

	public long setTimeout(int timeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		super.setTimeout(timeout);

		return nRet;
	}

	public long closeService(int closeTimeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		isConnected = false;
		
		if (mConnectivityManager != null) {
				mConnectivityManager.setConnectedList(0, mDevID);
			int cntConnected = mConnectivityManager.getConnectedListCnt();
			if (cntConnected == 0) {
				mConnectivityManager.disconnect(mScaleHandler);
			}
	
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
	
			mConnectivityManager.setDeviceID(0, mDevID);
		}

		mDevID = 0;
		super.closeService(closeTimeout);

		return nRet;
	}

	public boolean isOpen() {
		return isConnected;
	}

	public long getDeviceId() {
		return Long.parseLong(Integer.toString(mDevID));
	}

	public long directIO(byte[] data) {
		long nRet;

		if (isConnected == true) {
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	public long selectForceConvertHIDInputDeviceTo(final int deviceType) {
		return 0;
	}

	public long getResult() {
		return 0;
	}

	public long setReadMode(int control) {
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}

	public long getTransaction() {
		return super.getTransaction();
	}

	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}

	/**
	 * Starts the runnables that handle the input jobs and the events.
	 */
	public void executeRunnbles() {
		
		if (eventCallbacks == null) 
			eventCallbacks = createEventCallbacks();
		
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/**
	 * Returns a {@link ThreadPoolExecutor} object that will be used to execute
	 * the threads,</br>
	 * if the object is <code>null</code> then a new objet is created and
	 * returned.
	 * 
	 * @return The {@link ThreadPoolExecutor} object that will be used to
	 *         execute the threads
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null && this instanceof MPosControllerScale) {
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS,
					workQueue);
		}

		return threadPoolExecutor;
	}

	/**
	 * Releases all the threads that have been created for handle the
	 * {@link PrintJob} objects.
	 */
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();

			try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				// Do nothing
			} finally {
				threadPoolExecutor = null;
			}
		}

		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}
	
	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerScaleCallbacks();
    }
	

	protected class MPosControllerScaleCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerScale.this;
		}

		/**
		 * Notifies to the {@link DataListener} objects that a
		 * {@link DataEvent} event has ocurred.
		 * 
		 * @param e
		 *            The {@link DataEvent} object that contains the event
		 *            information
		 */
		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		/**
		 * Notifies to the {@link DirectIOListener} objects that a
		 * {@link DirectIOEvent} event has ocurred.
		 * 
		 * @param e
		 *            The {@link DirectIOEvent} object that contains the event
		 *            information
		 */
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
				}
			}
		}

		/**
		 * Notifies to the {@link ErrorListener} objects that a
		 * {@link ErrorEvent} event has ocurred.
		 * 
		 * @param e
		 *            The {@link ErrorEvent} object that contains the event
		 *            information
		 */
		public void fireErrorEvent(ErrorEvent e) {

			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
				}
			}
		}

		/**
		 * Notifies to the {@link OutputCompleteListener} objects that a
		 * {@link OutputCompleteEvent} event has ocurred.
		 * 
		 * @param e
		 *            The {@link OutputCompleteEvent} object that contains the
		 *            event information
		 */
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {

			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		/**
		 * Notifies to the {@link StatusUpdateListener} objects that a
		 * {@link StatusUpdateEvent} event has ocurred.
		 * 
		 * @param e
		 *            The {@link StatusUpdateEvent} object that contains the
		 *            event information
		 */
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {

			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
				}
			}

		}
	}

	protected Vector dataListeners = new Vector();

	protected Vector directIOListeners = new Vector();

	protected Vector errorListeners = new Vector();

	protected Vector outputCompleteListeners = new Vector();

	protected Vector statusUpdateListeners = new Vector();

	/**
	 * Adds a new {@link DataListener} listener.
	 * 
	 * @param l
	 *            The new {@link DataListener} listener
	 */
	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.addElement(l);
		}
	}

	/**
	 * Removes a {@link DataListener} listener.
	 * 
	 * @param l
	 *            The {@link DataListener} listener to be removed
	 */
	public void removeDataListener(DataListener l) {

		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	/**
	 * Adds a new {@link DirectIOListener} listener.
	 * 
	 * @param l
	 *            The new {@link DirectIOListener} listener
	 */
	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	/**
	 * Removes a {@link DirectIOListener} listener.
	 * 
	 * @param l
	 *            The {@link DirectIOListener} listener to be removed
	 */
	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	/**
	 * Adds a new {@link StatusUpdateListener} listener.
	 * 
	 * @param l
	 *            The new {@link StatusUpdateListener} listener
	 */
	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}

	/**
	 * Removes a {@link StatusUpdateListener} listener.
	 * 
	 * @param l
	 *            The {@link StatusUpdateListener} listener to be removed
	 */
	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}
}
