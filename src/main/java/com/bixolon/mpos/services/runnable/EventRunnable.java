/*
 * Consumes device events from a shared blocking queue on one worker thread and hands each one to
 * the callback holder of the controller that raised it. The target is chosen first by the runtime
 * type of the event's source and then by the type of the event itself. Producers only need to put
 * events on the queue passed to the constructor. Events are delivered in queue order, and every
 * callback runs on this thread, so a slow callback delays all later events. Printer status events
 * also update a process-wide busy flag that other code reads through isBusy, and the loop runs
 * until the thread is interrupted.
 */
package com.bixolon.mpos.services.runnable;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerBCD;
import com.bixolon.mpos.MPosControllerDallasKey;
import com.bixolon.mpos.MPosControllerHID;
import com.bixolon.mpos.MPosControllerLabelPrinter;
import com.bixolon.mpos.MPosControllerMSR;
import com.bixolon.mpos.MPosControllerNFC;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.MPosControllerRFID;
import com.bixolon.mpos.MPosControllerScale;
import com.bixolon.mpos.MPosControllerScanner;
import com.bixolon.mpos.MPosControllerTTYUSB;
import com.bixolon.mpos.MPosIcKICC;
import com.bixolon.mpos.MPosIcKSNET;
import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;

import java.util.concurrent.BlockingQueue;

public class EventRunnable implements Runnable {

    private static final String TAG = EventRunnable.class.getSimpleName();

    /**
     * Static, so one value is shared by every instance, and whichever instance last handled a
     * printer status event decides it. Volatile so that callers of isBusy on other threads see the
     * latest write without locking.
     */
    private static volatile boolean busyStatus = false;
    private final BlockingQueue<MPosEvent> eventQueue;
    /**
     * Per-instance flags kept across events. A cover-open or paper-empty status sets its flag, and
     * the flag stays set until a normal status arrives, even if other status codes come in
     * between.
     */
    private boolean busyCover = false;
    private boolean busyPaper = false;

    /**
     * The queue is kept as given, not copied, so it must be the same queue the producers put
     * events into.
     */
    public EventRunnable(BlockingQueue<MPosEvent> queue) {
        this.eventQueue = queue;
    }

    /**
     * Returns true while a cover-open or paper-empty status has been handled and no normal status
     * has followed it.
     */
    public static boolean isBusy() {
        return busyStatus;
    }

    @Override
    public void run() {
        try {
            // Stops when the interrupt flag is set. An interrupt that arrives while the thread is
            // blocked in take ends the loop through the catch below instead, and the flag is not
            // restored there.
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks until an event is available, so the thread waits without spinning while
                // the queue is empty.
                MPosEvent event = eventQueue.take();

                // The source checks are tried in order and the first match wins. An event whose
                // source matches none of the listed controller types, or whose event type is not
                // handled for that source, is still taken from the queue and is dropped without
                // notice.
                if (event.getSource() instanceof MPosControllerPrinter) {
                    // The callback fires before the flags below are updated, so a callback that
                    // calls isBusy still sees the value left by the previous status event.
                    if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerPrinter) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);

                        if (((StatusUpdateEvent) event).getStatus() == BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN) {
                            busyCover = true;
                        }

                        if (((StatusUpdateEvent) event).getStatus() == BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY) {
                            busyPaper = true;
                        }

                        // the printer reports 0 once it has recovered
                        if (((StatusUpdateEvent) event).getStatus() == BixolonConst.MPOS_STATUS_NORMAL) {
                            busyCover = false;
                            busyPaper = false;
                        }

                        // Example: a cover-open event sets busyCover and busy becomes true. A
                        // paper-empty event then sets busyPaper too. A normal status clears both,
                        // and busy turns false. Any other status code leaves both flags and busy
                        // as they were.
                        if (busyCover || busyPaper) {
                            busyStatus = true;
                        } else {
                            busyStatus = false;
                        }
                    } else if (event instanceof DirectIOEvent) {
                        ((MPosControllerPrinter) event.getSource()).getEventCallbacks().fireDirectIOEvent((DirectIOEvent) event);
                    } else if (event instanceof DataEvent) {
                        ((MPosControllerPrinter) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerLabelPrinter) {
                    // Only status and direct I/O events are forwarded for label printers, so a
                    // DataEvent from this source is dropped.
                    if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerLabelPrinter) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    } else if (event instanceof DirectIOEvent) {
                        ((MPosControllerLabelPrinter) event.getSource()).getEventCallbacks().fireDirectIOEvent((DirectIOEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerScanner) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerScanner) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerScanner) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerBCD) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerBCD) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerBCD) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerMSR) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerMSR) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerMSR) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosIcKICC) {
                    if (event instanceof DataEvent) {
                        ((MPosIcKICC) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosIcKICC) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosIcKSNET) {
                    if (event instanceof DataEvent) {
                        ((MPosIcKSNET) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosIcKSNET) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerDallasKey) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerDallasKey) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerDallasKey) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerNFC) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerNFC) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerNFC) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerRFID) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerRFID) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerRFID) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerTTYUSB) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerTTYUSB) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerTTYUSB) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerHID) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerHID) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerHID) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerScale) {
                    if (event instanceof DataEvent) {
                        ((MPosControllerScale) event.getSource()).getEventCallbacks().fireDataEvent((DataEvent) event);
                    } else if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerScale) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                } else if (event.getSource() instanceof MPosControllerConfig) {
                    // Config sources only receive status updates, and any other event type from
                    // them is dropped.
                    if (event instanceof StatusUpdateEvent) {
                        ((MPosControllerConfig) event.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) event);
                    }
                }
            }
        } catch (InterruptedException ex) {
            // thread interrupt arrived
        }
    }

}
