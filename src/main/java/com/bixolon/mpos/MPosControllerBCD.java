/*
 * Drives a display device reached through the controller's connectivity layer. openService opens
 * the inherited service, picks a device slot that is physically present but not yet connected, and
 * posts a STATE_CONNECTED message to mBCDHandler. Only that handler sets isConnected, after
 * starting an input task and an event task on a shared four-thread pool. The text, image and
 * directIO calls all check isConnected before writing byte commands through the service manager,
 * so they work only once that message has been handled. Status changes are queued as
 * StatusUpdateEvent objects on the static eventQueue, and the inner callbacks class fans events
 * out to the listeners registered through the add methods.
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
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.printer.property.CodePageManager;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.utility.CommandDisplay;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerBCD extends MPosControllerDevices {
    private final static String TAG = "MPosControllerBCD";
    /**
     * Only the openService methods write this field; every other method declares its own local
     * nRet that shadows it, so the field holds the result of the latest openService call.
     */
    public long nRet = 0;
    /**
     * Value read from the connectivity manager's physically connected list for the chosen slot; 0
     * means no device is bound, and closeService resets it to 0.
     */
    public int mDevID = 0;
    /**
     * Set to true only by mBCDHandler on STATE_CONNECTED, so it stays false until that posted
     * message has been processed, even after openService has returned 0.
     */
    public boolean isConnected = false;
    /**
     * Only read by shutdownThreadPool; nothing in this class assigns it, so it stays 0 and that
     * wait uses 100 ms steps.
     */
    private int timeout = 0;
    CountDownTimer mCountDownTimer = null;

    /**
     * UPPER_LINE and LOWER_LINE are the only line values displayStringAtLine accepts; any other
     * value sends nothing and returns 0.
     */
    public final int UPPER_LINE = 0x31;
    public final int LOWER_LINE = 0x32;

    @Override
    public long selectInterface(int interfaceType, String address) {
        return super.selectInterface(interfaceType, address);
    }

    @Override
    public int getCurrentDeviceID() {
        return mDevID;
    }

    /**
     * The listener Vectors must exist before any add or fire call. mBCDHandler is a field
     * initializer, so it is built before this body runs and is tied to the Looper of the
     * constructing thread, as the Handler(Callback) constructor requires.
     */
    public MPosControllerBCD() {

        //
        dataListeners = new Vector();
        directIOListeners = new Vector();
        errorListeners = new Vector();
        outputCompleteListeners = new Vector();
        statusUpdateListeners = new Vector();
    }

    /**
     * Returns MPOS_ALREADY_OPEN when already connected. Otherwise it opens the inherited service,
     * optionally searches for devices, then picks the first free slot in the 110 to 119 range. On
     * success it returns 0 and posts STATE_CONNECTED, and the real connected flag follows later on
     * the handler thread.
     */
    public long openService(Context context) {
        nRet = 0;

        // check connection
        if (isConnected) {
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        } else {
            // superclass open service
            nRet = super.openService(context, mBCDHandler);

            // A nonzero superclass result is returned unchanged, before any slot or device search
            // is touched.
            if (nRet != 0)
                return nRet;

            // set reader queue
            mServiceManager.setReaderQueue(readQueue);

            // connect device
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();

                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte) devArr[i]);
                    }

                    byte[] MPSRDCmd = dataBuf.array();
                } else {
                    // No device was found: the service is closed and 1005 returned.
                    nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    this.closeService(0);
                    return nRet;
                }
            }

            // With a null mConnectivityManager the method returns 0 without choosing a slot or
            // posting any message.
            if (mConnectivityManager != null) {
                if (mInterfaceType != 0) {
                    // Scans slot indexes 110 through 119 and stops at the first one that is
                    // physically present but has a 0 connected entry. For example, if 110 is
                    // already connected and 111 is present and free, mDevID takes the value stored
                    // at 111, not the index itself.
                    for (int i = 110; i < 120; i++) {
                        if (0 != mConnectivityManager.getPhysicallyconnectedList(i)) {

                            if (0 == mConnectivityManager.getConnectedList()[i]) {
                                mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
                                break;
                            }
                        }
                    }

                    // A 0L result from checkInvalidHandler is the only path that posts
                    // STATE_CONNECTED; any other result, or no free slot, closes the service and
                    // returns MPOS_FAIL_NOT_CONNECT.
                    if (mDevID != 0) {
                        // connect
                        if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mBCDHandler) == 0L)
                            mBCDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                        else {
                            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                            this.closeService(0);
                        }
                    } else {
                        nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                        this.closeService(0);
                    }
                } else
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
            }
        }
        
        return nRet;
    }

    /**
     * Same flow as openService(Context), but it tries only the slot given by devID instead of
     * scanning a range. Unlike that form, a failed connect here returns the error without calling
     * closeService.
     */
    public long openService(int devID, Context context) {
        nRet = 0;

        // check connection
        if (isConnected)
            nRet = BixolonConst.MPOS_ALREADY_OPEN;
        else {
            // superclass open service
            nRet = super.openService(context, mBCDHandler);
            if (nRet != 0)
                return nRet;

            // set reader queue
            mServiceManager.setReaderQueue(readQueue);

            // connect device
            if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();

                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte) devArr[i]);
                    }

                    byte[] MPSRDCmd = dataBuf.array();
                } else {
                    // No device was found: the service is closed and 1005 returned.
                    nRet = BixolonConst.MPOS_FAIL_NO_RESPONSE;
                    this.closeService(0);
                    return nRet;
                }
            }

            // An interface type of 0 yields MPOS_FAIL_INVALID_INTERFACE while the service opened
            // above stays open.
            if (mInterfaceType == 0) {
                nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
            } else {
                if (mInterfaceType != 0) {
                    // devID is used directly as an index into getConnectedList(), so it must lie
                    // within that array. The slot qualifies only when it is physically present and
                    // its connected entry is 0.
                    if (0 != mConnectivityManager.getPhysicallyconnectedList(devID)) {
                        if (0 == mConnectivityManager.getConnectedList()[devID]) {
                            mDevID = mConnectivityManager.getPhysicallyconnectedList(devID);
                        }
                    }
                } else {
                    nRet = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
                }
                // If the requested slot does not qualify, mDevID stays 0 (closeService clears it).
                if (mDevID != 0) {
                    // connect
                    if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mBCDHandler) == 0L)
                        mBCDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_CONNECTED, 0).sendToTarget();
                    else
                        nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                } else {
                    nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
                }
            }
        }
        return nRet;
    }

    @Override
    public long closeService(int closeTimeout) {
        long nRet = 0;
        isConnected = false;

        if (mConnectivityManager != null) {
            mConnectivityManager.setConnectedList(0, mDevID);
            int cntConnected = mConnectivityManager.getConnectedListCnt();
            // The shared link is disconnected only when no device slot remains marked connected,
            // so other devices using the same manager keep their connection.
            if (cntConnected == 0) {
                // disconnect
                mConnectivityManager.disconnect(mBCDHandler);
            }
            mConnectivityHandler.setInterface(0, mDevID);
            mConnectivityHandler.setInterfaceAddress(null, mDevID);
            mConnectivityHandler.setHandler(null, mDevID);
            mConnectivityManager.setDeviceID(0, mDevID);
        }
        mDevID = 0;
        super.closeService(closeTimeout);
        // Always returns 0, whatever the superclass close reports.
        return nRet;
    }

    @Override
    public long setTimeout(int timeout) {
        long nRet = 0;
        super.setTimeout(timeout);
        return nRet;
    }

    @Override
    public boolean isOpen() {
        return isConnected;
    }

    public long getDeviceId() {
        // Widens mDevID to long through a decimal string, for example 112 becomes "112" and then
        // 112L.
        return Long.parseLong(Integer.toString(mDevID));
    }

    @Override
    public long directIO(byte[] data) {
        long nRet = 0;
        if (isConnected) {
            // The current device ID is set before delegating so the superclass sends the data to
            // this controller's slot; when not connected, nothing is sent.
            setCurrentDeviceID(mDevID);
            nRet = super.directIO(data);
        } else
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;

        return nRet;
    }

    @Override
    public long selectForceConvertHIDInputDeviceTo(int deviceType) {
        return 0;
    }

    @Override
    public long getResult() {
        return 0;
    }

    @Override
    public long setReadMode(int control) {
        // Like directIO, it selects this controller's slot before delegating, but it does not
        // check isConnected first.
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
     * Shares the return pattern of the other display methods: MPOS_FAIL_NOT_CONNECT before the
     * handler has connected, MPOS_FAIL without a connectivity manager, otherwise 0. The outcome of
     * the write itself is not reflected in the return value.
     */
    public long clearScreen() {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                mServiceManager.getConnectivityManager().write(CommandDisplay.CLEAR_DISPLAY, mBCDHandler);
            }
            else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        }
        else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Encodes the text with the default locale and the service's code page, then sends it followed
     * by LINE_FEED as one write.
     */
    public long displayString(String data) {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                byte[] dataBytes = CodePageManager.getBytes(data, Locale.getDefault(), mServiceManager.getCodepage());
                // The buffer is sized exactly for the string bytes plus the line feed, so array()
                // returns the whole command with no unused tail. The string is encoded in the code
                // page, as displayStringAtLine does.
                byte[] cmd = new byte[dataBytes.length + CommandDisplay.LINE_FEED.length];
                ByteBuffer buffer = ByteBuffer.allocate(cmd.length);

                buffer.put(dataBytes);
                buffer.put(CommandDisplay.LINE_FEED);

                cmd = buffer.array();
                mServiceManager.getConnectivityManager().write(cmd, mBCDHandler);
            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        return nRet;
    }

    /**
     * Frames the encoded text between a line-select prefix and a cursor-return suffix. A null or
     * empty string, or a line other than UPPER_LINE or LOWER_LINE, sends nothing and still returns
     * 0.
     */
    public long displayStringAtLine(int line, String data) {
        long nRet = 0;
        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                if (data != null && data.length() > 0 && (line == UPPER_LINE || line == LOWER_LINE)) {
                    byte[] inputData = CodePageManager.getBytes(data, Locale.getDefault(), mServiceManager.getCodepage());
                    // The size uses the upper-line prefix length for both branches, so
                    // WRITE_STRING_TO_LOWER_LINE must have the same length for the buffer to fill
                    // exactly.
                    byte[] tempCmd = new byte[CommandDisplay.WRITE_STRING_TO_UPPER_LINE.length + inputData.length + CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST.length];
                    ByteBuffer buffer = ByteBuffer.allocate(tempCmd.length);

                    // send command to move cursor to the chosen line, data, then move cursor back to left most
                    if (line == UPPER_LINE) {
                        buffer.put(CommandDisplay.WRITE_STRING_TO_UPPER_LINE);
                    } else {
                        buffer.put(CommandDisplay.WRITE_STRING_TO_LOWER_LINE);
                    }

                    buffer.put(inputData);
                    buffer.put(CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST);

                    tempCmd = buffer.array();
                    mServiceManager.getConnectivityManager().write(tempCmd, mBCDHandler);
                }
            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Decodes the file into a Bitmap and hands it to storeImage(Bitmap, int, int), which repeats
     * the connection and limit checks. An OutOfMemoryError while decoding or converting returns
     * MPOS_FAIL_INVALID_PARAMETER.
     */
    public long storeImage(String pathName, int width, int imageNumber) {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                // A width above the service's BCD maximum, or an imageNumber above 5, skips
                // decoding and returns 0.
                if (width <= mServiceManager.getBCDStoreImageMaxWidth() && imageNumber <= 5) {
                    Bitmap bitmap;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 1;
                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves
                    // decode memory; inSampleSize 1 keeps full resolution.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    try {
                        bitmap = BitmapFactory.decodeFile(pathName, opts);
                        nRet = storeImage(bitmap, width, imageNumber);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        nRet = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
                    }
                }
            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Converts the bitmap to printer raster data, then sends one command made of BCD_IMAGE_STORE,
     * the image number, width/8, height and the raster. Any RuntimeException from the conversion
     * returns MPOS_FAIL_INVALID_PARAMETER before anything is written.
     */
    public long storeImage(Bitmap bitmap, int width, int imageNumber) {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                if (width <= mServiceManager.getBCDStoreImageMaxWidth()
                        && imageNumber <= 5) {

                    byte[] imageData = null;
                    try {
                        imageData = BitmapManager.bitmap2printerData(bitmap, width, 80, BitmapManager.MODE_GSV0);
                    } catch (RuntimeException rex) {
                        rex.printStackTrace();
                        Log.e(TAG, rex.toString());
                        return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
                    }

                    int height = BitmapManager.getBitmapHeight(bitmap, width);
                    // Integer division drops leftover pixels from the width byte: 128 gives 16,
                    // and 100 gives 12.
                    byte[] widthDiv8 = {(byte) (width / 8)};
                    // Only the low 8 bits of the height are kept: 64 stays 64, and 300 becomes 44.
                    byte[] height8 = {(byte) (height)};

                    // Prefix plus three single-byte fields (number, width/8, height) plus the
                    // raster, so array() returns the exact command.
                    byte[] tempCmd = new byte[CommandDisplay.BCD_IMAGE_STORE.length + 3 + imageData.length];
                    ByteBuffer buffer = ByteBuffer.allocate(tempCmd.length);

                    buffer.put(CommandDisplay.BCD_IMAGE_STORE);
                    buffer.put((byte) imageNumber);
                    buffer.put(widthDiv8);
                    buffer.put(height8);
                    buffer.put(imageData);

                    tempCmd = buffer.array();

                    mServiceManager.getConnectivityManager().write(tempCmd, mBCDHandler);
                }
            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Builds a one-byte-argument removal command: the remove-all prefix with a fixed 5, or the
     * single-remove prefix with imageNumber cast to one byte.
     */
    public long clearImage(boolean isAll, int imageNumber) {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {

                // Sized from BCD_IMAGE_REMOVE for both branches, so BCD_IMAGE_REMOVE_ALL must have
                // the same length for the buffer to fill exactly.
                byte[] tempCmd = new byte[CommandDisplay.BCD_IMAGE_REMOVE.length + 1];
                ByteBuffer buffer = ByteBuffer.allocate(tempCmd.length);

                if (isAll) {
                    buffer.put(CommandDisplay.BCD_IMAGE_REMOVE_ALL);
                    buffer.put((byte) 5);
                } else {
                    buffer.put(CommandDisplay.BCD_IMAGE_REMOVE);
                    buffer.put((byte) imageNumber);
                }
                tempCmd = buffer.array();

                mServiceManager.getConnectivityManager().write(tempCmd, mBCDHandler);

            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Sends BCD_IMAGE_DISPLAY followed by x, y and keyCode, each cut to its low byte; keyCode
     * fills the image-number position, matching the number used by storeImage.
     */
    public long displayImage(int x, int y, int keyCode) {
        long nRet = 0;

        if (isConnected) {
            if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
                byte[] xPos = {(byte) x};
                byte[] yPos = {(byte) y};
                byte[] imageNumber = {(byte) keyCode};
                byte[] tempCmd = new byte[CommandDisplay.BCD_IMAGE_DISPLAY.length + 3];
                ByteBuffer buffer = ByteBuffer.allocate(tempCmd.length);

                buffer.put(CommandDisplay.BCD_IMAGE_DISPLAY);
                buffer.put(xPos);
                buffer.put(yPos);
                buffer.put(imageNumber);

                tempCmd = buffer.array();
                mServiceManager.getConnectivityManager().write(tempCmd, mBCDHandler);

            } else {
                nRet = BixolonConst.MPOS_FAIL;
            }
        } else {
            nRet = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }
        return nRet;
    }

    /**
     * Used as both the core and the maximum thread count, so the pool never grows past four
     * threads.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;

    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
    /**
     * These queues are static and therefore shared by every instance of the class, including the
     * pool's task queue and the event queue the handler fills.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
    private static ThreadPoolExecutor threadPoolExecutor;

    /**
     * Stays null until executeRunnbles first runs, so getEventCallbacks returns null before the
     * first successful connection.
     */
    private EventCallbacks eventCallbacks;

    /**
     * Runs on every STATE_CONNECTED with a nonzero mDevID, so each connection submits two more
     * tasks. Because the pool has four fixed threads and an unbounded workQueue, tasks beyond four
     * wait in the queue until a thread frees.
     */
    public void executeRunnbles() {
        if (eventCallbacks == null) {
            eventCallbacks = createEventCallbacks();
        }
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Creates the static pool on first use, with four core threads, a maximum of four and a zero
     * keep-alive over workQueue. Later calls from any instance reuse the same pool until
     * shutdownThreadPool clears it.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null && this instanceof MPosControllerBCD) {
            threadPoolExecutor = new ThreadPoolExecutor(
                    MAXIMUN_POOL_SIZE,
                    MAXIMUN_POOL_SIZE,
                    0L,
                    TimeUnit.MILLISECONDS,
                    workQueue);
        }

        return threadPoolExecutor;
    }

    /**
     * shutdownNow interrupts running tasks and drops those still waiting, then the loop blocks
     * until the pool terminates. An InterruptedException ends the wait early, and the field is
     * cleared either way.
     */
    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
            try {
                // Waits in steps of timeout milliseconds, or 100 ms when timeout is 0 or negative,
                // repeating until termination.
                while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100,
                        TimeUnit.MILLISECONDS)) {
                }
            } catch (InterruptedException e) {
            } finally {
                // Clearing the field lets the next getThreadPoolExecutor call build a fresh pool.
                threadPoolExecutor = null;
            }
        }
        // Only the event and work queues are emptied; inputQueue, printQueue and outputIDQueue
        // keep their contents.
        eventQueue.clear();
        workQueue.clear();
    }

    /**
     * The Callbacks object for this controller
     *
     * @return the callbacks object for this controller
     */
    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }

    /**
     * Creates a new Callbacks object for this controller
     *
     * @return the new Callbacks object for this controller
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerBCDCallbacks();
    }


    /////// Events

    protected Vector dataListeners;
    /**
     * Each add, remove and fire call locks the Vector itself, so registration from another thread
     * waits until a dispatch in progress finishes.
     */
    protected Vector directIOListeners;
    protected Vector errorListeners;
    protected Vector outputCompleteListeners;
    protected Vector statusUpdateListeners;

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
     * Dispatches each event to every listener of the matching list in registration order, and
     * exposes the enclosing controller as the event source.
     */
    protected class MPosControllerBCDCallbacks implements EventCallbacks {

        /**
         * Gets the event source for this MPosControllerBCD
         *
         * @return the event source for this MPosControllerBCD
         */
        public MPosControllerDevices getEventSource() {
            return MPosControllerBCD.this;
        }

        @Override
        public void fireDataEvent(DataEvent e) {
            // The loop indexes by position while holding the lock, which is reentrant for the same
            // thread. A listener that removes itself during dispatch shifts the others down, so
            // the next one is passed over for that event.
            synchronized (dataListeners) {
                for (int x = 0; x < dataListeners.size(); x++) {
                    ((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
                }
            }
        }

        @Override
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized (directIOListeners) {
                for (int x = 0; x < directIOListeners.size(); x++) {
                    ((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
                }
            }
        }

        @Override
        public void fireErrorEvent(ErrorEvent e) {
            synchronized (errorListeners) {
                for (int x = 0; x < errorListeners.size(); x++) {
                    ((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (outputCompleteListeners) {
                for (int x = 0; x < outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized (statusUpdateListeners) {
                for (int x = 0; x < statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }
    }

    // handle BCD message
    private final Handler mBCDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "mBCDHandler.handleMessage(" + msg + ")");
            switch (msg.what) {
                case BixolonConst.MESSAGE_STATE_CHANGE:
                    // connection lost
                    if (msg.arg1 == BixolonConst.STATE_NONE && isConnected) {
                        isConnected = false;

                        try {
                            eventQueue.put(new StatusUpdateEvent(MPosControllerBCD.this, BixolonConst.MPOS_PRINTER_OFFLINE));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // connection established
                    if (msg.arg1 == BixolonConst.STATE_CONNECTED) {
                        // A connect report with no bound slot closes the service and posts
                        // STATE_NONE; since isConnected is already false, no offline event
                        // follows.
                        if (mDevID == 0) {
                            closeService(0);
                            mBCDHandler.obtainMessage(BixolonConst.MESSAGE_STATE_CHANGE, BixolonConst.STATE_NONE, 0).sendToTarget();
                        } else {
                            // The input and event tasks are submitted before isConnected is set
                            // and the online event is queued.
                            executeRunnbles();
                            isConnected = true;
                            try {
                                eventQueue.put(new StatusUpdateEvent(MPosControllerBCD.this, BixolonConst.MPOS_PRINTER_ONLINE));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case BixolonConst.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

}
