package com.meltatia.androidbridge;

import d.a.a_2;

/**
 * Pool frame that starts available. The renderer clears the flag to claim it, and
 * setAvailable(true) hands it back.
 */
class SXRawVideoRenderer$SynchronizedFrame extends SXRawVideoRenderer$Frame {
    final SXRawVideoRenderer renderer;
    private volatile boolean available = true;

    public SXRawVideoRenderer$SynchronizedFrame(SXRawVideoRenderer renderer, int bufferSize) {
        super(renderer, bufferSize);
        this.renderer = renderer;
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
        notify();
    }

    /**
     * Blocks until available. An interrupt is passed to a_2.a and the wait continues.
     */
    public synchronized void waitAvailableState() {
        while (!this.available) {
            try {
                wait();
            } catch (InterruptedException exception) {
                a_2.a(exception, exception.getMessage());
            }
        }
    }
}
