/*
 * Drives a label printer reached through the mPOS connectivity layer by turning each drawing,
 * barcode and setup call into a short text command that ends with CommandPrinter.TERMINATER and is
 * written through the service manager's connectivity manager. openService picks a device slot and
 * posts a connected message to mLabelHandler. Handling that message starts input, print and event
 * runnables on a shared four-thread pool, sets isConnected and queues an online status event; a
 * state-none message on a live connection queues an offline event instead. Status and identity
 * queries set a read process, write a query, pause and poll the reader queue for up to 3 seconds.
 * The pool, its queues, the code page and the text encoding are static, so all instances share
 * them.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.event.DataEvent;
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
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.print.RunLengthEncoding;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.services.runnable.PrintLabelRunnable;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Devices;
import com.bixolon.mpos.utility.MPosProcess;
import com.bixolon.mpos.utility.Utility;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Label-printer controller on top of MPosControllerDevices. The inherited service manager,
 * connectivity manager, connectivity handler, interface type, address and reader queue are used
 * here without being declared, and this class adds slot selection, the label command set and
 * listener dispatch. Draw and setting methods return 0 once their command is handed to the
 * connectivity manager, or MPOS_FAIL_NOT_CONNECT while closed.
 */
public class MPosControllerLabelPrinter extends MPosControllerDevices {
    private static final String TAG = "BixolonmPOSLabelPrinter";
    /**
     * Stored only in memory by setCharacterset and read back by getInternationalChar; no method in
     * this class sends it to the printer.
     */
    private int internationalChar = 0;
    /**
     * Public result slot written by most command methods: each resets it to 0 on entry and returns
     * its final value, so it always reflects the latest such call on this instance.
     */
    public long nRet = 0L;
    /**
     * Value taken from the connectivity manager's physically-connected list when openService
     * claims a slot; 0 means no slot is held, and closeService puts it back to 0 after releasing
     * the slot.
     */
    public int mDevID = 0;
    /**
     * Cleared by checkPrinterStatus before its second query and not otherwise set by this class.
     */
    public int mPrinterStatus;
    /**
     * Set true only inside mLabelHandler after a connected message, and false by closeService or a
     * state-none message; most command methods refuse to write while it is false.
     */
    public boolean isConnected = false;
    /**
     * When false, countDown releases a queued latch; it starts false and this class never assigns
     * it.
     */
    private boolean asyncMode;
    /**
     * Wait slice in milliseconds for shutdownThreadPool; while it is 0 each wait lasts 100 ms.
     * setTimeout hands its value to the base class and does not change this field.
     */
    private int timeout = 0;
    /**
     * Created lazily by executeRunnbles on the first connect and kept for later reconnects;
     * getEventCallbacks returns null before then.
     */
    private EventCallbacks eventCallbacks;
    protected int transactionControl;
    protected volatile int outputID;
    /**
     * Static, so setCharacterset on one instance changes the code page that getCharacterset
     * reports for every instance.
     */
    protected static int codepage = 0;
    /**
     * Static text encoding that the text and barcode draw methods pass to FontAttribute before
     * turning their string into bytes, so setTextEncoding on any instance affects the next draw
     * call on all of them.
     */
    protected static int encoding = 0;
    /**
     * Core and maximum size of the shared pool; because workQueue is unbounded, the pool never
     * grows past four threads and extra tasks wait in the queue.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;
    /**
     * Public and static: mLabelHandler puts online and offline status events here, executeRunnbles
     * hands the queue to EventRunnable, and shutdownThreadPool clears it.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Static queues shared by every instance and passed to the runnables in executeRunnbles;
     * shutdownThreadPool clears eventQueue and workQueue but leaves these untouched.
     */
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<>();
    /**
     * Backing queue of the thread pool; submitted runnables wait here whenever all four threads
     * are busy.
     */
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<>();
    /**
     * Receives the next output ID each time setTransactionControl moves from 1 to 0;
     * PrintLabelRunnable is given this same queue.
     */
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<>();
    /**
     * Built on demand by getThreadPoolExecutor and set back to null by shutdownThreadPool, so the
     * next connect builds a fresh pool.
     */
    private static ThreadPoolExecutor threadPoolExecutor = null;
    CountDownTimer mCountDownTimer = null;
    /**
     * countDown takes from this queue, blocking until a latch is present.
     */
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<>();
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the controller, so
     * instances must be created on a thread that has one. openService passes this handler to the
     * base service and to checkInvalidHandler, and posts its own connected messages here.
     */
    private final Handler mLabelHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        Log.d(TAG, "mLabelHandler.handleMessage(" + msg + ")");
        switch (msg.what) {
            case BixolonConst.MESSAGE_STATE_CHANGE:
                // Only a drop while connected produces an offline event; the flag is cleared
                // first, so a repeated state-none message queues nothing more.
                if (msg.arg1 == BixolonConst.STATE_NONE && isConnected) {
                    isConnected = false;
                    try {
                        // put on this unbounded LinkedBlockingQueue does not block; the catch only
                        // satisfies the checked exception.
                        eventQueue.put(new StatusUpdateEvent(MPosControllerLabelPrinter.this, BixolonConst.MPOS_PRINTER_OFFLINE));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A connected message completes the open begun in openService, which only posts
                // it.
                if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
                    // A connected message with no slot chosen closes the service and posts
                    // state-none. closeService has already cleared isConnected, so that follow-up
                    // message takes neither branch and queues no offline event.
                    if (mDevID == 0) {
                        closeService(0);
                        mLabelHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
                        break;
                    }
                    // Runnables are started before the flag is set, and each handled connected
                    // message submits three more tasks to the shared pool.
                    executeRunnbles();
                    // Set when the posted message is handled, so isConnected can still be false
                    // right after openService returns success; if openService runs on this
                    // handler's own thread, the flag stays false until that call has returned.
                    isConnected = true;
                    try {
                        eventQueue.put(new StatusUpdateEvent(MPosControllerLabelPrinter.this, BixolonConst.MPOS_PRINTER_ONLINE));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                break;
            case BixolonConst.MESSAGE_READ:
                byte[] echoString = (byte[]) msg.obj;
                // The echoed bytes are not used. Receiving case 2 only calls getProcess, unless a
                // closeService of the last device came first.
                if (mServiceManager != null) {
                    mServiceManager.getProcess();
                }
                break;
        }
        // Returning false lets Handler.handleMessage run after this callback as well.
        return false;
    }
    });
    /**
     * Raw Vectors of listeners; each vector is also the lock its add, remove and fire methods
     * synchronize on.
     */
    protected Vector directIOListeners = new Vector();
    protected Vector errorListeners = new Vector();
    protected Vector outputCompleteListeners = new Vector();
    protected Vector statusUpdateListeners = new Vector();

    /**
     * Event sink returned by createEventCallbacks; its fire methods run listeners synchronously on
     * the calling thread, in the order they were added.
     */
    protected class MPosControllerLabelPrinterCallbacks implements EventCallbacks {
        protected MPosControllerLabelPrinterCallbacks() {
        }

        /**
         * Names the enclosing controller as the source of the events it dispatches.
         */
        public MPosControllerDevices getEventSource() {
            return MPosControllerLabelPrinter.this;
        }

        /**
         * Data events are accepted and reach no listener.
         */
        public void fireDataEvent(DataEvent e) {
        }

        /**
         * The vector's lock is held for the whole loop, so add and remove calls wait until
         * dispatch ends; a listener that blocks also stalls them.
         */
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized (MPosControllerLabelPrinter.this.directIOListeners) {
                for (int x = 0; x < MPosControllerLabelPrinter.this.directIOListeners.size(); x++) {
                    ((DirectIOListener) MPosControllerLabelPrinter.this.directIOListeners.elementAt(x)).directIOOccurred(e);
                }
            }
        }

