/*
 * Opens and closes a single reader device on the shared controller service, and turns that
 * service's handler messages into events for registered listeners. openService picks a free device
 * ID from the connectivity manager and posts a connected state message to mMSRHandler. When the
 * handler runs it starts the input and event runnables on a shared pool, marks the object
 * connected, queues an online status event and switches the read mode on. Read messages become
 * DataEvents on the static eventQueue, and MPosControllerMSRCallbacks passes each event kind to
 * its own listener vector. closeService releases the device entries and clears mDevID, so directIO
 * works only between an open that reached the handler and a close.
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

public class MPosControllerMSR extends MPosControllerDevices {

	private static final String TAG = "MPosControllerMSR";

	/**
	 * Used as both the core and the maximum size, so the pool always has a fixed four threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Static, so every instance shares one pool; it is created lazily in getThreadPoolExecutor and
	 * set back to null by shutdownThreadPool.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;
	
	/** The Constant eventQueue. */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	
	/** The Constant inputQueue. */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	
	/** The work queue. */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	/** The Constant printQueue. */
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	
	/** The output ID queue. */
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	/**
	 * Built on the first executeRunnbles call and reused after that.
	 */
	private EventCallbacks eventCallbacks;
	
	/**
	 * Holds the last openService result and is shared by both overloads; the other methods declare
	 * a local nRet that hides this field.
	 */
	public long nRet = 0;
	/**
	 * 0 means no device is held; openService sets it from the physically connected list and
	 * closeService resets it to 0.
	 */
	public int mDevID = 0;
	/**
	 * Becomes true only when the handler processes STATE_CONNECTED, not when openService returns;
	 * STATE_NONE and closeService set it back to false.
	 */
	public boolean isConnected = false;
	/**
	 * shutdownThreadPool waits in steps of this many milliseconds, or 100 ms when it is 0 or less.
	 */
	private int timeout = 0;
	CountDownTimer mCountDownTimer = null;

	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	private final Handler mMSRHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			Log.d(TAG, "mMSRHandler.handleMessage(" + msg + ")");
			
			switch (msg.what) {
			case BixolonConst.MESSAGE_STATE_CHANGE:

				// The offline event is queued only on a change from connected, so repeated
				// STATE_NONE messages add a single event.
				if (msg.arg1 == BixolonConst.STATE_NONE) {
					if(isConnected) {
						isConnected = false;
						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerMSR.this, BixolonConst.MPOS_PRINTER_OFFLINE));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
					// A connected message that arrives after closeService has cleared mDevID
					// closes again and posts STATE_NONE; isConnected is already false by then, so
					// that message queues no offline event.
					if(mDevID == 0){
						closeService(0);
						mMSRHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
					}else{
						// We are connected
						executeRunnbles();
						isConnected = true;
						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerMSR.this, BixolonConst.MPOS_PRINTER_ONLINE));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Runs after mDevID is known, because setReadMode sends the mode to
						// whatever device mDevID names.
						setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
					}
				}
				break;
			case BixolonConst.MESSAGE_READ:	// data read from the reader
				// msg.obj must be a byte array, or this cast throws ClassCastException.
				byte[] readData = (byte[]) msg.obj;
				try {
					// The queue has no capacity limit, so put does not wait for space; it throws
					// only if this thread is interrupted.
					eventQueue.put(new DataEvent(MPosControllerMSR.this, readData));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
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
	 * A success result only means STATE_CONNECTED was posted; isConnected turns true later, when
	 * mMSRHandler handles that message. While connected, the method returns MPOS_ALREADY_OPEN and
	 * changes nothing.
	 */
	public long openService(Context context) {
		nRet = BixolonConst.MPOS_SUCCESS;
		
		if(isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
			return nRet;
		}
		
		// Create service instance
		nRet = super.openService(context, mMSRHandler);
		
		if(nRet != BixolonConst.MPOS_SUCCESS) {
			return nRet;
		}
		
		mServiceManager.setReaderQueue(readQueue);
		// The device search runs only when the manager lists no physically connected devices.
		if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
			
			int[] arDevID = MPosControllerConfig.searchDevices();

			if (arDevID != null && arDevID.length > 0) {
				ByteBuffer buffer = ByteBuffer.allocate(arDevID.length);	//one device id 1byte.
				for (int i = 0; i < arDevID.length; i++) {
					buffer.put((byte) arDevID[i]);
				}
				buffer.array();
			} else {
				// If the search finds nothing, the service is closed and 1005 returned.
				nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
				closeService(0);
				return nRet;
			}
		}
		
		if(mConnectivityManager != null) {
			// An interface type of 0 gives MPOS_FAIL_INVALID_INTERFACE without choosing any
			// device.
			if(mInterfaceType == 0) {
				nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
			}else {
				// Scans IDs 30 through 39 and takes the first one that is physically present and
				// not yet marked connected. If all are taken, mDevID stays 0 (closeService clears
				// it).
				for(int i=30; i<40; i++){	//30 : 0x1E, 39 : 0x27
					// Example: if slot 30 is already marked connected and slot 31 is present but
					// free, mDevID takes the value stored for slot 31 and the loop stops.
					if(mConnectivityManager.getPhysicallyconnectedList(i) != 0)
					{
						if(mConnectivityManager.getConnectedList()[i] == 0) {	//not connected
							mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
							break;
						}
					}
				}
				
				if(mDevID != 0) {
					// STATE_CONNECTED is posted only if the connectivity handler accepts this
					// device, interface type, address and handler; any other result closes the
					// service and returns MPOS_FAIL_NOT_CONNECT.
					if(mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mMSRHandler) == BixolonConst.MPOS_SUCCESS) {
						mMSRHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
					}else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}
				}else {
					nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
					closeService(0);
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * Follows the same steps as openService(Context), but checks only the caller's devID, which
	 * must be a valid index into the connected list.
	 */
	public long openService(int devID, Context context) {
		nRet = BixolonConst.MPOS_SUCCESS;
		
		if(isConnected) {
			nRet = BixolonConst.MPOS_ALREADY_OPEN;
			return nRet;
		}
		
		// Create service instance
		nRet = super.openService(context, mMSRHandler);
		
		if(nRet != BixolonConst.MPOS_SUCCESS) {
			return nRet;
		}
		
		mServiceManager.setReaderQueue(readQueue);
		if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
			
			int[] arDevID = MPosControllerConfig.searchDevices();

			if (arDevID != null && arDevID.length > 0) {
				ByteBuffer buffer = ByteBuffer.allocate(arDevID.length);	//one device id 1byte.
				for (int i = 0; i < arDevID.length; i++) {
					buffer.put((byte) arDevID[i]);
				}
				buffer.array();
			} else {
				nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
				closeService(0);
				return nRet;
			}
		}
		
		if(mConnectivityManager != null) {
			if(mInterfaceType == 0) {
				nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
			}else if(mInterfaceType == 0) {
				nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
			}else {
				if(mConnectivityManager.getPhysicallyconnectedList(devID) != 0)
				{
					// mDevID is assigned only if that slot is free. Otherwise it stays 0
					// (closeService clears it) and the open fails with 1006.
					if(mConnectivityManager.getConnectedList()[devID] == 0) {	//not connected
						mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
					}
				}
				
				if(mDevID != 0) {
					if(mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mMSRHandler) == BixolonConst.MPOS_SUCCESS) {
						mMSRHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
					}else {
						nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
						closeService(0);
					}
				}else {
					nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
					closeService(0);
				}
			}
		}
		
		return nRet;
	}
	
	@Override
	public long setTimeout(int timeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		// The superclass result is ignored, so this always reports MPOS_SUCCESS.
		super.setTimeout(timeout);
		return nRet;
	}

	/**
	 * closeTimeout is passed on to the superclass.
	 */
	@Override
	public long closeService(int closeTimeout) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		int cntConnected = 0;

		// The read mode must be turned off before mDevID is cleared, because setReadMode targets
		// mDevID.
		setReadMode(BixolonConst.MPOS_READMODE_NONE);
		
		isConnected = false;

		if(mConnectivityManager != null) {
			// Marks this device's slot free; the link is disconnected only when no device remains
			// counted as connected, so other users of the same link keep it.
			mConnectivityManager.setConnectedList(0 ,mDevID);
			cntConnected = mConnectivityManager.getConnectedListCnt();
			if(cntConnected == 0) {
				mConnectivityManager.disconnect(mMSRHandler);
			}
			// Clears the interface type, address and handler stored under this device ID, so a
			// later open can claim the slot again.
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}

		// Reset before the superclass close, so isOpen and directIO see no device from here on.
		mDevID = 0;
		super.closeService(closeTimeout);
		return nRet;
	}

	@Override
	public boolean isOpen() {
		return isConnected;
	}
	
	public long getDeviceId() {
		// Gives the same value as widening mDevID to long.
		return Long.parseLong(Integer.toString(mDevID));
	}
	
	@Override
	public long directIO(byte[] data) {
		long nRet = BixolonConst.MPOS_SUCCESS;
		
		if(isConnected) {
			// The superclass sends to the current device ID, so it is set to this reader's ID
			// first; when not connected nothing is sent and MPOS_FAIL_NOT_CONNECT is returned.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		}else {
			nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
		}
		
		return nRet;
	}
	
	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		// Does nothing with deviceType and always returns 0.
		return 0;
	}

	@Override
	public long getResult() {
		// Always returns 0.
		return 0;
	}

	@Override
	public long setReadMode(int control) {
		// Sets the current device ID first, so the mode goes to this reader.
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
	 * Executes the Runnables.
	 */
	public void executeRunnbles() {

	    // The callbacks object is created once and kept across reconnections.
	    if (eventCallbacks == null) {
	      eventCallbacks = createEventCallbacks();
	    }

	    // Each connected message submits another pair of runnables; the pool has four threads and
	    // an unbounded workQueue, so tasks beyond four wait there until a thread is free.
	    getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
	    getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
 	}
	
	/**
	 * Gets the thread pool executor.
	 *
	 * @return the thread pool executor
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
	    
	    // Synchronized, so two threads calling at once cannot each create a pool; with a
	    // keep-alive of 0 and equal core and maximum sizes, the pool size stays fixed.
	    if (threadPoolExecutor == null && this instanceof MPosControllerMSR) {
	    	threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
	    }
	    return threadPoolExecutor;	    
	}
	
	
	/**
	 * Shutdown thread pool.
	 */
	protected void shutdownThreadPool() {
	    if (threadPoolExecutor != null) {
	      // shutdownNow interrupts running tasks, then the loop waits in timed steps until all
	      // have ended; an interrupt ends the wait early.
	      threadPoolExecutor.shutdownNow();
	      try {
	        while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
	      } catch (InterruptedException e) {
	      } finally {
	    	  // Cleared in finally even after an interrupt, so the next getThreadPoolExecutor call
	    	  // builds a new pool.
	    	  threadPoolExecutor = null;
	      }
	    }
	    
	    // Both queues are static, so this drops undelivered events and pending tasks for every
	    // instance, not just this one.
	    eventQueue.clear();
	    workQueue.clear();
	}


	/**
	 * Gets the event callbacks.
	 *
	 * @return the event callbacks
	 */
	public EventCallbacks getEventCallbacks() {
	    return eventCallbacks;
	}
	
	
    /**
     * Creates the event callbacks.
     *
     * @return the event callbacks
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerMSRCallbacks();
    }

    /**
	 * The Class MPosControllerMSRCallbacks.
	 */
	protected class MPosControllerMSRCallbacks implements EventCallbacks {
		
		public MPosControllerDevices getEventSource() {
			return MPosControllerMSR.this;
		}
		
		public void fireDataEvent(DataEvent e) {
	        // Each fire method holds its vector's lock for the whole loop, so add and remove calls
	        // on other threads wait until delivery ends, and listeners run on the firing thread.
	        synchronized(dataListeners) {
	            
	        	for(int x=0; x < dataListeners.size(); x++) {
	        		((DataListener)dataListeners.elementAt(x)).dataOccurred(e);
	        	}
			}
	    }


        public void fireDirectIOEvent(DirectIOEvent e) { 
            synchronized(directIOListeners) {
                for(int x=0; x < directIOListeners.size(); x++) {
                    ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e); 
                }
            }         
        }

        public void fireErrorEvent(ErrorEvent e) {
            synchronized(errorListeners) {
                for(int x=0; x < errorListeners.size(); x++) {
                    ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized(outputCompleteListeners) {
                for(int x=0; x < outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }          
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized(statusUpdateListeners) {
                for(int x=0; x < statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }            
        }
    }
	
	
	/** The data listeners. */
	protected Vector dataListeners = new Vector();
	
	/** The direct IO listeners. */
    protected Vector directIOListeners = new Vector();
    
    /** The error listeners. */
    protected Vector errorListeners = new Vector();
    
    /** The output complete listeners. */
    protected Vector outputCompleteListeners = new Vector();
    
    /** The status update listeners. */
    protected Vector statusUpdateListeners = new Vector();
	

	/**
	 * Adds a listener to receive device data events from the MPosControllerMSR.
	 *
	 * @param l				An object instance which implements the DataListener interface
	 */
	public void addDataListener(DataListener l)
	{
		synchronized (dataListeners)
		{
			// Uses the same lock as fireDataEvent and does not check for duplicates, so a listener
			// added twice gets each event twice.
			dataListeners.addElement(l);
		}
	}
	

	/**
	 * Removes a data listener.
	 *
	 * @param l				Registered object instance
	 */
	public void removeDataListener(DataListener l)
	{
		synchronized (dataListeners)
		{
			// Removes only the first matching entry, so a listener added twice must be removed
			// twice.
			dataListeners.removeElement(l);
		}
	}
	
	
	/**
	 * Adds a listener to receive the results of calls to the directIO method.
	 *
	 * @param l				An object instance of a class which implements DirectIOListener
	 */
	public void addDirectIOListener(DirectIOListener l)
	{
		synchronized (directIOListeners)
		{
			directIOListeners.addElement(l);
		}
	}
	
	
	/**
	 * Removes the directIO listener.
	 *
	 * @param l				The object instance
	 */
	public void removeDirectIOListener(DirectIOListener l)
	{
		synchronized (directIOListeners)
		{
			directIOListeners.removeElement(l);
		}
	}
	
	public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized(statusUpdateListeners) {
            // Shares the lock with fireStatusUpdateEvent, so a listener added during delivery
            // first receives the next event.
            statusUpdateListeners.addElement(l);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener l) 
    {
        synchronized(statusUpdateListeners) {
            statusUpdateListeners.removeElement(l);
        }
    }
	
}
