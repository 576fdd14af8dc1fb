/*
 * Drives an RFID reader through the shared mPOS connectivity layer and turns its messages into
 * events for registered listeners. openService picks a device slot, checks the handler for it,
 * then posts STATE_CONNECTED to mRFIDHandler. On that message the handler starts the worker
 * runnables, marks the controller connected, queues an online event and turns reading on. Reads
 * then arrive as MESSAGE_READ and are queued as DataEvents on the static eventQueue, which is
 * handed to an EventRunnable. closeService turns reading off and releases the slot, and the static
 * queues and thread pool are shared by every instance of this class.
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

public class MPosControllerRFID extends MPosControllerDevices {
    /**
     * Static, so every controller instance feeds the same queue; the handler puts status and data
     * events here, executeRunnbles hands it to an EventRunnable, and shutdownThreadPool discards
     * whatever is still pending.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Used as both core and maximum size, so the pool keeps exactly four threads.
     */
    protected static final int MAXIMUN_POOL_SIZE                            = 4;
    /**
     * inputQueue and printQueue go to the InputRunnable; workQueue backs the executor and is
     * unbounded, so tasks beyond four threads wait instead of being rejected.
     */
    protected static final LinkedBlockingQueue<PrintJob> inputQueue         = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<Runnable> workQueue          = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<PrintJob> printQueue         = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<Integer> outputIDQueue       = new LinkedBlockingQueue<>();
    private static final String TAG                                         = "MPosControllerRFID";
    private static ThreadPoolExecutor threadPoolExecutor;
    /**
     * Overwritten by each openService call; setTimeout and closeService return their own local
     * value instead.
     */
    public long nRet                                    = 0L;
    /**
     * Zero means no device is selected; openService sets it from the physically-connected list and
     * closeService puts it back to zero.
     */
    public int mDevID                                   = 0; // Devices ID
    /**
     * Set true only by the handler after a STATE_CONNECTED message with a non-zero mDevID, so it
     * lags behind a successful openService return.
     */
    public boolean isConnected                          = false;
    private EventCallbacks eventCallbacks;
    /**
     * Only ever read as the awaitTermination period; since nothing here assigns it, the wait uses
     * 100 ms.
     */
    private int timeout                                 = 0;
    CountDownTimer mCountDownTimer                      = null;
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<>();
    /**
     * Handler(Callback) binds to the Looper of the thread that builds the controller, so
     * construction must happen on a thread that has one.
     */
    private final Handler mRFIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "mRFIDHandler.handleMessage(" + msg + ")");
            switch (msg.what) {
                case BixolonConst.MESSAGE_STATE_CHANGE:
                    // Acts only when previously connected, so each connection yields at most one
                    // offline event.
                    if (msg.arg1 == BixolonConst.STATE_NONE && isConnected == true) {
                        isConnected = false; //Disconnect
                        try {
                            eventQueue.put(new StatusUpdateEvent(MPosControllerRFID.this, BixolonConst.MPOS_PRINTER_OFFLINE));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
                        // A connect message with no device ID undoes the open; because
                        // closeService already cleared isConnected, the follow-up STATE_NONE
                        // message queues no offline event.
                        if (mDevID == 0) {
                            closeService(0); //Error
                            mRFIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE
                                    , BixolonConst.STATE_NONE, 0).sendToTarget();
                            break;
                        }
                        // Each successful connect submits two more runnables to the shared pool,
                        // creating it on first use.
                        executeRunnbles();  //Success to connect
                        isConnected = true; //Connected
                        try {
                            eventQueue.put(new StatusUpdateEvent(MPosControllerRFID.this, BixolonConst.MPOS_PRINTER_ONLINE));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reading is switched on only after the online event is queued, and it
                        // targets mDevID through setReadMode.
                        setReadMode(BixolonConst.MPOS_READMODE_ALWAYS); //Turn on RFID
                    }
                    break;
                case BixolonConst.MESSAGE_READ:
                    // msg.obj must be a byte array, or this cast throws ClassCastException.
                    byte[] readData = (byte[])msg.obj;
                    try {
                        eventQueue.put(new DataEvent(MPosControllerRFID.this, readData));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    /**
     * Each listener Vector is locked both when changed and while its events are dispatched.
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
    public int getCurrentDeviceID() {
        return mDevID;
    }

    /**
     * Chooses the first free device slot itself; success here only means STATE_CONNECTED was
     * posted, as the handler finishes the connection later.
     */
    public long openService(Context context) {
        nRet = BixolonConst.MPOS_SUCCESS;
        // A second open on a connected controller returns ALREADY_OPEN and changes no state.
        if (isConnected == true) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        }else {
            // The superclass open registers mRFIDHandler; any non-success result is returned
            // without further work.
            nRet = super.openService(context, mRFIDHandler); //Control Information, Connection information
            if (nRet != BixolonConst.MPOS_SUCCESS) {
                return nRet;
            }
            mServiceManager.setReaderQueue(readQueue);
            // The USB search runs only when nothing is physically connected. On failure the service
            // is closed and 1005 returned.
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices(); //USB connection find a device
                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
                    for (int i = 0; i < devArr.length; i++) {
                        // Each int is cast to a byte, keeping only its low 8 bits.
                        dataBuf.put((byte)devArr[i]);
                    }
                    dataBuf.array();
                } else {
                    nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    closeService(0);
                    return nRet;
                }
            }
            // When mConnectivityManager is null no slot is chosen, nothing is posted and the
            // superclass result is returned.
            if (mConnectivityManager != null ) {
                if (mInterfaceType != 0) {
                    // Scans slots 60 to 69 and takes the first present, unconnected one; for
                    // example, with 61 and 63 present and 61 already connected, mDevID becomes the
                    // value stored in slot 63, not the number 63.
                    for (int i = 60; i < 70; i++) {
                        if (mConnectivityManager.getPhysicallyconnectedList(i) != 0) {
                            if (mConnectivityManager.getConnectedList()[i] == 0) { //Not connected yet
                                mDevID = mConnectivityManager.getPhysicallyconnectedList(i); //Set the DevID available
                                break;
                            }
                        }
                    }
                    if (mDevID != 0) {
                        // has a valid device ID
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mRFIDHandler) == BixolonConst.MPOS_SUCCESS) {
                            mRFIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE
                                                    , BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                        }else { //Failed to create a HANDLER
                            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                            closeService(0);
                        }
                    }else {
                        nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                        closeService(0);
                    }
                }else {
                    // Unlike the other failures, this path does not call closeService.
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;          //mInterfaceType is 0
                }
            }
        }
        return nRet;
    }

    /**
     * devID is used directly as an index into getConnectedList(), so it must lie inside that
     * array.
     */
    public long openService(int devID, Context context) { //Select the appropriate service at the device number.
        nRet = BixolonConst.MPOS_SUCCESS;
        if (isConnected == true) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        }else {
            nRet = super.openService(context, mRFIDHandler); //Control Information, Connection information
            if (nRet != BixolonConst.MPOS_SUCCESS) {
                return nRet;
            }
            mServiceManager.setReaderQueue(readQueue);
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices(); //USB connection find a device
                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte)devArr[i]);
                    }
                    dataBuf.array();
                } else {
                    nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    closeService(0);
                    return nRet;
                }
            }
            if (mConnectivityManager != null ) {
                // The interface type is checked before the requested slot is looked at.
                if (mInterfaceType == 0) {
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;          //mInterfaceType is 0
                }else if (mInterfaceType == 0) {
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;          //mInterfaceType is 0
                } else {
                    if (mConnectivityManager.getPhysicallyconnectedList(devID) != 0) {
                        // mDevID stays 0 (closeService clears it) when this slot is absent or
                        // already connected, and the open fails with 1006.
                        if (mConnectivityManager.getConnectedList()[devID] == 0) { //Not connected yet
                            mDevID = mConnectivityManager.getPhysicallyconnectedList(devID); //Set the DevID available
                        }
                    }
                    if (mDevID != 0) {
                        // has a valid device ID
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mRFIDHandler) == BixolonConst.MPOS_SUCCESS) {
                            mRFIDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE
                                    , BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                        }else { //There failed to connect
                            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                            closeService(0);
                        }
                    }else {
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
        // The value goes to the superclass; the local timeout field is not changed and SUCCESS is
        // always returned.
        super.setTimeout(timeout);
        return nRet;
    }

    @Override
    public long closeService(int closeTimeout){
        long nRet = BixolonConst.MPOS_SUCCESS;
        // Reading is turned off first because setReadMode targets mDevID, which is zeroed further
        // down.
        setReadMode(BixolonConst.MPOS_READMODE_NONE); //Turn off RFID
        isConnected = false; //Not Connected
        if (mConnectivityManager != null) {
            // Frees this slot in the connected list; the physical link is dropped only when no
            // entry in that list remains connected.
            mConnectivityManager.setConnectedList(0, mDevID);
            int cntConnected = mConnectivityManager.getConnectedListCnt();
            if(cntConnected == 0) {
                mConnectivityManager.disconnect(mRFIDHandler);
            }
            // Clears interface, address, handler and device ID for this slot so a later open
            // starts from empty settings.
            mConnectivityHandler.setInterface(0, mDevID);
            mConnectivityHandler.setInterfaceAddress(null, mDevID);
            mConnectivityHandler.setHandler(null, mDevID);
            mConnectivityManager.setDeviceID(0, mDevID);
        }
        mDevID = 0;
        // The superclass close runs last, after this slot's state is released.
        super.closeService(closeTimeout);
        return nRet;
    }

    @Override
    public boolean isOpen(){
        return isConnected;
    }

    public long getDeviceId() {
        // Returns mDevID widened to long, so 0 means no device is open.
        return Long.parseLong(Integer.toString(mDevID)); //Return mDevID
    }

    @Override
    public long directIO(byte[] data) {
        long nRet;
        // Refused while not connected; otherwise the current device ID is set first so the
        // superclass call reaches this reader.
        if (!isConnected) {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }else {
            setCurrentDeviceID(mDevID);
            nRet = super.directIO(data);
        }
        return nRet;
    }

    @Override
    public long selectForceConvertHIDInputDeviceTo(int deviceType) {
        // Does nothing and always reports 0.
        return 0L;
    }

    @Override
    public long getResult() {
        // Always reports 0.
        return 0L;
    }

    @Override
    public long setReadMode(int control) {
        // Routes the call to this controller's device before delegating.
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

    public void executeRunnbles() {
        // The callbacks object is built once and reused across reconnects.
        if( eventCallbacks == null)
            eventCallbacks = createEventCallbacks();
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Builds the shared static executor on first use; shutdownThreadPool resets it to null so the
     * next call builds a fresh one.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            if( this instanceof MPosControllerRFID){
                threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE,
                        0, TimeUnit.MILLISECONDS, workQueue);
            }
        }
        return threadPoolExecutor;
    }

    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            // shutdownNow interrupts the running workers, and the loop then waits in 100 ms steps
            // until they all end; an interruption stops the wait early.
            threadPoolExecutor.shutdownNow();
            try {
                while(!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
            }finally {
                // Reset even when the wait is interrupted, so a later call never reuses a
                // shut-down pool.
                threadPoolExecutor = null;
            }
        }
        // Events and tasks still queued are discarded rather than delivered.
        eventQueue.clear();
        workQueue.clear();
    }

    public EventCallbacks getEventCallbacks() {
        // Stays null until executeRunnbles has run at least once.
        return eventCallbacks;
    }

    protected EventCallbacks createEventCallbacks() {
        // Subclasses can override this to supply their own dispatch.
        return new MPosControllerRFIDCallbacks();
    }

    public void addDataListener(DataListener l) {
        synchronized (dataListeners) {
            // Vector allows duplicates, so a listener added twice is notified twice; removeElement
            // takes out only its first occurrence.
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

    // StatusUpdateListener
    public void addStatusUpdateListener(StatusUpdateListener l)
    {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.addElement(l);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener l)
    {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.removeElement(l);
        }
    }

    /**
     * Fans each event type out to its listener Vector, holding that Vector's lock for the whole
     * loop, so another thread adding or removing a listener waits until dispatch ends.
     */
    protected class MPosControllerRFIDCallbacks implements EventCallbacks
    {
        public MPosControllerDevices getEventSource()
        {
            // Event source is the enclosing controller, not this callbacks object.
            return MPosControllerRFID.this;
        }

        @Override
        public void fireDataEvent(DataEvent e) {
            synchronized (dataListeners) {
                // size() is read on every pass, so a listener added from inside a callback on the
                // same thread is also notified.
                for (int x=0; x< dataListeners.size(); x++) {
                    ((DataListener)dataListeners.elementAt(x)).dataOccurred(e);
                }
            }
        }

        @Override
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized (directIOListeners) {
                for (int x=0; x< directIOListeners.size(); x++) {
                    ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e);
                }
            }
        }

        @Override
        public void fireErrorEvent(ErrorEvent e) {
            synchronized (errorListeners) {
                for (int x=0; x< errorListeners.size(); x++) {
                    ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (outputCompleteListeners) {
                for (int x=0; x< outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized (statusUpdateListeners) {
                for (int x=0; x< statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }
    }
}
