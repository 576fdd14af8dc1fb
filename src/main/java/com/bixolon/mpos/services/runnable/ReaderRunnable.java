/*
 * Collects byte chunks from a blocking queue into one 1024-byte buffer on a worker thread. After
 * each non-empty chunk is appended, it passes the whole buffer to dispatch, and it keeps doing so
 * until the thread is interrupted.
 */
package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.MPosControllerPrinter;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class ReaderRunnable implements Runnable {

    private static final String TAG = ReaderRunnable.class.getSimpleName();

    /**
     * The buffer is allocated once and chunks accumulate in it across iterations, so this bounds
     * the total bytes held, not the size of one chunk.
     */
    private static final int BUFFER_CAPACITY = 1024;

    private final BlockingQueue<byte[]> readQueue;

    private final MPosControllerPrinter posPrinterService;

    public ReaderRunnable(MPosControllerPrinter service, BlockingQueue<byte[]> queue) {
        this.posPrinterService = service;
        this.readQueue = queue;
    }

    @Override
    public void run() {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_CAPACITY);
            while (!Thread.currentThread().isInterrupted()) {
                byte[] data = readQueue.take();
                // Empty chunks are skipped, so dispatch is not called for them.
                if (data.length > 0) {
                    try {
                        // If the chunk is larger than the space left, put throws before copying
                        // any of it. The catch then empties the buffer, so that chunk and every
                        // byte held before it are lost.
                        buffer.put(data);
                        dispatch(buffer);
                    } catch (BufferOverflowException e) {
                        ((Buffer) buffer).clear();
                    }
                }
            }
        } catch (InterruptedException ex) {
            // thread interrupt arrived
        }
    }

    private void dispatch(ByteBuffer buffer) throws InterruptedException {

    }

}
