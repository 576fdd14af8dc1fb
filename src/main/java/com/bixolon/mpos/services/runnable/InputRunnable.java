/*
 * Relays jobs one at a time, in arrival order, from one blocking queue to another on its own
 * thread.
 */
package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.service.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * Moves jobs from the input queue to the print queue until interrupted.
 */
public class InputRunnable implements Runnable {

    private final BlockingQueue<PrintJob> inputQueue;
    private final BlockingQueue<PrintJob> printQueue;

    public InputRunnable(BlockingQueue<PrintJob> inputQueue, BlockingQueue<PrintJob> printQueue) {
        this.inputQueue = inputQueue;
        this.printQueue = printQueue;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // take blocks on an empty input queue and put blocks on a full print queue; an
                // interrupt during either ends run through the catch.
                printQueue.put(inputQueue.take());
            }
        } catch (InterruptedException ex) {
            // thread interrupt arrived
        }
    }
}
