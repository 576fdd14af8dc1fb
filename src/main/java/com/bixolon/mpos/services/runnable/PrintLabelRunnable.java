package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.MPosControllerLabelPrinter;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.service.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * The label printer's print runnable: it writes, reports and counts down as PrintRunnable does.
 */
public class PrintLabelRunnable extends PrintRunnable {

    public PrintLabelRunnable(MPosControllerLabelPrinter controller, BlockingQueue<PrintJob> printQueue, BlockingQueue<MPosEvent> eventQueue,
            BlockingQueue<Integer> outputIDQueue, ConnectivityManager connectivityManager) {
        super(controller, printQueue, eventQueue, outputIDQueue, connectivityManager);
    }
}
