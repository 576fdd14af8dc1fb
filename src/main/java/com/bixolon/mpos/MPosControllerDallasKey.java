/*
 * Controls one device through the shared connectivity layer of MPosControllerDevices. openService
 * binds the controller to a free, physically connected device ID and posts STATE_CONNECTED to its
 * own Handler. On that message the Handler starts the input and event runnables on a shared
 * four-thread pool, sets isConnected, queues an online StatusUpdateEvent and turns on continuous
 * reading. Data read from the device reaches the same Handler as MESSAGE_READ and is wrapped in a
 * DataEvent on the static eventQueue. closeService undoes the open and resets mDevID to 0. The
 * queues and the executor are static, so every instance shares them.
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

/**
 * {@link MPosControllerDallasKey} Class<br>
 * 
 * Controls the DallasKey device.<br>
 */
public class MPosControllerDallasKey extends MPosControllerDevices {

	private static final String TAG = "MPosControllerDallasKey";
	
	/**
	 * Static, so one pool serves every instance; getThreadPoolExecutor creates it on demand and
	 * shutdownThreadPool sets it back to null.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Dispatches events to the registered listeners.
	 */
	protected class MPosControllerDallasKeyCallbacks implements EventCallbacks {
		/**
		 * Returns the outer controller, so events name the controller, not this callback object,
		 * as their source.
		 */
		public MPosControllerDevices getEventSource() {
			return MPosControllerDallasKey.this;
		}