        /**
         * Same locked, in-order dispatch as fireDirectIOEvent, over errorListeners.
         */
        public void fireErrorEvent(ErrorEvent e) {
            synchronized (MPosControllerLabelPrinter.this.errorListeners) {
                for (int x = 0; x < MPosControllerLabelPrinter.this.errorListeners.size(); x++) {
                    ((ErrorListener) MPosControllerLabelPrinter.this.errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        /**
         * Same locked, in-order dispatch, over outputCompleteListeners.
         */
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (MPosControllerLabelPrinter.this.outputCompleteListeners) {
                for (int x = 0; x < MPosControllerLabelPrinter.this.outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener) MPosControllerLabelPrinter.this.outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        /**
         * Same locked, in-order dispatch, over statusUpdateListeners; the online and offline
         * events queued by mLabelHandler are StatusUpdateEvents.
         */
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized (MPosControllerLabelPrinter.this.statusUpdateListeners) {
                for (int x = 0; x < MPosControllerLabelPrinter.this.statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener) MPosControllerLabelPrinter.this.statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }
    }

    public long selectInterface(int nInterfaceType, String szAddress) {
        return super.selectInterface(nInterfaceType, szAddress);
    }

    /**
     * Returns 0 while no slot is held, since closeService and a failed open both reset mDevID.
     */
    public int getCurrentDeviceID() {
        return this.mDevID;
    }

    /**
     * Always returns 0; the value goes to the base class, and the private timeout field used by
     * shutdownThreadPool stays as it was.
     */
    public long setTimeout(int timeout) {
        long nRet = 0;
        super.setTimeout(timeout);
        return nRet;
    }

    /**
     * Opens the service and claims the first free physically-connected slot. Success is reported
     * once the connected message is posted; isConnected itself flips later, when mLabelHandler
     * handles it. Outside bypass mode the call sleeps 2 s before checking links.
     */
    public long openService(Context context) {
        this.nRet = 0;
        // A second open while connected is refused before the base service is touched.
        if (this.isConnected) {
            this.nRet = BixolonConst.MPOS_ALREADY_OPEN;
            return this.nRet;
        }
        // Gives mLabelHandler to the base so state and read messages arrive there; any nonzero
        // result from the base is returned unchanged and nothing further happens.
        this.nRet = super.openService(context, this.mLabelHandler);
        if (this.nRet != 0) {
            return this.nRet;
        }
        // Installs readQueue as the service manager's reader queue, which checkPrinterStatus,
        // getModelName and getFirmwareVersion later poll through getReaderQueue.
        mServiceManager.setReaderQueue(readQueue);
        // Bypass mode skips the wait, the search and the slot scan, and takes its id from
        // Devices.DEVICE_10 in the else branch below.
        if (getSelectCommandMode() != BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
            try {
                // The physically-connected count is read only after this 2-second pause.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A search runs only when no device is physically connected yet.
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();
                // If the search finds nothing, the service is closed and 1005 returned.
                if (devArr == null || devArr.length <= 0) {
                    this.nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    closeService(0);
                    return this.nRet;
                } else {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte) devArr[i]);
                    }
                    dataBuf.array();
                }
            }
            // When no physical link exists after the wait and the search, the check below is
            // skipped and nRet stays 0.
            if (!(mServiceManager == null || mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0)) {
                // Interface type 0 fails with MPOS_FAIL_INVALID_INTERFACE and, unlike the other
                // failures here, does not call closeService.
                if (this.mInterfaceType != 0) {
                    // Scans slots 1 to 9 and stops at the first one that is physically connected
                    // and not already marked connected. For example, with slot 1 marked connected
                    // by another controller and slot 3 free, mDevID becomes the value stored at
                    // slot 3 of the physically-connected list.
                    for (int i = 1; i < 10; i++) {
                        if (!(this.mConnectivityManager.getPhysicallyconnectedList(i) == 0 || this.mConnectivityManager.getConnectedList()[i] != 0)) {
                            this.mDevID = this.mConnectivityManager.getPhysicallyconnectedList(i);
                            break;
                        }
                    }
                    // A zero mDevID here means the scan found no free slot.
                    if (this.mDevID != 0) {
                        // checkInvalidHandler binds the slot to this interface, address and
                        // handler; only a 0 result counts as success, and the posted connected
                        // message then lets mLabelHandler start the workers.
                        if (this.mConnectivityHandler.checkInvalidHandler(this.mDevID, this.mInterfaceType, this.mAddress, this.mLabelHandler) == 0) {
                            this.mLabelHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                            this.nRet = BixolonConst.MPOS_SUCCESS;
                        } else {
                            // A failed bind releases the slot through closeService, which also
                            // resets mDevID to 0.
                            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                            closeService(0);
                        }
                    } else {
                        this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                        closeService(0);
                    }
                } else {
                    this.nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                }
            }
        } else {
            // Bypass mode parses a fixed id and ignores checkInvalidHandler's result, so the open
            // reports success whatever that call returns.
            this.mDevID = Integer.parseInt(Devices.DEVICE_10[0]);
            this.mConnectivityHandler.checkInvalidHandler(this.mDevID, this.mInterfaceType, this.mAddress, this.mLabelHandler);
            this.mLabelHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
            this.nRet = BixolonConst.MPOS_SUCCESS;
        }
        return this.nRet;
    }

    /**
     * Same sequence as openService(Context), but only the requested slot is tried instead of
     * scanning 1 to 9. devID indexes getConnectedList() directly, so it must lie within that
     * array's bounds.
     */
    public long openService(int devID, Context context) {
        this.nRet = 0;
        if (this.isConnected) {
            this.nRet = BixolonConst.MPOS_ALREADY_OPEN;
            return this.nRet;
        }
        this.nRet = super.openService(context, this.mLabelHandler);
        if (this.nRet != 0) {
            return this.nRet;
        }
        mServiceManager.setReaderQueue(readQueue);
        if (getSelectCommandMode() != BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();
                if (devArr == null || devArr.length <= 0) {
                    this.nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    closeService(0);
                    return this.nRet;
                } else {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte) devArr[i]);
                    }
                    dataBuf.array();
                }
            }
            if (!(mServiceManager == null || mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0)) {
                // Here interface type 0 is tested first; the result is the same
                // MPOS_FAIL_INVALID_INTERFACE without closing the service.
                if (this.mInterfaceType == 0) {
                    this.nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                } else {
                    // The device is taken only if the requested slot is physically connected and
                    // not already marked connected. Otherwise mDevID stays 0 (closeService clears
                    // it) and the open fails with 1006.
                    if (!(this.mConnectivityManager.getPhysicallyconnectedList(devID) == 0 || this.mConnectivityManager.getConnectedList()[devID] != 0)) {
                        this.mDevID = this.mConnectivityManager.getPhysicallyconnectedList(devID);
                    }
                    if (this.mDevID != 0) {
                        if (this.mConnectivityHandler.checkInvalidHandler(this.mDevID, this.mInterfaceType, this.mAddress, this.mLabelHandler) == 0) {
                            this.mLabelHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                            this.nRet = BixolonConst.MPOS_SUCCESS;
                        } else {
                            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                            closeService(0);
                        }
                    } else {
                        this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                        closeService(0);
                    }
                }
            }
        } else {
            this.mDevID = Integer.parseInt(Devices.DEVICE_10[0]);
            this.mConnectivityHandler.checkInvalidHandler(this.mDevID, this.mInterfaceType, this.mAddress, this.mLabelHandler);
            this.mLabelHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
            this.nRet = BixolonConst.MPOS_SUCCESS;
        }
        return this.nRet;
    }

    /**
     * Releases this controller's slot, tears the link down only when no slot remains connected,
     * clears mDevID and then closes the base service; always returns 0.
     */
    public long closeService(int closeTimeout) {
        long nRet = 0;
        // Cleared first, so command methods refuse to write even while the teardown below is still
        // running.
        this.isConnected = false;
        if (this.mConnectivityManager != null) {
            // The slot bookkeeping below is indexed by mDevID, so it must run before mDevID is
            // reset.
            this.mConnectivityManager.setConnectedList(0, this.mDevID);
            // The link is disconnected only when this was the last connected slot, so other
            // controllers sharing it keep working.
            if (this.mConnectivityManager.getConnectedListCnt() == 0) {
                this.mConnectivityManager.disconnect(this.mLabelHandler);
            }
            // Clears the interface, address, handler and device id recorded for this slot, leaving
            // it free for the next openService scan.
            this.mConnectivityHandler.setInterface(0, this.mDevID);
            this.mConnectivityHandler.setInterfaceAddress(null, this.mDevID);
            this.mConnectivityHandler.setHandler(null, this.mDevID);
            this.mConnectivityManager.setDeviceID(0, this.mDevID);
        }
        this.mDevID = 0;
        // The base close runs last, after the slot state has been cleared.
        super.closeService(closeTimeout);
        return nRet;
    }

    public boolean isOpen() {
        return this.isConnected;
    }

    /**
     * Widens mDevID to long through a string round trip; the value is unchanged, for example 3
     * becomes 3L.
     */
    public long getDeviceId() {
        return Long.parseLong(Integer.toString(this.mDevID));
    }

    /**
     * Raw bytes are sent only while connected, and the current device id is set to this slot first
     * so the base call targets it.
     */
    public long directIO(byte[] inDirectIOData) {
        long nRet;
        if (this.isConnected) {
            setCurrentDeviceID(this.mDevID);
            nRet = super.directIO(inDirectIOData);
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * No-op that always returns 0.
     */
    public long selectForceConvertHIDInputDeviceTo(int nPOSPrinterType) {
        return 0;
    }

    /**
     * No-op that always returns 0.
     */
    public long getResult() {
        return 0;
    }

    /**
     * Points the base at this slot before the mode is applied, as directIO does; the status and
     * info queries call this with MPOS_READMODE_ALWAYS before each query.
     */
    public long setReadMode(int inReadMode) {
        setCurrentDeviceID(this.mDevID);
        return super.setReadMode(inReadMode);
    }

    public long getTransaction() {
        return super.getTransaction();
    }

    /**
     * checkPrinterStatus and the non-bypass info queries bracket each query write with
     * setTransaction(1) and setTransaction(0) through this method.
     */
    public long setTransaction(int inTransactionControl) {
        return super.setTransaction(inTransactionControl);
    }

    /**
     * Sends "@" plus the terminator and returns without reading any reply. A missing service
     * manager returns MPOS_FAIL even while connected, as in the other command methods.
     */
    public long initializePrinter() {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            // The size is taken from the same byte arrays that are put, so the backing array is
            // filled exactly and array() returns just the command.
            ByteBuffer dataBuf = ByteBuffer.allocate("@".getBytes().length + CommandPrinter.TERMINATER.getBytes().length);
            dataBuf.put("@".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "PI" and the terminator and returns 0 once the write is issued; no reply is read here,
     * unlike getModelName and getFirmwareVersion, which poll for one.
     */
    public long printerInformation(byte[] type) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate("PI".getBytes().length + CommandPrinter.TERMINATER.getBytes().length);
            dataBuf.put("PI".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "CB" and the terminator; nothing is read back.
     */
    public long bufferClear(byte[] nclear) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            ByteBuffer data = ByteBuffer.allocate("CB".getBytes().length + CommandPrinter.TERMINATER.getBytes().length);
            data.put("CB".getBytes());
            data.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(data.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Only stores the values in memory. Unlike setCharacterSet further down, no command reaches
     * the printer, and because codepage is static the new value is seen by every instance.
     */
    public long setCharacterset(int characterset, int internationalCharset) {
        long nRet = 0;
        if (this.isConnected) {
            codepage = characterset;
            this.internationalChar = internationalCharset;
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Returns the static code page last stored by setCharacterset, or 0 before any call.
     */
    public int getCharacterset() {
        return codepage;
    }

    public int getInternationalChar() {
        return this.internationalChar;
    }

    /**
     * Changes the static encoding that every text and barcode draw call on any instance uses from
     * then on; nothing is sent to the printer.
     */
    public long setTextEncoding(int textEncodeing) {
        long nRet = 0;
        if (this.isConnected) {
            encoding = textEncodeing;
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    public int getTextEncoding() {
        return encoding;
    }

    /**
     * Builds a "T" device-font text command: position, font byte, width and height 1 to 6,
     * optional spacing, rotation 0 to 3, reverse and bold flags, optional alignment letter and the
     * quoted text. Bad input returns 0 unsent, the same value as success.
     */
    public long drawTextDeviceFont(String textData, int xPos, int yPos, int fontSel, int fontWidth, int fontHeight, int rightSideCharacterSpacing, int rotation, boolean font_Reverse, boolean font_Bold, int font_Alignment) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            // The text is encoded before validation so its byte length is known when the buffer is
            // sized.
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(textData);
            if (textData == null || textData.length() <= 0 || fontWidth < 1 || fontWidth > 6 || fontHeight < 1 || fontHeight > 6 || rotation < 0 || rotation > 3) {
                return 0;
            }
            // This total must equal the bytes put below: a short buffer makes put throw
            // BufferOverflowException, and array() returns the whole backing array, so any unused
            // tail would be written too. The lone 1 is the raw fontSel byte.
            int cmdLength = "T".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + 1 + ",".getBytes().length + Integer.toString(fontWidth).getBytes().length + ",".getBytes().length + Integer.toString(fontHeight).getBytes().length + ",".getBytes().length + Integer.toString(rightSideCharacterSpacing).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "R".getBytes().length + ",".getBytes().length + "B".getBytes().length + ",".getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length;
            // Alignment 0, 1 and 2 each add one letter; any other value adds nothing, matching the
            // switch below.
            if (font_Alignment == 0 || font_Alignment == 1 || font_Alignment == 2) {
                cmdLength += 1;
            }
            // room for the 'C' or 'E' spacing prefix byte
            if (rightSideCharacterSpacing != 0) {
                cmdLength++;
            }
            // Example: text "AB", x 10, y 20, fontSel 65, size 1 by 1, spacing 2, rotation 0, not
            // reversed, bold, alignment 1 gives T10,20,A,1,1,C2,0,N,B,L,'AB' followed by the
            // terminator.
            ByteBuffer dataBuf = ByteBuffer.allocate(cmdLength);
            dataBuf.put("T".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            // fontSel goes out as one raw byte rather than decimal digits, so 65 is written as the
            // single character A.
            dataBuf.put((byte) fontSel);
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(fontWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(fontHeight).getBytes());
            dataBuf.put(",".getBytes());
            // toString keeps the sign, so spacing -3 is written E-3 and spacing 2 is written C2;
            // spacing 0 is written as plain 0 with no prefix.
            if (rightSideCharacterSpacing > 0) {
                dataBuf.put((byte) 67);
            } else if (rightSideCharacterSpacing < 0) {
                dataBuf.put((byte) 69);
            }
            dataBuf.put(Integer.toString(rightSideCharacterSpacing).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            // One letter each for reverse and bold, R or N, then B or N, so these fields always
            // take one byte.
            if (font_Reverse) {
                dataBuf.put("R".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            if (font_Bold) {
                dataBuf.put("B".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            // Any other alignment value writes no letter, leaving an empty field between two
            // commas.
            switch (font_Alignment) {
                case 0:
                    dataBuf.put("F".getBytes());
                    break;
                case 1:
                    dataBuf.put("L".getBytes());
                    break;
                case 2:
                    dataBuf.put("R".getBytes());
                    break;
            }
            dataBuf.put(",".getBytes());
            // The encoded text is wrapped in single quotes and sent as is; quotes inside the text
            // are not escaped.
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "V" vector-font command. Only the text and rotation 0 to 3 are checked; width,
     * height and spacing are sent unchecked. Its field order differs from drawTextDeviceFont:
     * bold, reverse and italic come before rotation, then come the alignment letter and a
     * write-direction digit.
     */
    public long drawTextVectorFont(String textData, int xPos, int yPos, int fontSel, int fontWidth, int fontHeight, int rightSideCharacterSpacing, int rotation, boolean font_Reverse, boolean font_Bold, boolean font_Italic, boolean vectorFontWriteDirectionRightToLeft, int font_Alignment) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(textData);
            if (textData == null || textData.length() <= 0 || rotation < 0 || rotation > 3) {
                return 0;
            }
            // The terms for 0 and 48 stand for three bytes rather than values sent: the rotation
            // digit, the direction digit and one comma. The alignment letter is added just below.
            int cmdLength = "V".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + 1 + ",".getBytes().length + Integer.toString(fontWidth).getBytes().length + ",".getBytes().length + Integer.toString(fontHeight).getBytes().length + ",".getBytes().length + Integer.toString(rightSideCharacterSpacing).getBytes().length + ",".getBytes().length + "B".getBytes().length + ",".getBytes().length + "R".getBytes().length + ",".getBytes().length + "I".getBytes().length + ",".getBytes().length + Integer.toString(0).getBytes().length + ",".getBytes().length + Integer.toString(48).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length;
            if (font_Alignment == BixolonConst.MPOS_LABEL_ALIGNMENT_LEFT || font_Alignment == BixolonConst.MPOS_LABEL_ALIGNMENT_RIGHT || font_Alignment == BixolonConst.MPOS_LABEL_ALIGNMENT_CENTER) {
                cmdLength += 1;
            }
            if (rightSideCharacterSpacing != 0) {
                cmdLength++;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(cmdLength);
            dataBuf.put("V".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put((byte) fontSel);
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(fontWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(fontHeight).getBytes());
            dataBuf.put(",".getBytes());
            // Same C and E spacing prefix as the device-font command, with the sign kept in the
            // number.
            if (rightSideCharacterSpacing > 0) {
                dataBuf.put((byte) 67);
            } else if (rightSideCharacterSpacing < 0) {
                dataBuf.put((byte) 69);
            }
            dataBuf.put(Integer.toString(rightSideCharacterSpacing).getBytes());
            dataBuf.put(",".getBytes());
            if (font_Bold) {
                dataBuf.put("B".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            if (font_Reverse) {
                dataBuf.put("R".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            if (font_Italic) {
                dataBuf.put("I".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            // Alignment uses the BixolonConst left, right and center constants and writes L, R or
            // C; any other value leaves an empty field.
            switch (font_Alignment) {
                case BixolonConst.MPOS_LABEL_ALIGNMENT_LEFT:
                    dataBuf.put("L".getBytes());
                    break;
                case BixolonConst.MPOS_LABEL_ALIGNMENT_RIGHT:
                    dataBuf.put("R".getBytes());
                    break;
                case BixolonConst.MPOS_LABEL_ALIGNMENT_CENTER:
                    dataBuf.put("C".getBytes());
                    break;
            }
            dataBuf.put(",".getBytes());
            // Write direction goes out as the ASCII digit 1 for right-to-left and 0 otherwise.
            if (vectorFontWriteDirectionRightToLeft) {
                dataBuf.put((byte) 49);
            } else {
                dataBuf.put((byte) 48);
            }
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B1" one-dimensional barcode command. Symbology 0 to 16, rotation 0 to 3 and HRI
     * position 0 to 8 are checked; narrow width, wide width and height are sent unchecked.
     */
    public long drawBarcode1D(String barcodeData, int xPos, int yPos, int barcodeSymbology, int barcodeNarrowWidth, int barcodeWideWidth, int barcodeHeight, int hriPosition, int hriQuietZone, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            // Bad input returns 0 with nothing sent, the same value as success.
            if (barcodeData == null || barcodeData.length() <= 0 || barcodeSymbology < 0 || barcodeSymbology > 16 || rotation < 0 || rotation > 3 || hriPosition < 0 || hriPosition > 8) {
                return 0;
            }
            // "B1" is followed directly by the x digits; for example x 50 is written as B150.
            int cmdLength = "B1".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + Integer.toString(barcodeSymbology).getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeHeight).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + Integer.toString(hriPosition).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length;
            // A quiet zone from 0 to 20 adds a field and its comma; any other value drops the
            // field instead of rejecting the call, and the same test guards both the size and the
            // puts.
            if (hriQuietZone >= 0 && hriQuietZone <= 20) {
                cmdLength += Integer.toString(hriQuietZone).getBytes().length;
                cmdLength += ",".getBytes().length;
            }
            // Example: data "123", x 50, y 100, symbology 0, narrow 2, wide 4, height 80, rotation
            // 0, HRI 1, quiet zone 5 gives B150,100,0,2,4,80,0,1,5,'123' and the terminator.
            ByteBuffer dataBuf = ByteBuffer.allocate(cmdLength);
            dataBuf.put("B1".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeSymbology).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeHeight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(hriPosition).getBytes());
            dataBuf.put(",".getBytes());
            if (hriQuietZone >= 0 && hriQuietZone <= 20) {
                dataBuf.put(Integer.toString(hriQuietZone).getBytes());
                dataBuf.put(",".getBytes());
            }
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" command with sub-type M; the mode must equal one of the four MaxiCode mode
     * constants, and anything else returns 0 unsent.
     */
    public long drawBarcodeMaxiCode(String barcodeData, int xPos, int yPos, int type) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || !(type == BixolonConst.MPOS_LABEL_MAXICODE_MODE_0 || type == BixolonConst.MPOS_LABEL_MAXICODE_MODE_2 || type == BixolonConst.MPOS_LABEL_MAXICODE_MODE_3 || type == BixolonConst.MPOS_LABEL_MAXICODE_MODE_4)) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "M".getBytes().length + ",".getBytes().length + Integer.toString(type).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("M".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(type).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" PDF417 command with sub-type P. Rows 3 to 90, columns 1 to 30, error level 0
     * to 8, compression 0 to 2, HRI 0 or 1, origin 0 or 1, module width 2 to 9, bar height 4 to 99
     * and rotation 0 to 3 are required; otherwise 0 is returned unsent.
     */
    public long drawBarcodePDF417(String barcodeData, int xPos, int yPos, int maximumRowCount, int maximumColumnCount, int errorCorrectionLevel, int dataCompressionMethod, int hri, int originPoint, int moduleWidth, int barHeight, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || maximumRowCount < 3 || maximumRowCount > 90 || maximumColumnCount < 1 || maximumColumnCount > 30 || errorCorrectionLevel < 0 || errorCorrectionLevel > 8 || dataCompressionMethod < 0 || dataCompressionMethod > 2 || ((hri != 0 && hri != 1) || originPoint < 0 || originPoint > 1 || moduleWidth < 2 || moduleWidth > 9 || barHeight < 4 || barHeight > 99 || rotation < 0 || rotation > 3)) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "P".getBytes().length + ",".getBytes().length + Integer.toString(maximumRowCount).getBytes().length + ",".getBytes().length + Integer.toString(maximumColumnCount).getBytes().length + ",".getBytes().length + Integer.toString(errorCorrectionLevel).getBytes().length + ",".getBytes().length + Integer.toString(dataCompressionMethod).getBytes().length + ",".getBytes().length + Integer.toString(hri).getBytes().length + ",".getBytes().length + Integer.toString(originPoint).getBytes().length + ",".getBytes().length + Integer.toString(moduleWidth).getBytes().length + ",".getBytes().length + Integer.toString(barHeight).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("P".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(maximumRowCount).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(maximumColumnCount).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(errorCorrectionLevel).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(dataCompressionMethod).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(hri).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(originPoint).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(moduleWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barHeight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" QR command with sub-type Q: type 1 or 2, an error level from the four QR
     * constants, cell width 1 to 4 and rotation 0 to 3. Each check that fails returns 0 with
     * nothing sent.
     */
    public long drawBarcodeQRCode(String barcodeData, int xPos, int yPos, int cellWidth, int type, int errorCorrectionLevel, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || type < 1 || type > 2 || !(errorCorrectionLevel == BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_L || errorCorrectionLevel == BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_M || errorCorrectionLevel == BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_Q || errorCorrectionLevel == BixolonConst.MPOS_LABEL_QRCODE_ECCLEVEL_H)) {
                return 0;
            }
            if (cellWidth < 1 || cellWidth > 4) {
                return 0;
            }
            if (rotation < 0 || rotation > 3) {
                return 0;
            }
            // The lone 1 in the size is the raw error-level byte.
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "Q".getBytes().length + ",".getBytes().length + Integer.toString(type).getBytes().length + ",".getBytes().length + 1 + ",".getBytes().length + Integer.toString(cellWidth).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("Q".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(type).getBytes());
            dataBuf.put(",".getBytes());
            // The error level is sent as one raw byte taken from the constant, not as decimal
            // digits.
            dataBuf.put((byte) errorCorrectionLevel);
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(cellWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" Data Matrix command with sub-type D: cell width 1 to 4, R or N for reverse,
     * rotation 0 to 3.
     */
    public long drawBarcodeDataMatrix(String barcodeData, int xPos, int yPos, int cellWidth, boolean reverse, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || cellWidth < 1 || cellWidth > 4) {
                return 0;
            }
            if (rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "D".getBytes().length + ",".getBytes().length + Integer.toString(cellWidth).getBytes().length + ",".getBytes().length + "R".getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("D".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(cellWidth).getBytes());
            dataBuf.put(",".getBytes());
            if (reverse) {
                dataBuf.put("R".getBytes());
            } else {
                dataBuf.put("N".getBytes());
            }
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" Aztec command with sub-type A. The error level must be 0 to 99, 101 to 104,
     * 201 to 204 or exactly 300; for example 150 and 205 are rejected. Module size 1 to 10, symbol
     * count 1 to 26 and an optional ID of 1 to 24 characters are also required.
     */
    public long drawBarcodeAztec(String barcodeData, int xPos, int yPos, int modulesize, int extendedchannel, int errorCorrectionLevel, int menuSymbol, int numbersymbols, String optionalID, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            // The ID limit counts characters, while the buffer and the put below use
            // optionalID.getBytes() in the platform default charset.
            int lenoptionalID = optionalID.length();
            if (barcodeData == null || barcodeData.length() <= 0 || modulesize < 1 || modulesize > 10 || extendedchannel < 0 || extendedchannel > 1 || ((errorCorrectionLevel < 0 || errorCorrectionLevel > 99) && (errorCorrectionLevel < 101 || errorCorrectionLevel > 104) && (errorCorrectionLevel < 201 || errorCorrectionLevel > 204) && errorCorrectionLevel != 300) || menuSymbol < 0 || menuSymbol > 1 || numbersymbols < 1 || numbersymbols > 26 || lenoptionalID < 1 || lenoptionalID > 24 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "A".getBytes().length + ",".getBytes().length + Integer.toString(modulesize).getBytes().length + ",".getBytes().length + Integer.toString(extendedchannel).getBytes().length + ",".getBytes().length + Integer.toString(errorCorrectionLevel).getBytes().length + ",".getBytes().length + Integer.toString(menuSymbol).getBytes().length + ",".getBytes().length + Integer.toString(numbersymbols).getBytes().length + ",".getBytes().length + optionalID.getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("A".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(modulesize).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(extendedchannel).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(errorCorrectionLevel).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(menuSymbol).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(numbersymbols).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(optionalID.getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" Code 49 command with sub-type F. HRI 0 to 2, starting mode 0 to 7 and rotation
     * 0 to 3 are checked; widths and height are sent unchecked.
     */
    public long drawBarcodeCode49(String barcodeData, int xPos, int yPos, int barcodeNarrowWidth, int barcodeWideWidth, int barcodeHeight, int hri, int startingMode, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || hri < 0 || hri > 2 || startingMode < 0 || startingMode > 7 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "F".getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeHeight).getBytes().length + ",".getBytes().length + Integer.toString(hri).getBytes().length + ",".getBytes().length + Integer.toString(startingMode).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("F".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeHeight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(hri).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(startingMode).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" Codablock command with sub-type C after two rounds of checks: the general
     * ranges first, then a row range that depends on the mode.
     */
    public long drawBarcodeCodaBlock(String barcodeData, int xPos, int yPos, int barcodeNarrowWidth, int barcodeWideWidth, int barheight, int securitylvel, int numperrow, int modevalue, int rowstoencode, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            boolean passCheckedRangeOfMode = false;
            // Security level 0 or 1, 2 to 62 characters per row, one of the three mode constants,
            // and rotation exactly 0, unlike the 0 to 3 accepted by the other barcodes.
            if (barcodeData == null || barcodeData.length() <= 0 || securitylvel < 0 || securitylvel > 1 || numperrow < 2 || numperrow > 62 || ((modevalue != BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_A && modevalue != BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_E && modevalue != BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_F) || rotation != 0)) {
                return 0;
            }
            // Mode A accepts 1 to 18 rows, modes E and F accept 2 to 4. For example, mode E with 3
            // rows passes, while mode A with 20 rows leaves the flag false and returns 0.
            switch (modevalue) {
                case BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_A:
                    if (rowstoencode >= 1 && rowstoencode <= 18) {
                        passCheckedRangeOfMode = true;
                    }
                    break;
                case BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_E:
                case BixolonConst.MPOS_LABEL_BARCODE_CODABLACK_MODE_F:
                    if (rowstoencode >= 2 && rowstoencode <= 4) {
                        passCheckedRangeOfMode = true;
                    }
                    break;
            }
            if (!passCheckedRangeOfMode) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "C".getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(barheight).getBytes().length + ",".getBytes().length + Integer.toString(securitylvel).getBytes().length + ",".getBytes().length + Integer.toString(numperrow).getBytes().length + ",".getBytes().length + Integer.toString(modevalue).getBytes().length + ",".getBytes().length + Integer.toString(rowstoencode).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("C".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barheight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(securitylvel).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(numperrow).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(modevalue).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rowstoencode).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B2" MicroPDF command with sub-type B: module width 2 to 8, height 1 to 99, mode 0
     * to 33 and rotation 0 to 3.
     */
    public long drawBarcodeMicroPDF(String barcodeData, int xPos, int yPos, int moduleWidth, int height, int mode, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || moduleWidth < 2 || moduleWidth > 8 || height < 1 || height > 99 || mode < 0 || mode > 33 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B2".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "B".getBytes().length + ",".getBytes().length + Integer.toString(moduleWidth).getBytes().length + ",".getBytes().length + Integer.toString(height).getBytes().length + ",".getBytes().length + Integer.toString(mode).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B2".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("B".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(moduleWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(height).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(mode).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B3" command with sub-type I; here rotation is written before the 0 or 1 text-print
     * flag.
     */
    public long drawBarcodeIMB(String barcodeData, int xPos, int yPos, int BarcodeTextPrint, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || BarcodeTextPrint < 0 || BarcodeTextPrint > 1 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B3".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "I".getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + Integer.toString(BarcodeTextPrint).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B3".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("I".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(BarcodeTextPrint).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B3" MSI command with sub-type M: check-digit choice 0 to 3, check digit in HRI 0
     * or 1, HRI 0 or 1 and rotation 0 to 3. Rotation goes out before HRI, and widths and height
     * are unchecked.
     */
    public long drawBarcodeMSI(String barcodeData, int xPos, int yPos, int barcodeNarrowWidth, int barcodeWideWidth, int height, int checkDigitSelection, int printCheckDigitInHRI, int hri, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || checkDigitSelection < 0 || checkDigitSelection > 3 || printCheckDigitInHRI < 0 || printCheckDigitInHRI > 1 || rotation < 0 || rotation > 3 || hri < 0 || hri > 1) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B3".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "M".getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(height).getBytes().length + ",".getBytes().length + Integer.toString(checkDigitSelection).getBytes().length + ",".getBytes().length + Integer.toString(printCheckDigitInHRI).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + Integer.toString(hri).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B3".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("M".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(height).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(checkDigitSelection).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(printCheckDigitInHRI).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(hri).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B3" Plessey command with sub-type P: check digit 0 or 1, rotation 0 to 3 and HRI 0
     * to 2, with HRI written after rotation.
     */
    public long drawBarcodePlessey(String barcodeData, int xPos, int yPos, int barcodeNarrowWidth, int barcodeWideWidth, int height, int checkDigit, int hri, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || checkDigit < 0 || checkDigit > 1 || rotation < 0 || rotation > 3 || hri < 0 || hri > 2) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B3".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "P".getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(height).getBytes().length + ",".getBytes().length + Integer.toString(checkDigit).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + Integer.toString(hri).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B3".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("P".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(height).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(checkDigit).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(hri).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B3" TLC39 command with sub-type T: row height 1 to 255, narrow width 1 to 10 and
     * rotation 0 to 3; the other widths and the height are unchecked.
     */
    public long drawBarcodeTLC39(String barcodeData, int xPos, int yPos, int barcodeNarrowWidth, int barcodeWideWidth, int height, int rowheight, int narrowwidth, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || rowheight < 1 || rowheight > 255 || narrowwidth < 1 || narrowwidth > 10 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B3".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "T".getBytes().length + ",".getBytes().length + Integer.toString(barcodeNarrowWidth).getBytes().length + ",".getBytes().length + Integer.toString(barcodeWideWidth).getBytes().length + ",".getBytes().length + Integer.toString(height).getBytes().length + ",".getBytes().length + Integer.toString(rowheight).getBytes().length + ",".getBytes().length + Integer.toString(narrowwidth).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B3".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("T".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeNarrowWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeWideWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(height).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rowheight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(narrowwidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "B3" RSS command with sub-type R: bar type 0 to 11 and rotation 0 to 3;
     * magnification, separator height, barcode height and segment width are sent unchecked.
     */
    public long drawBarcodeRSS(String barcodeData, int xPos, int yPos, int barType, int magnification, int separatorHeight, int barcodeHeight, int segmentWidth, int rotation) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            FontAttribute fontAttribute = new FontAttribute();
            fontAttribute.setTextEncoding(encoding);
            byte[] bytes = fontAttribute.getTextEncodingValue(barcodeData);
            if (barcodeData == null || barcodeData.length() <= 0 || barType < 0 || barType > 11 || rotation < 0 || rotation > 3) {
                return 0;
            }
            ByteBuffer dataBuf = ByteBuffer.allocate(("B3".getBytes().length + Integer.toString(xPos).getBytes().length + ",".getBytes().length + Integer.toString(yPos).getBytes().length + ",".getBytes().length + "R".getBytes().length + ",".getBytes().length + Integer.toString(barType).getBytes().length + ",".getBytes().length + Integer.toString(magnification).getBytes().length + ",".getBytes().length + Integer.toString(separatorHeight).getBytes().length + ",".getBytes().length + Integer.toString(barcodeHeight).getBytes().length + ",".getBytes().length + Integer.toString(segmentWidth).getBytes().length + ",".getBytes().length + Integer.toString(rotation).getBytes().length + ",".getBytes().length + "'".getBytes().length + bytes.length + "'".getBytes().length + CommandPrinter.TERMINATER.getBytes().length));
            dataBuf.put("B3".getBytes());
            dataBuf.put(Integer.toString(xPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(yPos).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("R".getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barType).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(magnification).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(separatorHeight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(barcodeHeight).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(segmentWidth).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put(Integer.toString(rotation).getBytes());
            dataBuf.put(",".getBytes());
            dataBuf.put("'".getBytes());
            dataBuf.put(bytes);
            dataBuf.put("'".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "BD" block command from two corner points and a type character. An unknown type
     * sends nothing and still returns 0.
     */
    public long drawBlock(int startPosX, int startPosY, int endPosX, int endPosY, int blockType, int blockLineThickness) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_OVERWRITING || blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_EXCLUSIVE_OR || blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_DELETE || blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_SLOPE || blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_BOX) {
                StringBuffer blockInstruction = new StringBuffer("BD");
                blockInstruction.append(startPosX);
                blockInstruction.append(",");
                blockInstruction.append(startPosY);
                blockInstruction.append(",");
                blockInstruction.append(endPosX);
                blockInstruction.append(",");
                blockInstruction.append(endPosY);
                blockInstruction.append(",");
                // Character.toChars appends the type as a character code, so a type of 66 adds the
                // letter B.
                blockInstruction.append(Character.toChars(blockType));
                // Only the slope and box types carry a thickness field; the three line types end
                // right after the type letter.
                if (blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_SLOPE || blockType == BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_BOX) {
                    blockInstruction.append(",");
                    blockInstruction.append(blockLineThickness);
                }
                blockInstruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(blockInstruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "CD" circle command; size 1 to 6 and multiplier 1 to 4 are required, otherwise
     * nothing is sent and 0 is returned.
     */
    public long drawCircle(int startPosX, int startPosY, int size, int multiplier) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(size < 1 || size > 6 || multiplier < 1 || multiplier > 4)) {
                StringBuffer instruction = new StringBuffer("CD");
                instruction.append(startPosX);
                instruction.append(",");
                instruction.append(startPosY);
                instruction.append(",");
                instruction.append(size);
                instruction.append(",");
                instruction.append(multiplier);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Builds a "P" print command for quantities 1 to 65535; the quantity is written twice, so 3
     * gives P3,3 and the terminator. Counts out of range send nothing and return 0.
     */
    public long printBuffer(int Quantity) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(Quantity < 1 || Quantity > 65535)) {
                StringBuffer instruction = new StringBuffer("P");
                instruction.append(Quantity);
                instruction.append(",");
                instruction.append(Quantity);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends a "CS" command with an international set of 0 to 15 and a code page of 0 to 22. It
     * does not update the static codepage or internationalChar that setCharacterset keeps.
     */
    public long setCharacterSet(int internationalCharacterSet, int codePage) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(internationalCharacterSet < 0 || internationalCharacterSet > 15 || codePage < 0 || codePage > 22)) {
                StringBuffer instruction = new StringBuffer("CS");
                instruction.append(internationalCharacterSet);
                instruction.append(",");
                instruction.append(codePage);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "ST" plus the type as a character; only the direct-thermal and thermal-transfer
     * constants are accepted, others send nothing.
     */
    public long setPrintingType(int printingType) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (printingType == BixolonConst.MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL || printingType == BixolonConst.MPOS_LABEL_PRINTING_TYPE_THERMAL_TRANSFER) {
                StringBuffer instruction = new StringBuffer("ST");
                instruction.append(Character.toChars(printingType));
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SM" with both margins unchecked; a negative value keeps its minus sign, for example
     * -8 is written as SM-8,0.
     */
    public long setMarginValue(int horizontalMargin, int verticalMargin) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            StringBuffer instruction = new StringBuffer("SM");
            instruction.append(horizontalMargin);
            instruction.append(",");
            instruction.append(verticalMargin);
            instruction.append(CommandPrinter.TERMINATER);
            mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Enabling sends SF1 followed by a comma and the step count; disabling sends SF0 and ignores
     * the step count.
     */
    public long setBackFeedOption(boolean bEnable, int stepQuantity) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            StringBuffer instruction = new StringBuffer("SF");
            if (bEnable) {
                instruction.append(1);
                instruction.append(",");
                instruction.append(stepQuantity);
            } else {
                instruction.append(0);
            }
            instruction.append(CommandPrinter.TERMINATER);
            mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends an "SL" media-length command. The label length must be 0 to 2432 and the media type
     * one of the gap, continuous or black-mark constants; the gap length is unchecked.
     */
    public long setLength(int labelLength, int gapLength, int mediaType, int offsetLength) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(labelLength < 0 || labelLength > 2432 || !(mediaType == BixolonConst.MPOS_LABEL_MEDIA_TYPE_GAP || mediaType == BixolonConst.MPOS_LABEL_MEDIA_TYPE_CONTINUOUS || mediaType == BixolonConst.MPOS_LABEL_MEDIA_TYPE_BLACK_MARK))) {
                StringBuffer instruction = new StringBuffer("SL");
                instruction.append(labelLength);
                instruction.append(",");
                instruction.append(gapLength);
                instruction.append(",");
                // The media type goes out as a character code, like the block and printing types.
                instruction.append(Character.toChars(mediaType));
                instruction.append(",");
                // The comma before the offset is always written, so offset 0 gives, for example,
                // SL100,24,G, with an empty last field when the media constant is the letter G.
                if (offsetLength > 0) {
                    instruction.append(offsetLength);
                }
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SW" with a label width of 0 to 864; wider values send nothing.
     */
    public long setWidth(int labelWidth) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(labelWidth < 0 || labelWidth > 864)) {
                StringBuffer instruction = new StringBuffer("SW");
                instruction.append(labelWidth);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends SB1 for double buffering and SB0 otherwise.
     */
    public long setBufferMode(boolean isUseDoubleBuffering) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            StringBuffer instruction = new StringBuffer("SB");
            if (isUseDoubleBuffering) {
                instruction.append(1);
            } else {
                instruction.append(0);
            }
            instruction.append(CommandPrinter.TERMINATER);
            mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SS" with a speed of 0 to 6; other values send nothing.
     */
    public long setSpeed(int speedValue) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(speedValue < 0 || speedValue > 6)) {
                StringBuffer instruction = new StringBuffer("SS");
                instruction.append(speedValue);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SD" with a density of 0 to 20; other values send nothing.
     */
    public long setDensity(int densityValue) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(densityValue < 0 || densityValue > 20)) {
                StringBuffer instruction = new StringBuffer("SD");
                instruction.append(densityValue);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SO" plus the direction as a character; only the top-to-bottom and bottom-to-top
     * constants are accepted.
     */
    public long setOrientation(int orientationValue) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (orientationValue == BixolonConst.MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM || orientationValue == BixolonConst.MPOS_LABEL_PRINTING_DIRECTION_BOTTOM_TO_TOP) {
                StringBuffer instruction = new StringBuffer("SO");
                instruction.append(Character.toChars(orientationValue));
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "SA" with an offset from -100 to 100, sign included, for example SA-20.
     */
    public long offsetValue(int offsetValue) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(offsetValue < -100 || offsetValue > 100)) {
                StringBuffer instruction = new StringBuffer("SA");
                instruction.append(offsetValue);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Sends "TA" with a cutter position from -100 to 100, sign included.
     */
    public long setCutterPosition(int cuttingPosition) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (!(cuttingPosition < -100 || cuttingPosition > 100)) {
                StringBuffer instruction = new StringBuffer("TA");
                instruction.append(cuttingPosition);
                instruction.append(CommandPrinter.TERMINATER);
                mServiceManager.getConnectivityManager().write(instruction.toString().getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Example: enabled with period 5 sends CUTy,5; enabled with period 0 sends CUTy; disabled
     * sends CUTn.
     */
    public long setAutoCutter(boolean enableAutoCutter, int cuttingPeriod) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            // With a positive period, the period is appended after a comma. The terminator
            // follows in either case.
            if (enableAutoCutter) {
                String instruction = "CUTy";
                if (cuttingPeriod > 0) {
                    instruction = instruction + "," + cuttingPeriod;
                }
                mServiceManager.getConnectivityManager().write((instruction + CommandPrinter.TERMINATER).getBytes(), this.mLabelHandler);
            } else {
                mServiceManager.getConnectivityManager().write(("CUTn" + CommandPrinter.TERMINATER).getBytes(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Queries status in two steps: "^cu" for a one-byte error status, then "^cp" for a two-byte
     * state, but only when the first reply set no error. The last matching flag wins, and a
     * missing reply leaves the result at 0.
     */
    public long checkPrinterStatus() {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            // The process and read mode are set before the write so the reply is routed to the
            // reader queue polled below.
            mServiceManager.setProcess(MPosProcess.PROCESS_LABEL_GET_STATUS_1BYTE);
            setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
            setTransaction(1);
            // This write uses the device-id overload without a handler, unlike the draw commands,
            // and sits between setTransaction(1) and setTransaction(0).
            mServiceManager.getConnectivityManager().write(this.mDevID, "^cu".getBytes());
            setTransaction(0);
            try {
                // Each step costs a 500 ms pause plus a poll of up to 3 s, so one call can take
                // about 7 s when the printer stays silent.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                byte[] cu_data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
                if (cu_data != null) {
                    // cu_data[0] is sign-extended to int, so masking with ~0x7f gives -128 only
                    // when the top bit is set, and 0 otherwise.
                    if ((cu_data[0] & ~0x7f) == -128) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY;
                    }
                    // Each later test overwrites nRet, so the lowest set bit decides; for example,
                    // a byte with the top two bits set reports COVEROPEN, not PAPEREMPTY.
                    if ((cu_data[0] & 0x40) == 64) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_COVEROPEN;
                    }
                    if ((cu_data[0] & 0x20) == 32) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED;
                    }
                    if ((cu_data[0] & 0x10) == 16) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT;
                    }
                    if ((cu_data[0] & 8) == 8) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_GAP_ERROR;
                    }
                    if ((cu_data[0] & 4) == 4) {
                        this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_RIBBON_END;
                    }
                }
                // The second query runs only when no error bit was found, or when no first reply
                // arrived.
                if (this.nRet == 0) {
                    this.mPrinterStatus = 0;
                    mServiceManager.setProcess(MPosProcess.PROCESS_LABEL_GET_STATUS_2BYTE);
                    setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
                    setTransaction(1);
                    mServiceManager.getConnectivityManager().write(this.mDevID, "^cp".getBytes());
                    setTransaction(0);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] cp_data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
                    // A reply is used only when it is exactly two bytes long, and only its second
                    // byte is examined, with the same sign-extension test for the top bit.
                    if (cp_data != null && cp_data.length == 2) {
                        if ((cp_data[1] & ~0x7f) == -128) {
                            this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED;
                        }
                        if ((cp_data[1] & 0x40) == 64) {
                            this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL;
                        }
                        if ((cp_data[1] & 0x20) == 32) {
                            this.nRet = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED;
                        }
                    }
                }
                // Resets the process once both steps are done; an interrupted poll jumps to the
                // catch and skips this reset.
                mServiceManager.setProcess(MPosProcess.PROCESS_NONE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Decodes the file as RGB_565 at full size and passes it to drawImage. An empty path sends
     * nothing, and a file BitmapFactory cannot decode yields null, which drawImage skips.
     */
    public long drawImageFile(String pathName, int xPos, int yPos, int width) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (pathName != null && pathName.length() > 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    drawImage(BitmapFactory.decodeFile(pathName, opts), xPos, yPos, width);
                } catch (OutOfMemoryError e) {
                    // The retry samples every second pixel in each direction, for example a 2000
                    // by 1000 image decodes as 1000 by 500, a quarter of the pixels.
                    opts.inSampleSize = 2;
                    drawImage(BitmapFactory.decodeFile(pathName, opts), xPos, yPos, width);
                }
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Converts the bitmap to printer bits at the given dot width, run-length encodes it and sends
     * an "LC" image command whose header carries x, y, byte width and height in little-endian
     * pairs.
     */
    public long drawImage(Bitmap bw, int xPos, int yPos, int width) {
        this.nRet = 0;
        if (this.isConnected) {
            if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
                return BixolonConst.MPOS_FAIL;
            }
            if (bw != null) {
                // The same width is passed to both conversions so the encoded rows and the height
                // match the scaled image.
                byte[] reverseBitImageData = BitmapManager.bitmap2printerData(bw, width, 20, false);
                int height = BitmapManager.getBitmapHeight(bw, width);
                byte[] compressedData = RunLengthEncoding.encodeforLabel(reverseBitImageData, width, height);
                // Width in dots is rounded up to whole bytes: 100 dots gives 12 with a remainder,
                // so 13; 96 gives exactly 12.
                if (width % 8 == 0) {
                    width /= 8;
                } else {
                    width = (width / 8) + 1;
                }
                // 2 bytes for LC, 1 for R and 1 for the zero byte, then 8 header bytes;
                // String.length() matches the byte count for these ASCII literals.
                ByteBuffer dataBuf = ByteBuffer.allocate((("LC".length() + "R".length() + 1) + 8) + compressedData.length + CommandPrinter.TERMINATER.getBytes().length);
                dataBuf.put("LC".getBytes());
                dataBuf.put("R".getBytes());
                dataBuf.put((byte) 0);
                // Each 16-bit value is split low byte first; for example x 300 becomes 44 then 1.
                // Values above 65535 do not fit in two bytes.
                dataBuf.put((byte) (xPos % 256));
                dataBuf.put((byte) (xPos / 256));
                dataBuf.put((byte) (yPos % 256));
                dataBuf.put((byte) (yPos / 256));
                dataBuf.put((byte) (width % 256));
                dataBuf.put((byte) (width / 256));
                dataBuf.put((byte) (height % 256));
                dataBuf.put((byte) (height / 256));
                dataBuf.put(compressedData);
                dataBuf.put(CommandPrinter.TERMINATER.getBytes());
                mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
            }
        } else {
            this.nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return this.nRet;
    }

    /**
     * Asks for the model with "^PI0" and returns the raw reply as a hex string via
     * Utility.toHexString; it returns null when closed, when the service manager is missing, or
     * when no reply arrives within 3 s.
     */
    public String getModelName() {
        byte[] data = null;
        if (!this.isConnected) {
            return null;
        }
        String strRet = null;
        if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
            return null;
        }
        // Bypass mode waits 2 s before the write and uses no read-mode or transaction bracket; the
        // other mode pauses 500 ms after the write.
        if (getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mServiceManager.setProcess(MPosProcess.PROCESS_GET_LABEL_PRINTER_MODEL);
            // Sized by character count, which equals the byte count only while the terminator
            // encodes to one byte per character.
            ByteBuffer dataBuf = ByteBuffer.allocate(("^PI0" + CommandPrinter.TERMINATER).length());
            dataBuf.put("^PI0".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
            try {
                data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (data != null) {
                strRet = Utility.toHexString(data);
            }
        } else {
            mServiceManager.setProcess(MPosProcess.PROCESS_GET_LABEL_PRINTER_MODEL);
            setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
            setTransaction(1);
            ByteBuffer dataBuf = ByteBuffer.allocate(("^PI0" + CommandPrinter.TERMINATER).length());
            dataBuf.put("^PI0".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
            setTransaction(0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (data != null) {
                strRet = Utility.toHexString(data);
            }
        }
        return strRet;
    }

    /**
     * Same flow as getModelName with "^PI2", but the branches are in the opposite order: the
     * non-bypass path comes first here.
     */
    public String getFirmwareVersion() {
        byte[] data = null;
        if (!this.isConnected) {
            return null;
        }
        String strRet = null;
        if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
            return null;
        }
        if (getSelectCommandMode() != BixolonConst.MPOS_COMMAND_MODE_BYPASS) {
            mServiceManager.setProcess(MPosProcess.PROCESS_GET_LABEL_PRINTER_FIRMWARE);
            setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
            setTransaction(1);
            ByteBuffer dataBuf = ByteBuffer.allocate(("^PI2" + CommandPrinter.TERMINATER).length());
            dataBuf.put("^PI2".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
            setTransaction(0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (data != null) {
                strRet = Utility.toHexString(data);
            }
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mServiceManager.setProcess(MPosProcess.PROCESS_GET_LABEL_PRINTER_FIRMWARE);
            ByteBuffer dataBuf = ByteBuffer.allocate(("^PI2" + CommandPrinter.TERMINATER).length());
            dataBuf.put("^PI2".getBytes());
            dataBuf.put(CommandPrinter.TERMINATER.getBytes());
            mServiceManager.getConnectivityManager().write(dataBuf.array(), this.mLabelHandler);
            try {
                data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (data != null) {
                strRet = Utility.toHexString(data);
            }
        }
        return strRet;
    }

    /**
     * Releases one latch per call only while asyncMode is false; if no latch is queued the call
     * blocks until one arrives, and an interrupt ends the wait silently.
     */
    public void countDown() {
        if (!this.asyncMode) {
            try {
                this.latchQueue.take().countDown();
            } catch (InterruptedException e) {
            }
        }
    }

    public void setOutputID(int outputID) {
        super.setOutputID(outputID);
    }

    /**
     * Delegates to the base class; setTransactionControl uses it to obtain the ID queued for the
     * print worker.
     */
    public int increateAndGetOutputID() {
        return super.increateAndGetOutputID();
    }

    public long getTransactionControl() {
        return this.transactionControl;
    }

    /**
     * A change from 1 to 0 queues the next output ID and then writes PRINTER_ID_MANUFACTURER; any
     * other transition only stores the new value.
     */
    public void setTransactionControl(int transactionControl) {
        if (this.transactionControl == 1 && transactionControl == 0) {
            try {
                // The ID is queued before the write so it is already in outputIDQueue when that
                // write goes out.
                outputIDQueue.put(increateAndGetOutputID());
            } catch (InterruptedException e) {
            }
            mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_MANUFACTURER, this.mLabelHandler);
        }
        this.transactionControl = transactionControl;
    }

    /**
     * Submits three workers to the shared pool: InputRunnable with the input and print queues,
     * PrintLabelRunnable with this controller, the print, event and output-ID queues and the
     * connectivity manager, and EventRunnable with the event queue. mLabelHandler calls this on
     * each handled connected message.
     */
    public void executeRunnbles() {
        if (this.eventCallbacks == null) {
            this.eventCallbacks = createEventCallbacks();
        }
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new PrintLabelRunnable(this, printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Lazily builds a fixed pool of four core threads with no extra threads and a zero keep-alive,
     * backed by the static workQueue; later calls return the same static pool until
     * shutdownThreadPool clears it.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null && (this instanceof MPosControllerLabelPrinter)) {
            threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
        }
        return threadPoolExecutor;
    }

    /**
     * Stops the pool by interrupting its threads, waits for it to finish and drops it, then clears
     * the event and work queues.
     */
    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
            try {
                // Waits in slices of timeout ms, or 100 ms while timeout is 0, until all tasks
                // have ended; an interrupt ends the wait early.
                while (!threadPoolExecutor.awaitTermination(this.timeout > 0 ? this.timeout : 100, TimeUnit.MILLISECONDS)) {
                }
            } catch (InterruptedException e) {
            } finally {
                // Nulled in finally, so even an interrupted wait lets the next
                // getThreadPoolExecutor build a new pool.
                threadPoolExecutor = null;
            }
        }
        // Pending status events and queued tasks are dropped; the input, print and output-ID
        // queues keep their contents.
        eventQueue.clear();
        workQueue.clear();
    }

    /**
     * Null until executeRunnbles runs for the first time.
     */
    public EventCallbacks getEventCallbacks() {
        return this.eventCallbacks;
    }

    /**
     * Factory used by executeRunnbles; a subclass can override it to supply its own callbacks.
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerLabelPrinterCallbacks();
    }

    /**
     * Adding the same listener twice is allowed, and it is then called twice for each event.
     */
    public void addDirectIOListener(DirectIOListener l) {
        synchronized (this.directIOListeners) {
            this.directIOListeners.addElement(l);
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two removals.
     */
    public void removeDirectIOListener(DirectIOListener l) {
        synchronized (this.directIOListeners) {
            this.directIOListeners.removeElement(l);
        }
    }

    /**
     * Locks the same vector that fireStatusUpdateEvent holds, so an add during dispatch waits
     * until that dispatch finishes.
     */
    public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized (this.statusUpdateListeners) {
            this.statusUpdateListeners.addElement(l);
        }
    }

    /**
     * Removes the first matching entry under the vector's lock, like removeDirectIOListener.
     */
    public void removeStatusUpdateListener(StatusUpdateListener l) {
        synchronized (this.statusUpdateListeners) {
            this.statusUpdateListeners.removeElement(l);
        }
    }
}
