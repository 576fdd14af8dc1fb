/*
 * Consumes the print queue on its own thread. Each job's bytes go to the controller's current
 * device through the connectivity manager, then an OutputCompleteEvent is queued with the id taken
 * from outputIDQueue. Jobs and ids pair strictly in queue order, one id per job.
 */
package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.service.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * Writes each print job to the controller's device, reports it with the next output id, and
 * counts the controller down when the job asks for it, until interrupted.
 */
public class PrintRunnable implements Runnable {

    private final MPosControllerDevices controller;
    private final BlockingQueue<PrintJob> printQueue;
    private final BlockingQueue<MPosEvent> eventQueue;
    private final BlockingQueue<Integer> outputIDQueue;
    private final ConnectivityManager connectivityManager;

    public PrintRunnable(MPosControllerDevices controller, BlockingQueue<PrintJob> printQueue, BlockingQueue<MPosEvent> eventQueue,
            BlockingQueue<Integer> outputIDQueue, ConnectivityManager connectivityManager) {
        this.controller = controller;
        this.printQueue = printQueue;
        this.eventQueue = eventQueue;
        this.outputIDQueue = outputIDQueue;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                PrintJob job = printQueue.take();

                // The device id is read for each job, so a job goes to the device that is current
                // when it is written, not when it was queued.
                connectivityManager.write(controller.getCurrentDeviceID(), job.getOutput());
                // The event is queued only after write returns, and take blocks here until an id
                // is available.
                eventQueue.put(new OutputCompleteEvent(controller, outputIDQueue.take()));

                // countDown runs only after both the write and the event.
                if (job.isCountDown()) {
                    controller.countDown();
                }
            }
        } catch (InterruptedException ex) {
            // thread interrupt arrived
        }
    }
}
