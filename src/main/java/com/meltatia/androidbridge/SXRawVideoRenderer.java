/*
 * Runs a native video export on its own thread and hands the rendered frames to a consumer through
 * a queue. run() creates and starts the native renderer. It then waits on this object's monitor
 * until cancel, onError or onFinished sets a flag and notifies it, and at the end it frees the
 * native handle. Frames come from a fixed pool of direct buffers: onWriteFrame queues them,
 * getFrame polls them, and releaseFrame hands a pooled frame back so getAvailableFrame can reuse
 * it. Progress, cancel, finish and error state are volatile, so a consumer thread can read them
 * without taking the lock.
 */
package com.meltatia.androidbridge;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

class SXRawVideoRenderer extends Thread {

    /*
     * Attributes
     */
    private String exportPath;
    private String exportName;
    private String model;
    private int width;
    private int height;
    private String format;
    private int align;
    /**
     * Sets the cycle length of getAvailableFrame, while the pool array is allocated one entry
     * larger.
     */
    private int maxCachedFrames;

    private int frameSize;
    /**
     * Handle of the native renderer, where 0 means none has been created yet or it has already
     * been released.
     */
    private long cptr;
    /**
     * Rendered frames waiting for the consumer, kept in the order they were written.
     */
    private ConcurrentLinkedQueue<Frame> fifo;
    /**
     * Pool slot last handed out by getAvailableFrame, and guarded by this object's lock.
     */
    private int index;
    private SynchronizedFrame[] frames;

    private volatile double progress;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile String error;

    /*
     * Native methods
     */
    private native long create(String exportPath, String exportName, int width, int height, String format, int align);
    private native void start(long cptr, String model);
    private native void release(long cptr);
    private native void cancel(long cptr);

    /*
     * Constructor
     */
    public SXRawVideoRenderer(String exportPath, String exportName, String model, int width, int height, String format, int align, int maxCachedFrames) {
        this.exportName = exportName;
        this.exportPath = exportPath;
        this.model = model;
        this.width = width;
        this.height = height;
        this.format = format;
        this.align = align;
        this.maxCachedFrames = maxCachedFrames;

        this.frameSize = SXPixelFormat.getFrameSize(format, width, height, align);
        this.fifo = new ConcurrentLinkedQueue<>();
        this.index = 0;
        // Every pool buffer is allocated here at frameSize bytes each, so memory use stays fixed
        // at maxCachedFrames + 1 frames.
        this.frames = new SynchronizedFrame[maxCachedFrames + 1];
        for (int i = 0; i < maxCachedFrames + 1; i++)
            this.frames[i] = new SynchronizedFrame(this, frameSize);

        this.cptr = 0;
        this.progress = 0.0;
        this.cancelled = false;
        this.finished = false;
        this.error = null;
    }
    
    /**
     * Sets the cancel flag, empties the queue and wakes run(). Releasing each drained frame marks
     * its pool slot available again, so a producer blocked in getAvailableFrame can return. This
     * method can take the lock because run() gives it up while inside wait().
     */
    public synchronized void cancel() {
        this.cancelled = true;

        // TODO verify if release is necessary here
        while (true) {
            Frame frame = getFrame();
            if (frame == null)
                break;
            releaseFrame(frame);
        }

        notify();
    }

    /**
     * Advances through the pool and blocks until the chosen frame has been released by the
     * consumer. This caps how far rendering can run ahead of reading. With maxCachedFrames 3 the
     * indices go 1, 2, 0, 1, ... The wait holds only the frame's lock, so cancel can still run.
     */
    private Frame getAvailableFrame() {
        SynchronizedFrame frame;
        synchronized (this) {
            index += 1;
            if (index >= maxCachedFrames)
                index = 0;

            frame = frames[index];
        }
        frame.waitAvailableState();
        frame.setAvailable(false);

        return frame;
    }

    /**
     * Records the message and ends the wait in run(), and the message stays readable through
     * getLastError until clearLastError.
     */
    private synchronized void onError(String error) {
        this.finished = true;
        this.error = error;
        notify();
    }

    /**
     * Ends the wait in run(), and the file path argument is not stored.
     */
    private synchronized void onFinished(String filePath) {
        this.finished = true;
        notify();
    }

    private void onProgress(double progress) {
        this.progress = progress;
    }

    /**
     * Once cancelled, frames are no longer queued, so the consumer sees nothing new after cancel
     * has drained the queue.
     */
    private void onWriteFrame(Frame frame) {
        if (!cancelled)
            fifo.add(frame);
    }

    /**
     * Sets finished and wakes any waiters first, then zeroes cptr after the native release so a
     * second call skips it.
     */
    private synchronized void release() {
        this.finished = true;
        notify();

        if (cptr != 0) {
            release(cptr);
            cptr = 0;
        }
    }

    public void clearLastError() {
        this.error = null;
    }

    public Frame getFrame() {
        return fifo.poll();
    }

    public String getLastError() {
        return error;
    }

    public double getProgress() {
        return progress;
    }

    public boolean hasFinished() {
        // Cancel ends the run at once, but a normal finish still waits for the consumer to drain
        // the queue. For example, finished with two frames queued reports false until both frames
        // are polled.
        return cancelled || (finished && fifo.isEmpty());
    }

    public void releaseFrame(Frame frame) {
        // Only pooled frames carry an availability flag, and any other Frame is ignored.
        if (frame instanceof SynchronizedFrame)
            ((SynchronizedFrame)frame).setAvailable(true);
    }

    @Override
    public void run() {
        synchronized (this) {
            // The lock is held across create and start and is released only inside wait(), so the
            // loop sees flag changes made through the synchronized methods.
            cptr = create(exportPath, exportName, width, height, format, align);
            start(cptr, model);

            // wait until the renderer has finished or has been cancelled
            while (!cancelled && !finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop waits again, because only the flags can
                    // end it.
                    e.printStackTrace();
                }
            }
        }

        // safely call cancel
        if (cancelled)
            cancel(cptr);

        // release the native renderer in any case
        release();
    }

    /**
     * Owns one direct ByteBuffer of the requested size, allocated once and returned as is by
     * getBuffer.
     */
    public static class Frame {
        final SXRawVideoRenderer renderer;
        private ByteBuffer buffer;

        public Frame(SXRawVideoRenderer renderer, int bufferSize) {
            this.renderer = renderer;
            this.buffer = ByteBuffer.allocateDirect(bufferSize);
        }

        public ByteBuffer getBuffer() {
            return this.buffer;
        }
    }

    /**
     * Adds an availability flag that starts true. A producer waits on it, and the consumer sets it
     * back to true through releaseFrame.
     */
    static class SynchronizedFrame extends Frame {
        final SXRawVideoRenderer renderer;
        private volatile boolean available = true;

        public SynchronizedFrame(SXRawVideoRenderer renderer, int bufferSize) {
            super(renderer, bufferSize);
            this.renderer = renderer;
        }

        public synchronized void setAvailable(boolean available) {
            this.available = available;
            // Wakes the thread blocked in waitAvailableState on this frame.
            notify();
        }

        /**
         * Blocks until available. An interrupt is passed to Timber.v and the wait continues.
         */
        public synchronized void waitAvailableState() {
            while (!this.available) {
                try {
                    wait();
                } catch (InterruptedException exception) {
                    Timber.v(exception, exception.getMessage());
                }
            }
        }
    }
}