		/**
		 * Each fire method holds the Vector's lock for the whole loop, so add or remove calls on
		 * another thread wait until delivery ends, and a listener that blocks also blocks
		 * registration.
		 */
		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++)
					((DataListener) dataListeners.elementAt(x))
							.dataOccurred(e);
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++)
					((DirectIOListener) directIOListeners.elementAt(x))
							.directIOOccurred(e);
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++)
					((ErrorListener) errorListeners.elementAt(x))
							.errorOccurred(e);
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++)
					((OutputCompleteListener) outputCompleteListeners.elementAt(x))
							.outputCompleteOccurred(e);
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener) statusUpdateListeners.elementAt(x))
							.statusUpdateOccurred(e);
			}
		}

	}

	/**
	 * Used as both core and maximum size, so the pool never grows past four threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Public and static: all instances put their events into this one queue, and
	 * shutdownThreadPool empties it.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

	/**
	 * Handed, together with printQueue, to each InputRunnable that executeRunnbles starts.
	 */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Backing queue of the shared executor; it is unbounded, so tasks beyond the four running ones
	 * wait here instead of being rejected.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	/**
	 * Stays null until the first executeRunnbles call, then is kept.
	 */
	private EventCallbacks eventCallbacks;

	/**
	 * {@link #nRet} <br>
	 * Result of the last openService call.<br>
	 */
	public long nRet = 0;

	/**
	 * Device ID bound by openService; 0 means no device, and the handler treats STATE_CONNECTED
	 * with 0 as a failed open.
	 */
	public int mDevID = 0;

	/**
	 * Set true only by the handler on STATE_CONNECTED; set false on STATE_NONE and by
	 * closeService. While it is true, openService returns MPOS_ALREADY_OPEN.
	 */
	public boolean isConnected = false;

	/**
	 * Read only by shutdownThreadPool as its wait step; setTimeout passes its value to the base
	 * class and leaves this field unchanged.
	 */
	private int timeout = 0;

	/**
	 * Widens mDevID to long by way of its decimal text, so 72 gives 72L.
	 */
	public long getDeviceId() {
		return Long.parseLong(Integer.toString(mDevID));
	}

	CountDownTimer mCountDownTimer = null;

	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	/**
	 * Handler(Callback) runs on the Looper of the thread that builds this controller; returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private final Handler mDallasKeyHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					Log.d(TAG, "mDallasKeyHandler.handleMessage(" + msg + ")");

					switch (msg.what) {
					case BixolonConst.MESSAGE_READ:
						// Data read from the device.
						byte[] readData = (byte[]) msg.obj;

						try {
							eventQueue.put(new DataEvent(
									MPosControllerDallasKey.this, readData));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						break;
					case BixolonConst.MESSAGE_STATE_CHANGE:
						// Connection state changed.
						switch (msg.arg1) {
						case BixolonConst.STATE_NONE:
							// Only a controller that was connected reports offline, so a
							// STATE_NONE after a failed open queues nothing.
							if (msg.arg1 == BixolonConst.STATE_NONE
									&& isConnected) {
								isConnected = false;
								try {
									eventQueue
											.put(new StatusUpdateEvent(
													MPosControllerDallasKey.this,
													BixolonConst.MPOS_PRINTER_OFFLINE));
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							break;

						case BixolonConst.STATE_CONNECTED:
							if (mDevID != 0) {
								// The runnables start before isConnected is set and the online
								// event is queued; reading is switched to always last.
								executeRunnbles();
								isConnected = true;
								try {
									eventQueue
											.put(new StatusUpdateEvent(
													MPosControllerDallasKey.this,
													BixolonConst.MPOS_PRINTER_ONLINE));
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
							} else if (mDevID == 0) {
								// With no device bound, the service is closed and STATE_NONE is
								// posted back to this handler; isConnected is already false, so no
								// offline event follows.
								closeService(0);
								mDallasKeyHandler.obtainMessage(
										BixolonConst.MESSAGE_STATE_CHANGE,
										BixolonConst.STATE_NONE, 0)
										.sendToTarget();
							}
							break;

						}
						break;

					}
					return false;
				}
			});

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
	public int getCurrentDeviceID() {
		return mDevID;
	}


	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		return 0L;
	}

	@Override
	public long getResult() {
		return 0L;
	}


	/**
	 * Opens the base service with this handler, hands readQueue to the service manager, makes sure
	 * a device is physically known (searching when none is), binds the first free ID in slots 70
	 * to 79 and posts STATE_CONNECTED. MPOS_SUCCESS means the message was posted; isConnected
	 * turns true only when the handler runs.
	 */
	public long openService(Context context) {
		nRet = BixolonConst.MPOS_SUCCESS;

		if (isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {
			nRet = super.openService(context, mDallasKeyHandler);

			// A base failure returns at once, without calling closeService.
			if (nRet != BixolonConst.MPOS_SUCCESS) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);

			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				// The search runs only when the physical list is empty; any non-empty result lets
				// the open go on, and each ID is copied as its low 8 bits, so 330 becomes 74.
				int[] devArr = MPosControllerConfig.searchDevices();
				if ((devArr != null) && (devArr.length > 0)) {
					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

					for (int i = 0; i < devArr.length; ++i) {
						dataBuf.put((byte) devArr[i]);
					}

					dataBuf.array();
				} else {
					// Nothing found: the service is closed and 1005 returned.
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}
			}

			// When mConnectivityManager is null, nRet stays MPOS_SUCCESS and no device is bound.
			if (mConnectivityManager != null) {
				if (mInterfaceType != 0) {
					// Pick the first physically connected device in 70..79 that is not yet in use.
					for (int i = 70; i < 80; ++i) {
						if ((mConnectivityManager
								.getPhysicallyconnectedList(i) != 0)
								&& (mConnectivityManager.getConnectedList()[i] == 0)) {
							// Stores the value held in slot i, not the index i itself.
							mDevID = mConnectivityManager
									.getPhysicallyconnectedList(i);
							break;
						}
					}

					if (mDevID != 0) {
						// The device counts as open only once checkInvalidHandler accepts this
						// handler for mDevID, the interface type and the address.
						if (mConnectivityHandler.checkInvalidHandler(
								mDevID, mInterfaceType, mAddress,
								mDallasKeyHandler) == BixolonConst.MPOS_SUCCESS) {
							mDallasKeyHandler.obtainMessage(
									BixolonConst.MESSAGE_STATE_CHANGE,
									BixolonConst.STATE_CONNECTED, 0)
									.sendToTarget();

						} else {
							nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
							closeService(0);
						}
					} else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}

				} else {
					// With interface type 0 no slot is tried and the base service stays open.
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				}
			}
		}

		return nRet;
	}

	/**
	 * Takes the same steps as openService(Context) but tries only the slot devID; devID indexes
	 * getConnectedList() directly, so it must lie within that array.
	 */
	public long openService(int devID, Context context) {
		nRet = BixolonConst.MPOS_SUCCESS;
		if (isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
		} else {

			nRet = super.openService(context, mDallasKeyHandler);

			if (nRet != BixolonConst.MPOS_SUCCESS) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);

			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] devArr = MPosControllerConfig.searchDevices();
				if ((devArr != null) && (devArr.length > 0)) {
					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

					for (int i = 0; i < devArr.length; ++i) {
						dataBuf.put((byte) devArr[i]);
					}

					dataBuf.array();
				} else {
					nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
					closeService(0);
					return nRet;
				}
			}

			if (mConnectivityManager != null) {
				if (mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else if (mInterfaceType == 0) {
					nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
				} else {
					if ((mConnectivityManager.getPhysicallyconnectedList(devID) != 0)
							&& (mConnectivityManager.getConnectedList()[devID] == 0)) {
						mDevID = mConnectivityManager
								.getPhysicallyconnectedList(devID);
					}

					// mDevID stays 0 (closeService clears it) if this slot was not free.
					if (mDevID != 0) {
						if (mConnectivityHandler.checkInvalidHandler(
								mDevID, mInterfaceType, mAddress,
								mDallasKeyHandler) == BixolonConst.MPOS_SUCCESS) {
							mDallasKeyHandler.obtainMessage(
									BixolonConst.MESSAGE_STATE_CHANGE,
									BixolonConst.STATE_CONNECTED, 0)
									.sendToTarget();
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
	 * Passes timeout to the base class and returns MPOS_SUCCESS whatever the base does.
	 */
	public long setTimeout(int timeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		super.setTimeout(timeout);
		return nRet;
	}

	/**
	 * Turns off reading, frees this device's connection slot and handler entries, and drops the
	 * shared connection only when no device is still connected. Passes closeTimeout to the base
	 * class.
	 */
	public long closeService(int closeTimeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;

		// Reading is turned off first, while mDevID still names the device, because setReadMode
		// targets mDevID.
		setReadMode(BixolonConst.MPOS_READMODE_NONE);

		isConnected = false;

		if (mConnectivityManager != null) {

			// Frees only this ID's slot; the shared connection is dropped after the last slot is
			// freed, so other controllers keep theirs.
			mConnectivityManager.setConnectedList(0, mDevID);
			int cntConnected = mConnectivityManager.getConnectedListCnt();
			if (cntConnected == 0) {
				mConnectivityManager.disconnect(mDallasKeyHandler);
			}
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}
		// Cleared only after the per-ID tables are reset, because those calls are keyed by the old
		// ID.
		mDevID = 0;
		super.closeService(closeTimeout);
		return nRet;
	}

	public boolean isOpen() {
		return isConnected;
	}

	@Override
	public long directIO(byte[] data) {
		long nRet;

		if (isConnected) {
			// Sets the base class's current device to mDevID before the write, so the data goes to
			// this controller's device.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		} else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		return nRet;
	}

	@Override
	public long setReadMode(int control) {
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
	 * Runs on each STATE_CONNECTED that has a device, and every call submits two more tasks to the
	 * shared pool. If earlier tasks are still running, a third connect's tasks wait in workQueue.
	 */
	public void executeRunnbles() {
		if (eventCallbacks == null)
			eventCallbacks = createEventCallbacks();

		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));

		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		// Builds the pool on first use with four core and maximum threads, zero keep-alive and
		// workQueue as its queue.
		if (threadPoolExecutor == null) {
			if (this instanceof MPosControllerDallasKey) {
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
						MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, workQueue);
			}
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts running tasks; the loop then waits in steps of timeout ms, or
			// 100 ms when timeout is 0 or less, until all tasks end. An interrupt ends the wait
			// early; either way the field is nulled, so the next getThreadPoolExecutor call builds
			// a new pool.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination((timeout > 0) ? timeout
						: 100, TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {
			} finally {
				threadPoolExecutor = null;
			}
		}
		// inputQueue, printQueue and outputIDQueue are not cleared here and keep their contents.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		// Factory that executeRunnbles calls only while eventCallbacks is null, so once per
		// instance.
		return new MPosControllerDallasKeyCallbacks();
	}

	// DataListener registration.
	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			// The same listener can be added twice and then gets each event twice; removeElement
			// drops only the first match.
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	// DirectIOListener registration.
	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			// Locks the same Vector as fireDirectIOEvent, so registration waits while an event is
			// being delivered.
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	// StatusUpdateListener registration.
	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			// Status listeners get the online and offline StatusUpdateEvents that the handler
			// queues.
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}

}
