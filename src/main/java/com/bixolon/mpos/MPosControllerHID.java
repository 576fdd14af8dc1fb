/*
 * Connects an mPOS device over HID and turns connection-state and read messages from the
 * connectivity layer into events. openService picks a device ID from the connectivity manager's
 * physically-connected list, registers mHIDHandler for it, then posts STATE_CONNECTED to that
 * handler. Handling that message starts InputRunnable and EventRunnable on a shared pool, marks
 * the controller connected, queues an online status event and turns continuous reading on. Status
 * and data events go into the static eventQueue, and MPosControllerHIDCallbacks hands each event
 * to the listeners in the matching Vector. closeService undoes the connection and resets mDevID to
 * 0, and the static queues and pool are shared by every instance.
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

public class MPosControllerHID extends MPosControllerDevices{
    private static final String TAG = "MPosControllerHID";

    /**
     * Used as both core and maximum size; because workQueue is unbounded, tasks beyond four
     * running ones wait in the queue rather than adding threads.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;

    /**
     * Static, so all instances share one pool; built lazily by getThreadPoolExecutor and set back
     * to null by shutdownThreadPool so the next call builds a new one.
     */
    private static ThreadPoolExecutor threadPoolExecutor = null;

    /**
     * Public and static: the handler puts status and data events here, and EventRunnable is given
     * this same queue when the connection comes up.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

    /**
     * Handed to InputRunnable together with printQueue on each connect.
     */
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();

    /**
     * Backing queue of the pool; shutdownThreadPool clears it.
     */
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();

    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

    /**
     * Created once, on the first executeRunnbles call, and kept across later reconnects.
     */
    private EventCallbacks eventCallbacks;

    /**
     * Result of the last openService call, also returned by it.
     */
    public long nRet = 0;
    /**
     * 0 means no device is selected; openService sets it from the connectivity manager and
     * closeService resets it to 0.
     */
    public int mDevID = 0;

    /**
     * Becomes true only when the handler processes STATE_CONNECTED with a nonzero mDevID, so it
     * lags a successful openService return until that message runs.
     */
    public boolean isConnected = false;

    /**
     * Read by shutdownThreadPool as its wait interval, with values of 0 or less replaced by 100
     * ms.
     */
    private int timeout = 0;

    CountDownTimer mCountDownTimer = null;

    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

    /**
     * Built from a Callback with no explicit Looper, so messages run on the Looper of the thread
     * that constructed this object; returning false lets the Handler's own handleMessage run as
     * well.
     */
    private final Handler mHIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "mHIDHandler.handleMessage(" + msg + ")");

            switch (msg.what) {
                case BixolonConst.MESSAGE_STATE_CHANGE:
                    // The offline event is put only if the controller was connected, so repeated
                    // STATE_NONE messages yield a single offline event.
                    if (msg.arg1 == BixolonConst.STATE_NONE) { // connection broken
                        if(isConnected) {
                            isConnected = false;
                            try {
                                eventQueue.put(new StatusUpdateEvent(MPosControllerHID.this, BixolonConst.MPOS_PRINTER_OFFLINE));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    switch (msg.arg1) {
                        case BixolonConst.STATE_CONNECTED: // connect request

                            // mDevID can be 0 here if closeService ran after the message was
                            // posted; the service is closed again and STATE_NONE is posted, which
                            // with isConnected already false queues no offline event.
                            if (mDevID == 0) {
                                closeService(0);
                                mHIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE,
                                        BixolonConst.STATE_NONE, 0).sendToTarget();
                            } else {
                                // The runnables are started before the online event is put so
                                // EventRunnable is running to take it; read mode is set last,
                                // after isConnected is true.
                                executeRunnbles();
                                isConnected = true;
                                try {
                                    eventQueue.put(new StatusUpdateEvent(MPosControllerHID.this, BixolonConst.MPOS_PRINTER_ONLINE));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
                            }
                            break;
                    }
                    break;

                case BixolonConst.MESSAGE_READ:
                    // msg.obj must be a byte array or the cast throws; the array is passed into
                    // the DataEvent as received.
                    byte[] readData = (byte[]) msg.obj;
                    try {
                        eventQueue.put(new DataEvent(MPosControllerHID.this, readData));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Raw Vectors; every add, remove and fire below synchronizes on the Vector itself.
     */
    protected Vector dataListeners = new Vector();
    protected Vector directIOListeners = new Vector();
    protected Vector errorListeners = new Vector();
    protected Vector outputCompleteListeners = new Vector();
    protected Vector statusUpdateListeners = new Vector();


    @Override
    public long selectInterface(int iInterface, String strAddress) {
        return super.selectInterface(iInterface, strAddress);
    }

    @Override
    public int getCurrentDeviceID() {
        return mDevID;
    }

    /**
     * Returns MPOS_ALREADY_OPEN without touching state when connected. A success return means the
     * handler check passed and STATE_CONNECTED was posted; the connection completes later on the
     * handler's thread.
     */
    public long openService(Context context) {
        nRet = BixolonConst.MPOS_SUCCESS;

        if (isConnected) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        } else {
            nRet = super.openService(context, mHIDHandler);

            if (nRet != BixolonConst.MPOS_SUCCESS) {
                return nRet;
            }
            // Routes read data from the service manager into readQueue held by the base class.
            mServiceManager.setReaderQueue(readQueue);

            // With no device physically present, a search is run; a null or empty result closes
            // the service and fails with MPOS_FAIL_NO_RESPONSE. Found IDs are packed one byte
            // each, so values above 127 wrap when narrowed.
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();

                if (devArr != null && devArr.length > 0) {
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

            if (mConnectivityManager != null) {
                // mInterfaceType 0 means no interface was selected; this path fails with
                // MPOS_FAIL_INVALID_INTERFACE without closing the service.
                if (mInterfaceType != 0) {
                    // Scans slots 20 to 29 and takes the first one that is physically present and
                    // not marked connected; mDevID gets the value stored in that slot, not the
                    // index. For example, if slot 20 is connected and slot 21 is present and free,
                    // mDevID becomes getPhysicallyconnectedList(21).
                    for (int i = 20; i < 30; i++) {
                        if (mConnectivityManager.getPhysicallyconnectedList(i) != 0
                                && mConnectivityManager.getConnectedList()[i] == 0) {
                            mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
                            break;
                        }
                    }

                    if (mDevID != 0) {
                        // Registers this controller's handler, interface type and address for
                        // mDevID; on success the connect is finished asynchronously through
                        // STATE_CONNECTED.
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mHIDHandler) == BixolonConst.MPOS_SUCCESS) {
                            mHIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE,
                                    BixolonConst.STATE_CONNECTED, 0).sendToTarget();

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


    /**
     * Same flow as openService(Context) but for the caller's slot devID instead of scanning 20 to
     * 29; a devID outside the connected-list array throws ArrayIndexOutOfBoundsException.
     */
    public long openService(int devID, Context context) {
        nRet = BixolonConst.MPOS_SUCCESS;

        if (isConnected) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        } else {
            nRet = super.openService(context, mHIDHandler);
            if (nRet != BixolonConst.MPOS_SUCCESS)
                return nRet;

            mServiceManager.setReaderQueue(readQueue);

            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();

                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

                    for (int i = 0; i < devArr.length; i++)
                        dataBuf.put((byte) devArr[i]);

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
                } else {
                    if (mConnectivityManager.getPhysicallyconnectedList(devID) != 0
                            && mConnectivityManager.getConnectedList()[devID] == 0) {
                        // If the slot is not free, mDevID stays 0 (closeService clears it) and the
                        // open fails with 1006.
                        mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
                    }

                    if (mDevID != 0) {
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mHIDHandler) == BixolonConst.MPOS_SUCCESS) {
                            mHIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE,
                                    BixolonConst.STATE_CONNECTED, 0).sendToTarget();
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
        super.setTimeout(timeout);
        return nRet;
    }


    @Override
    public long closeService(int closeTimeout) {
        long nRet = BixolonConst.MPOS_SUCCESS;
        setReadMode(BixolonConst.MPOS_READMODE_NONE);
        isConnected = false;

        if (mConnectivityManager != null) {
            mConnectivityManager.setConnectedList(0, mDevID);
            int cntConnected = mConnectivityManager.getConnectedListCnt();

            if (cntConnected == 0) {
                mConnectivityManager.disconnect(mHIDHandler);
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

    @Override
    public boolean isOpen() {
        return isConnected;
    }

    public long getDeviceId() {
        // Yields the same number as casting mDevID to long.
        return Long.parseLong(Integer.toString(mDevID));
    }

    @Override
    public long directIO(byte[] Data) {
        long nRet;

        // Only while connected; the current device is set so the base class sends the data to this
        // controller's device.
        if (isConnected) {
            setCurrentDeviceID(mDevID);
            nRet = super.directIO(Data);
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    @Override
    public long selectForceConvertHIDInputDeviceTo(int deviceType) {
        // Does nothing and returns 0.
        return 0;
    }

    @Override
    public long getResult() {
        // Returns 0 without querying anything.
        return 0;
    }

    @Override
    public long setReadMode(int control) {
        // Selects this controller's device first so the base-class call applies to it; in
        // closeService this runs before mDevID is reset.
        setCurrentDeviceID(mDevID);

        return super.setReadMode(control);
    }

    @Override
    public long getTransaction() {
        return super.getTransaction();
    }

    @Override
    public long setTransaction(int transaction) {
        return super.setTransaction(transaction);
    }

    /**
     * Called from the handler on each STATE_CONNECTED with a nonzero ID; each call submits one
     * InputRunnable and one EventRunnable to the shared pool.
     */
    public void executeRunnbles() {
        if (eventCallbacks == null) {
            eventCallbacks = createEventCallbacks();
        }

        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Lazily builds a fixed pool of MAXIMUN_POOL_SIZE threads with no keep-alive over the static
     * workQueue.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {

            if (this instanceof MPosControllerHID) {
                threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0,
                        TimeUnit.MILLISECONDS, workQueue);
            }

        }
        return threadPoolExecutor;
    }

    /**
     * shutdownNow interrupts running tasks, then the loop waits in steps of the timeout until all
     * threads end; an interrupt ends the wait early. The pool is nulled in finally either way, and
     * pending events and tasks are dropped, while inputQueue and printQueue are left as they are.
     */
    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();

            int timeOut = this.timeout;

            if (timeOut <= 0) {
                timeOut = 100;
            }

            try {
                while (!threadPoolExecutor.awaitTermination(timeOut,
                        TimeUnit.MILLISECONDS)) ;
            } catch (InterruptedException ex) {
            } finally {
                threadPoolExecutor = null;
            }
        }

        eventQueue.clear();
        workQueue.clear();
    }


    //Event Handler Service


    public EventCallbacks getEventCallbacks() {
        // Null until the first connection has been made.
        return eventCallbacks;
    }


    /**
     * Protected factory, so a subclass can supply its own callbacks object.
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerHIDCallbacks();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice; removeDataListener removes
     * only the first match.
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
     * Each fire method holds the Vector's lock while calling listeners, so add or remove calls
     * from other threads wait until dispatch ends.
     */
    protected class MPosControllerHIDCallbacks implements EventCallbacks {
        /**
         * Reported as the source of events, always the enclosing controller.
         */
        public MPosControllerDevices getEventSource() {
            return MPosControllerHID.this;
        }

        public void fireDataEvent(DataEvent e) {
            synchronized (dataListeners) {
                for (int x = 0; x < dataListeners.size(); x++)
                    ((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
            }
        }

        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized (directIOListeners) {
                for (int x = 0; x < directIOListeners.size(); x++)
                    ((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
            }
        }

        public void fireErrorEvent(ErrorEvent e) {
            synchronized (errorListeners) {
                for (int x = 0; x < errorListeners.size(); x++)
                    ((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
            }
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (outputCompleteListeners) {
                for (int x = 0; x < outputCompleteListeners.size(); x++)
                    ((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
            }
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized (statusUpdateListeners) {
                for (int x = 0; x < statusUpdateListeners.size(); x++)
                    ((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
            }
        }

    }


}
