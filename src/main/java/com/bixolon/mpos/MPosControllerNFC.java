/*
 * Drives an NFC reader on top of MPosControllerDevices, and the data path runs from the connection
 * layer through a message handler into shared queues. openService picks a device id that is
 * physically present but not yet taken, registers mNFCHandler for it, and posts a STATE_CONNECTED
 * message to that same handler. The handler, not openService, then starts the worker runnables,
 * sets isConnected, queues an ONLINE status event and switches read mode to always. Incoming reads
 * arrive as MESSAGE_READ and are queued as DataEvents on the static eventQueue. The static queues
 * and thread pool are shared by every instance, and closeService undoes the registration for
 * mDevID.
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

public class MPosControllerNFC extends MPosControllerDevices {
    private static final String TAG = "MPosControllerNFC";
    /**
     * Result of the latest openService call. setTimeout and closeService declare a local nRet that
     * shadows this field, so they leave it unchanged.
     */
    public long nRet = 0L;
    /**
     * Zero means no device. openService fills it from the physically connected list, and
     * closeService resets it. The handler treats zero as a reason to reject a connect message.
     */
    public int mDevID = 0;
    /**
     * Only the handler sets this to true, on STATE_CONNECTED. STATE_NONE or closeService clear it.
     * While it is true, openService returns MPOS_ALREADY_OPEN.
     */
    public boolean isConnected = false;
    /**
     * shutdownThreadPool waits in steps of this many milliseconds, and uses 100 when the value is
     * zero or negative.
     */
    private int timeout = 0;
    CountDownTimer mCountDownTimer = null;

    /**
     * Used as both core and maximum size, so the pool is fixed at four threads. Each connect
     * message submits two runnables.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;
    // shared thread pool executor
    private static ThreadPoolExecutor threadPoolExecutor;

    // event queue
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
    // input data queue
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
    // runnable queue
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Static, so it is shared by every instance. It is handed to InputRunnable together with
     * inputQueue on each connect.
     */
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();

    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();


    /**
     * Created lazily by executeRunnbles, so getEventCallbacks returns null until the first connect
     * message is handled.
     */
    private EventCallbacks eventCallbacks;

    /**
     * Each fire method walks the Vector that matches its event type. It holds that Vector's lock
     * for the whole walk, so add or remove calls from other threads wait until every listener has
     * returned.
     */
    protected class MPosControllerNFCCallbacks implements EventCallbacks {

        /**
         * Reports the outer controller as the source of the events.
         */
        public MPosControllerDevices getEventSource() {
            return MPosControllerNFC.this;
        }

        @Override
        public void fireDataEvent(DataEvent e) {
            synchronized(dataListeners) {
                for (int x = 0; x < dataListeners.size(); x++) {
                    ((DataListener)dataListeners.elementAt(x)).dataOccurred(e);
                }
            }
        }

        @Override
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized(directIOListeners) {
                for (int x = 0; x < directIOListeners.size(); x++) {
                    ((DirectIOListener)
                            directIOListeners.elementAt(x)).directIOOccurred(e);
                }
            }
        }

        @Override
        public void fireErrorEvent(ErrorEvent e) {
            synchronized(errorListeners) {
                for (int x = 0; x < errorListeners.size(); x++) {
                    ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized(outputCompleteListeners) {
                for (int x = 0; x < outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized(statusUpdateListeners) {
                for (int x = 0; x < statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the controller. That thread
     * needs a Looper, and every message below is handled on it.
     */
    private final Handler mNFCHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "mNFCHandler.handleMessage(" + msg + ")");
            switch (msg.what) {
                // message from the interface: arg1 1000 = disconnected, 1002 = connected
                case BixolonConst.MESSAGE_STATE_CHANGE:
                    // The offline event is queued only when the controller was connected, so
                    // repeated disconnect messages produce a single event.
                    if (msg.arg1 == BixolonConst.STATE_NONE) {
                        if(isConnected) {
                            isConnected = false;
                            try {
                                eventQueue.put(new StatusUpdateEvent(MPosControllerNFC.this, BixolonConst.MPOS_PRINTER_OFFLINE));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(msg.arg1 == BixolonConst.STATE_CONNECTED) {
                        // A zero id means closeService already ran or no device was chosen, so the
                        // connection is undone. The follow-up STATE_NONE queues no event because
                        // isConnected is already false.
                        if(mDevID == 0) {
                            closeService(0);
                            mNFCHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
                        } else {
                            // Each accepted connect message submits a fresh InputRunnable and
                            // EventRunnable to the shared pool.
                            executeRunnbles();
                            isConnected = true;
                            try {
                                eventQueue.put(new StatusUpdateEvent(MPosControllerNFC.this, BixolonConst.MPOS_PRINTER_ONLINE));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Runs after mDevID is known, because setReadMode targets the device
                            // stored in mDevID.
                            setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
                        }
                    }
                    break;
                // data received
                case BixolonConst.MESSAGE_READ:
                    // msg.obj must be a byte array, otherwise the cast throws ClassCastException.
                    // put on this unbounded queue does not block for capacity.
                    byte[] readData = (byte[])msg.obj;
                    try {
                        eventQueue.put(new DataEvent(MPosControllerNFC.this, readData));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler call its own handleMessage as well, which does nothing
            // in the base class.
            return false;
        }
    });


    /**
     * Raw Vectors whose elements the fire methods cast to the listener type. Each Vector also
     * serves as its own lock.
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
    public int getCurrentDeviceID(){
        return mDevID;
    }

    /**
     * Returns MPOS_SUCCESS once the connect message is posted, before the handler sets
     * isConnected, so isOpen may still be false just after a successful return.
     */
    public long openService(Context context) {
        nRet = BixolonConst.MPOS_SUCCESS;

        if(isConnected) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        } else {
            nRet = super.openService(context, mNFCHandler);
            if (nRet != BixolonConst.MPOS_SUCCESS) {
                return nRet;
            }
            mServiceManager.setReaderQueue(readQueue);
            // When no physically connected device is recorded, devices are searched for. A null or
            // empty result closes the service and returns MPOS_FAIL_NO_RESPONSE.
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

            // With a null mConnectivityManager, no device is chosen and the result of
            // super.openService is returned.
            if (mConnectivityManager != null) {
                // A zero interface type returns MPOS_FAIL_INVALID_INTERFACE without calling
                // closeService.
                if (mInterfaceType == 0) {
                    // invalid interface
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                } else {
                    // Takes the first slot in 80 to 89 that holds a device and is not yet
                    // connected. For example, if slot 80 is already connected and slot 81 holds 5
                    // with connected[81] equal to 0, then mDevID becomes 5.
                    for (int loop = 80; loop < 90; loop++) {
                        if (mConnectivityManager.getPhysicallyconnectedList(loop) != 0) {
                            if (mConnectivityManager.getConnectedList()[loop] == 0) {
                                mDevID = mConnectivityManager.getPhysicallyconnectedList(loop);
                                break;
                            }
                        }
                    }
                    if (mDevID != 0) {
                        // Once the handler is registered for mDevID, the connected state is set
                        // asynchronously by the handler posting to itself.
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mNFCHandler) == BixolonConst.MPOS_SUCCESS) {
                            mNFCHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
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
     * devID is used directly as an index into getConnectedList(), so it must lie inside that
     * array.
     */
    public long openService(int devID, Context context) {
        nRet = BixolonConst.MPOS_SUCCESS;

        if(isConnected) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        } else {
            nRet = super.openService(context, mNFCHandler);
            if (nRet != BixolonConst.MPOS_SUCCESS) {
                return nRet;
            }
            mServiceManager.setReaderQueue(readQueue);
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
                if (mInterfaceType == 0) {
                    // invalid interface
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                } else if (mInterfaceType == 0) {
                    // invalid interface
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                } else {
                    // The caller's devID is used as the slot index. If that slot is free, mDevID
                    // takes the value held there. Otherwise mDevID stays 0 (closeService clears it)
                    // and the open fails with 1006.
                    if (mConnectivityManager.getPhysicallyconnectedList(devID) != 0) {
                        if (mConnectivityManager.getConnectedList()[devID] == 0) {
                            mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
                        }
                    }

                    if (mDevID != 0) {
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mNFCHandler) == BixolonConst.MPOS_SUCCESS) {
                            mNFCHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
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
     * Returns MPOS_SUCCESS whatever the superclass does with the value.
     */
    @Override
    public long setTimeout(int timeout) {
        long nRet = BixolonConst.MPOS_SUCCESS;
        super.setTimeout(timeout);
        return nRet;
    }

    /**
     * Called by openService failures and by the handler, and runs even with mDevID zero, in which
     * case it clears the entries for id 0. It does not stop the thread pool or clear the queues;
     * shutdownThreadPool does that.
     */
    @Override
    public long closeService(int closeTimeout) {
        long nRet = BixolonConst.MPOS_SUCCESS;
        // Must run before mDevID is reset, because setReadMode targets the current mDevID.
        setReadMode(BixolonConst.MPOS_READMODE_NONE);
        isConnected = false;
        if (mConnectivityManager != null) {
            mConnectivityManager.setConnectedList(0, mDevID);
            int cntConnected = mConnectivityManager.getConnectedListCnt();
            // A count of zero means no device is left connected, so the shared connection is
            // dropped. Otherwise it stays up for the other devices.
            if (cntConnected == 0) {
                mConnectivityManager.disconnect(mNFCHandler);
            }
            mConnectivityHandler.setInterface(0, mDevID);
            mConnectivityHandler.setInterfaceAddress(null, mDevID);
            mConnectivityHandler.setHandler(null, mDevID);
            mConnectivityManager.setDeviceID(0, mDevID);
        }
        // Reset only after every per-device entry keyed by mDevID has been cleared.
        mDevID = 0;
        super.closeService(closeTimeout);
        return nRet;
    }

    @Override
    public boolean isOpen() {
        return isConnected;
    }

    /**
     * Converts through a String, which gives the same value as widening, for example 5 gives 5L.
     */
    public long getDeviceId() {
        return Long.parseLong(Integer.toString(mDevID) );
    }

    /**
     * Points the superclass at this reader's id before sending. When not connected it returns
     * MPOS_FAIL_NOT_CONNECT and sends nothing.
     */
    @Override
    public long directIO(byte[] data) {
        long nRet;
        if(isConnected) {
            setCurrentDeviceID(mDevID);
            nRet = super.directIO(data);
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Returns 0 without doing anything.
     */
    @Override
    public long selectForceConvertHIDInputDeviceTo(int deviceType) {
        return 0;
    }

    /**
     * Returns 0 without asking the superclass.
     */
    @Override
    public long getResult() {
        return 0;
    }

    /**
     * Sets the current device first so the superclass applies the mode to this reader.
     */
    @Override
    public long setReadMode(int control) {
        setCurrentDeviceID(mDevID);
        return super.setReadMode(control);
    }

    @Override
    public long getTransaction(){
        return super.getTransaction();
    }

    @Override
    public long setTransaction(int mode) {
        return super.setTransaction(mode);
    }


    /**
     * Builds the callbacks once, then starts the input and event consumers on the shared pool.
     */
    public void executeRunnbles() {
        if (eventCallbacks == null) {
            eventCallbacks = createEventCallbacks();
        }
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Creates the static pool lazily with zero keep-alive over the static workQueue. By default
     * core threads do not time out, so the threads stay alive until shutdownThreadPool.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            if (this instanceof MPosControllerNFC) {
                threadPoolExecutor = new ThreadPoolExecutor(
                        MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                        workQueue);
            }
        }
        return threadPoolExecutor;
    }

    /**
     * shutdownNow interrupts running runnables, and the loop waits until every thread has ended.
     * An interrupt ends the wait early. The reference is nulled so the next getThreadPoolExecutor
     * builds a new pool. Pending events and tasks are discarded, while inputQueue and printQueue
     * keep their contents.
     */
    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
            try {
                while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {}
            } catch (InterruptedException e) {
            //eat this away
            } finally {
                threadPoolExecutor = null;
            }
        }

        eventQueue.clear();
        workQueue.clear();
    }

    /**
     * Returns null before executeRunnbles has run.
     */
    public EventCallbacks getEventCallbacks() {
        return this.eventCallbacks;
    }

    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerNFCCallbacks();
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and each remove call
     * takes out only its first occurrence.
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
     * Listeners added here receive the ONLINE and OFFLINE status events that the handler queues.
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
