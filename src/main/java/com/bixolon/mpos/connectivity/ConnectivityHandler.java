/*
 * Keeps a process-wide table of 256 device slots in static arrays that every instance shares; each
 * slot holds an interface type, an address, an Android Handler and a one-byte device id.
 * checkInvalidHandler claims a slot. In the default command mode, makeMPosCommand wraps outgoing
 * data in a header, id and length frame. getRealData rebuilds incoming frames, which may span
 * several reads, and passes each finished frame to the Handler of the slot named in its header and
 * to the service manager's reader queue. Its reassembly state lives in instance fields, so a
 * frame's header read must come before its continuation reads.
 */
package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.Devices;
import com.bixolon.mpos.utility.MPosProcess;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ConnectivityHandler {
    private static final String TAG = ConnectivityHandler.class.getSimpleName();

    protected Context mContext;
    protected Handler mHandler;

    public static int connectListPos = 0;
    /**
     * Static, so selecting a mode through any instance changes framing and parsing for all of
     * them.
     */
    public static int commandMode = 0;
    public static int devID = 0;
    /**
     * These four arrays share one slot index, 0 to 255; checkInvalidHandler treats a slot as
     * unused while its interface byte is 0.
     */
    public static byte[] connectListID = new byte[256];
    public static byte[] connectListInterface = new byte[256];
    public static String[] connectListAddress = new String[256];
    public static Object[] connectListHandlerObj = new Object[256];

    public static ConnectivityHandler connectivityHandler;

    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * arguments. Instances made through the public constructor still share the static slot tables.
     */
    public static ConnectivityHandler getInstance(Context context, Handler handler) {
        if (connectivityHandler == null) {
            connectivityHandler = new ConnectivityHandler(context, handler);
        }
        return connectivityHandler;

    }

    public ConnectivityHandler(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public int getSelectCommandMode() {
        return commandMode;
    }

    public void selectCommandMode(int mode) {
        commandMode = mode;
    }

    /**
     * Masking turns the signed byte back into 0..255, so a stored (byte) 200, which reads as -56,
     * returns 200.
     */
    public int getDeviceID(int pos) {
        return connectListID[pos] & 0xff;
    }

    /**
     * The cast keeps the low eight bits, so an id of 256 is stored as 0.
     */
    public void setDeviceID(int id, int pos) {
        connectListID[pos] = (byte) id;
    }

    /**
     * Returned as the raw signed byte; callers compare it with the interface constants.
     */
    public byte getInterface(int pos) {
        return connectListInterface[pos];
    }

    public void setInterface(int nInterface, int pos) {
        connectListInterface[pos] = (byte) nInterface;
    }

    public String getInterfaceAddress(int pos) {
        return connectListAddress[pos];
    }

    public void setInterfaceAddress(String address, int pos) {
        connectListAddress[pos] = address;
    }

    public Handler getHandler(int pos) {
        return (Handler) connectListHandlerObj[pos];
    }

    public void setHandler(Handler handler, int pos) {
        connectListHandlerObj[pos] = handler;
    }

    /**
     * Returns 0 when the slot at pos is claimed and 1001 when it is refused. An unused slot is
     * claimed only if it has no address, its Handler differs by reference from the new one, and
     * its id does not already equal pos. A slot that already holds an interface can be overwritten
     * only at positions 10 to 19.
     */
    public long checkInvalidHandler(int pos, int nInterface, String address, Handler handler) {
        long nRet = 0;
        if (getInterface(pos) == 0) {
            if (getInterfaceAddress(pos) != null) {
                //duplicate address
                nRet = 1001L;
                return nRet;
            } else {
                if (getHandler(pos) == handler) {
                    //duplicate handler
                    nRet = 1001L;
                    return nRet;
                } else {
                    // Claiming writes pos as the id, so an id equal to pos marks a slot claimed
                    // before. Ids start at 0, so for pos 0 this test is true even on a fresh table
                    // and the slot is refused.
                    if (getDeviceID(pos) != pos) {
                        setInterface(nInterface, pos);
                        setInterfaceAddress(address, pos);
                        setHandler(handler, pos);
                        setDeviceID(pos, pos);
                        // Also records the slot in the manager's connected list, which
                        // getConnectedListCnt counts.
                        MPosControllerDevices.getServiceManager().getConnectivityManager().setConnectedList(pos, pos);
                    } else {
                        //duplicate devID
                        nRet = 1001L;
                        return nRet;
                    }
                }
            }
        } else { //nInterface 값이 들어가 있는 경우
            if (pos >= 10 && pos < 20) { // 0x0a~0x13 일 경우
                // Every field is replaced without the address, Handler or id checks of the
                // unused-slot path.
                setInterface(nInterface, pos);
                setInterfaceAddress(address, pos);
                setHandler(handler, pos);
                setDeviceID(pos, pos);
                MPosControllerDevices.getServiceManager().getConnectivityManager().setConnectedList(pos, pos);
            } else {
                nRet = 1001L;
                return nRet;
            }

        }

        return nRet;
    }

    /**
     * In the default mode the frame is HEADER, one id byte, a two-byte big-endian length and the
     * data; for example, 300 bytes of data give length bytes 1 and 44. Lengths above 65535 lose
     * the overflow when the high byte is cast. In any other mode it returns a copy of sendData
     * unchanged.
     */
    public byte[] makeMPosCommand(int devId, byte[] sendData, int commandMode) {

        byte[] mLenData = {
                (byte) (sendData.length / 256),
                (byte) (sendData.length % 256)
        };
        ByteBuffer sendBuf = null;
        if (commandMode == BixolonConst.MPOS_COMMAND_MODE_DEFAULT) {
            // 커맨드모드
            sendBuf = ByteBuffer.allocate(Command.HEADER.length + 1 + mLenData.length + sendData.length);
            sendBuf.put(Command.HEADER);
            // Ids above 255 keep only their low eight bits here.
            sendBuf.put((byte) devId);
            sendBuf.put(mLenData);
            sendBuf.put(sendData);
        } else {
            sendBuf = ByteBuffer.allocate(sendData.length);
            sendBuf.put(sendData);
        }

        return sendBuf.array();
    }

    /**
     * Holds the finished frame payload that is handed to Handlers and the reader queue.
     */
    ByteBuffer revBuf = null;

    /**
     * Slot id taken from the header of the frame in progress; 0x00 and 0xFF take the hub path in
     * getRealData.
     */
    int revIdPos = 0x0;
    /**
     * Offset of the first payload byte, after the header, the id byte and the two length bytes.
     */
    int startPos = Command.HEADER.length + 1 + 2;
    /**
     * Collects payload bytes across reads until it holds capacity bytes.
     */
    ByteBuffer tempRevBuf = null;
    /**
     * Payload length declared by the last header. It also becomes arg1 of every MESSAGE_READ sent
     * from getRealData, including in non-default mode.
     */
    int capacity = 0x0;

    /**
     * Feeds one read into the frame assembler. Once a frame completes, the caller's array is
     * zero-filled, so its contents cannot be reused afterwards.
     */
    public void getRealData(byte[] total, byte[] physicallyConnectedList) {
        int realpos = 0;

        if (getSelectCommandMode() == BixolonConst.MPOS_COMMAND_MODE_DEFAULT) {

            // An empty read does nothing.
            if (total.length > 0) {
                // A read starts a new frame only when it is at least startPos bytes long and
                // begins with the three header bytes; any other read is treated as the
                // continuation of the frame in progress. Bytes 3, 4 and 5 are taken as id and
                // length, which lines up with startPos only for a three-byte header.
                if (total.length >= startPos && total[0] == Command.HEADER[0] && total[1] == Command.HEADER[1] && total[2] == Command.HEADER[2]) {
                    // Header 있는 경우
                    capacity = (total[4] & 0xff) * 256 + (total[5] & 0xff);
                    // A new header discards any frame still being assembled.
                    tempRevBuf = ByteBuffer.allocate(capacity);
                    revBuf = ByteBuffer.allocate(capacity);
                    revIdPos = (total[3] & 0xff);

                    // 이번에 받은 만큼만 복사, 나머지는 이어지는 패킷으로 들어온다
                    while (realpos < capacity && realpos + startPos < total.length) {
                        tempRevBuf.put(total[realpos + startPos]);
                        realpos++;
                    }
                    realpos = 0;

                    // True only when the whole payload arrived in this read; otherwise the partial
                    // buffers stay in the fields for the continuation path below.
                    if (tempRevBuf.position() == capacity) {
                        revBuf.put(tempRevBuf.array());

                        // 수신 버퍼 내용 지우기
                        if (tempRevBuf != null) {
                            // The payload was already copied into revBuf, so wiping tempRevBuf
                            // does not change what is dispatched.
                            for (int i = 0; i < tempRevBuf.capacity(); i++) {
                                tempRevBuf.put(i, (byte) 0xFF);
                            }
                            for (int i = 0; i < tempRevBuf.capacity(); i++) {
                                tempRevBuf.put(i, (byte) 0x00);
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                        }
                        if (total != null) {
                            Arrays.fill(total, (byte) 0xFF);
                            Arrays.fill(total, (byte) 0x00);

                            System.gc();
                            Runtime.getRuntime().gc();
                        }

                        // Replies addressed to a device slot; ids 0x00 and 0xFF fall through to
                        // the hub block below.
                        if (revIdPos != 0xff && revIdPos != 0x0) {
                            // During these processes the frame goes to the reader queue even if no
                            // Handler is registered for the slot.
                            if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_MODEL) {

                                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                                try {
                                    if (mServiceManager.getReaderQueue() != null) {
                                        // Clearing before each put leaves only this frame in the
                                        // queue, so the repeated puts in this method do not stack
                                        // copies for a reader.
                                        mServiceManager.getReaderQueue().clear();
                                        mServiceManager.getReaderQueue().put(revBuf.array());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_STATUS1 || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_STATUS2) {

                                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                                try {
                                    if (mServiceManager.getReaderQueue() != null) {
                                        mServiceManager.getReaderQueue().clear();
                                        mServiceManager.getReaderQueue().put(revBuf.array());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_LABEL_GET_STATUS_1BYTE || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_LABEL_GET_STATUS_2BYTE) {

                                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                                try {
                                    if (mServiceManager.getReaderQueue() != null) {
                                        mServiceManager.getReaderQueue().clear();
                                        mServiceManager.getReaderQueue().put(revBuf.array());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // With no Handler at this slot, only the process-specific puts above
                            // deliver the frame.
                            if (getHandler(revIdPos) != null) {
                                getHandler(revIdPos).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();
                                // Replies for slot 0x0a are also sent to the Handler of slot 0x13
                                // when one is registered.
                                if (revIdPos == 0x0a && getHandler(0x13) != null) {
                                    getHandler(0x13).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();
                                }

                                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                                try {
                                    if (mServiceManager.getReaderQueue() != null) {
                                        mServiceManager.getReaderQueue().clear();
                                        mServiceManager.getReaderQueue().put(revBuf.array());
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                            }

                            // Returning here keeps the hub block from also handling a device
                            // reply. revBuf is dropped, so later continuation reads are ignored
                            // until a new header arrives.
                            revBuf.clear();
                            revBuf = null;
                            return;
                        }
                        // hub reply: always to the reader queue; only the device search lists its ids
                        if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_DEVICE_ID) {
                            ConnectivityManager cm = MPosControllerDevices.getServiceManager().getConnectivityManager();
                            // Every payload byte is taken as a slot number;
                            // addPhysicallyconnectedList ignores numbers already present.
                            for (int j = 0; j < capacity; j++) {
                                cm.addPhysicallyconnectedList(revBuf.array()[j] & 0xff);
                            }
                        }
                        ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                        try {
                            if (mServiceManager.getReaderQueue() != null) {
                                mServiceManager.getReaderQueue().clear();
                                mServiceManager.getReaderQueue().put(revBuf.array());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // This is slot 0 or 0xFF, whichever id the header carried.
                        if (getHandler(revIdPos) != null) {
                            getHandler(revIdPos).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();
                        }
                    }
                    // A header read that did not complete its frame ends here, leaving tempRevBuf
                    // and revBuf set for the next reads.
                    return;
                }

                // Header 가 없는 경우
                if (tempRevBuf == null || revBuf == null || !tempRevBuf.hasRemaining()) {
                    return;
                }
                // Copies until the declared length is reached and drops the rest. For example,
                // with a three-byte header, a 300-byte payload arriving as a 100-byte read and
                // then a 206-byte read gets 94 bytes first and 206 here.
                while (realpos < total.length && tempRevBuf.hasRemaining()) {
                    tempRevBuf.put(total[realpos]);
                    realpos++;
                }
                realpos = 0;

                // This completion path dispatches only through the slot's Handler. It skips the
                // per-process queue puts and the device-id listing of the header path, and it
                // fills the queue only when a Handler exists.
                if (tempRevBuf.position() == capacity) {
                    revBuf.put(tempRevBuf.array());

                    // 수신 버퍼 내용 지우기
                    if (tempRevBuf != null) {
                        for (int i = 0; i < tempRevBuf.capacity(); i++) {
                            tempRevBuf.put(i, (byte) 0xFF);
                        }
                        for (int i = 0; i < tempRevBuf.capacity(); i++) {
                            tempRevBuf.put(i, (byte) 0x00);
                        }
                        System.gc();
                        Runtime.getRuntime().gc();
                    }
                    if (total != null) {
                        Arrays.fill(total, (byte) 0xFF);
                        Arrays.fill(total, (byte) 0x00);

                        System.gc();
                        Runtime.getRuntime().gc();
                    }

                    if (getHandler(revIdPos) != null) {
                        getHandler(revIdPos).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();
                        if (revIdPos == 0x0a && getHandler(0x13) != null) {
                            getHandler(0x13).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();
                        }

                        ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                        try {
                            if (mServiceManager.getReaderQueue() != null) {
                                mServiceManager.getReaderQueue().clear();
                                mServiceManager.getReaderQueue().put(revBuf.array());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    revBuf.clear();
                    // With revBuf null, further continuation reads return early until the next
                    // header.
                    revBuf = null;
                }
                return;
            }
        } else {
            // Without framing the data carries no slot id, so the target is chosen by the service
            // manager's current process. The Handler used is the one at the slot number parsed
            // from Devices.DEVICE_10[0].
            if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_ASB_ENABLED) {
                getHandler(Integer.parseInt(Devices.DEVICE_10[0])).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, total).sendToTarget();
            } else if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_STATUS1 || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_STATUS2) {
                // Copying into a new buffer gives the queue its own array rather than the
                // caller's.
                revBuf = ByteBuffer.allocate(total.length);
                revBuf.put(total);
                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                try {
                    if (mServiceManager.getReaderQueue() != null) {
                        mServiceManager.getReaderQueue().clear();
                        mServiceManager.getReaderQueue().put(revBuf.array());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_MODEL) {
                revBuf = ByteBuffer.allocate(total.length);
                revBuf.put(total);
                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                try {
                    if (mServiceManager.getReaderQueue() != null) {
                        mServiceManager.getReaderQueue().clear();
                        mServiceManager.getReaderQueue().put(revBuf.array());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A model reply goes both to the queue and to that Handler.
                getHandler(Integer.parseInt(Devices.DEVICE_10[0])).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, revBuf.array()).sendToTarget();


            } else if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_CHECK_CONNECTED_PRINTER_FIRMWARE || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_BATT_STATUS
                    || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_LABEL_PRINTER_MODEL || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_GET_LABEL_PRINTER_FIRMWARE) {
                // Firmware, battery, and label model or firmware replies go to the reader queue
                // only.
                revBuf = ByteBuffer.allocate(total.length);
                revBuf.put(total);
                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                try {
                    if (mServiceManager.getReaderQueue() != null) {
                        mServiceManager.getReaderQueue().clear();
                        mServiceManager.getReaderQueue().put(revBuf.array());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_LABEL_GET_STATUS_1BYTE || MPosControllerDevices.mServiceManager.getProcess() == MPosProcess.PROCESS_LABEL_GET_STATUS_2BYTE) {
                revBuf = ByteBuffer.allocate(total.length);
                revBuf.put(total);
                ServiceManager mServiceManager = MPosControllerDevices.getServiceManager();
                try {
                    if (mServiceManager.getReaderQueue() != null) {
                        mServiceManager.getReaderQueue().clear();
                        mServiceManager.getReaderQueue().put(revBuf.array());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other process passes the caller's array itself, uncopied, to the Handler;
                // the logged revIdPos is whatever the last framed reply set.
                Log.e(TAG, "revIdPos" + revIdPos);
                getHandler(Integer.parseInt(Devices.DEVICE_10[0])).obtainMessage(BixolonConst.MESSAGE_READ, capacity, -1, total).sendToTarget();
            }

        }
    }

}
