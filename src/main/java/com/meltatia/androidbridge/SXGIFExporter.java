/*
 * Wraps a native GIF export job, held through the cptr handle, and turns it into a blocking call.
 * start checks the .gif suffix, creates the native job in the output directory with the base name,
 * starts it, then waits on this object's monitor. The wait ends when onError or onFinished marks
 * the job ended or cancel flags it. Every state change happens under the monitor, and release
 * frees the native handle.
 */
package com.meltatia.androidbridge;

import timber.log.Timber;

import java.io.File;

class SXGIFExporter implements SXExporter {

    private SXProgressListener listener;

    private boolean cancelled;
    private boolean ended;
    private int width;
    private int height;
    private String outputPath;
    /**
     * Zero means no native job; release resets it, so a second release does nothing.
     */
    private long cptr = 0;

    public SXGIFExporter(int width, int height) {
        this.width = width;
        this.height = height;
        cancelled = false;
    }

    private native long create(String outputDir, String outBasename, int width, int height);
    private native void release(long cptr);
    private native void start(long cptr, String model);
    private native void cancel(long cptr);

    /**
     * Each callback marks the export ended and calls notify so the wait in start returns.
     */
    private synchronized void onError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
        ended = true;
        this.notify();
    }

    /**
     * A finish reported for another path still wakes start before the exception is thrown, so
     * start does not wait forever.
     */
    private synchronized void onFinished(String outputPath) {
        ended = true;
        if (!this.outputPath.equals(outputPath)) {
            this.notify();
            String errMsg = "Given output path " + this.outputPath + " differs from the native renderer output path " + outputPath;
            Timber.e(errMsg);
            throw new RuntimeException(errMsg);
        }
        this.outputPath = outputPath;
        this.notify();
    }

    private void onProgress(double progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public synchronized void start(String model, String outputPath) {
        this.outputPath = outputPath;
        File f = new File(outputPath);
        String outFilename = f.getName();
        String outDir = f.getParent();

        if (!outFilename.endsWith(".gif")) {
            throw new RuntimeException("Output path must ends with .gif");
        }

        // The base name drops the 4-character suffix: out.gif becomes out.
        cptr = create(outDir, outFilename.substring(0, outFilename.length() - 4), width, height);
        start(cptr, model);

        try {
            // wait releases the monitor so the callbacks and cancel can run. It ends once a
            // callback or cancel notified, and if that was cancel, the native job is then cancelled.
            while (!ended && !cancelled) {
                wait();
            }
            // Cancellation is forwarded to the native job here on the waiting thread, since cancel
            // itself only sets the flag and notifies.
            if (cancelled) {
                cancel(cptr);
            }
        } catch (InterruptedException e) {
            Timber.w("SXGIFExporter got interruped");
        }
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        this.notify();
    }

    @Override
    public synchronized void release() {
        if (cptr != 0) {
            release(cptr);
            cptr = 0;
        }
    }

    @Override
    public synchronized void setProgressListener(SXProgressListener listener) {
        this.listener = listener;
    }
}
