/*
 * Controls a native player identified by cptr and tracks its lifecycle in a state field shared
 * under the object's monitor. run hands an input to native code. A caller then blocks in
 * waitForReadyState until onReady, onError or cancel wakes it. play, pause and seek do nothing
 * before the ready state, and drawFrame renders only while paused or playing.
 */
package com.meltatia.androidbridge;

import timber.log.Timber;

public class SXPythonPlayer {

    private long cptr;
    private boolean cancelled;

    private final int PLAYER_STATE_NONE = 0;
    private final int PLAYER_STATE_READY = 1;
    private final int PLAYER_STATE_PAUSED = 2;
    private final int PLAYER_STATE_PLAYING = 3;

    /**
     * Volatile so that drawFrame, which is not synchronized, sees updates made under the lock.
     */
    private volatile int state = PLAYER_STATE_NONE;

    private String inputJson;
    private String pythonTraceError;

    protected native long create(String process, String folder);

    public SXPythonPlayer(String process, String folder) {
        cptr = create(process, folder);
        cancelled = false;
        pythonTraceError = null;
    }

    public synchronized boolean waitForReadyState() {
        // Loops to guard against spurious wakeups. It exits on ready, on a recorded error trace,
        // or on cancellation.
        while( state < PLAYER_STATE_READY && pythonTraceError == null && !cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Timber.w("PythonPlayer.waitForReadyState() got interrupted");
            }
        }
        // A recorded error takes priority over readiness and cancellation: the trace is split into
        // lines and thrown with the input as the message.
        if (pythonTraceError != null){
            throw new SXPythonException(inputJson, pythonTraceError.split("\n"));
        }
        return !cancelled;
    }

    private synchronized void onReady() {
        state = PLAYER_STATE_READY;
        notify();
    }

    public synchronized void cancel() {
        cancelled = true;
        notify();
    }

    /**
     * Drops back to the none state, so play, pause, seek and drawFrame become no-ops.
     */
    private synchronized void onError(String s) {
        state = PLAYER_STATE_NONE;
        pythonTraceError = s;
        notify();
    }

    public void drawFrame() {
        if (state >= PLAYER_STATE_PAUSED) {
            drawFrame(cptr);
        }
    }

    public synchronized void setViewport(int x, int y, int width, int height) {
        setViewport(cptr, x, y, width, height);
    }

    protected native void setViewport(long cptr, int x, int y, int width, int height);

    public synchronized void setupViewerAsEmbedded(int x, int y, int width, int height) {
        setupViewerAsEmbedded(cptr, x, y, width, height);
    }

    protected native void setupViewerAsEmbedded(long cptr, int x, int y, int width, int height);

    protected native void drawFrame(long cptr);

    public synchronized void play() {
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PLAYING;
            play(cptr);
        }
    }

    protected native void play(long cptr);

    public synchronized void pause() {
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PAUSED;
            pause(cptr);
        }
    }

    protected native void pause(long cptr);

    public synchronized void seek(double pos) {
        if (state >= PLAYER_STATE_READY) {
            seek(cptr, pos);
        }
    }

    protected native void seek(long cptr, double pos);

    /**
     * Zeroes cptr after native disposal, and the none state makes later playback calls no-ops.
     */
    public synchronized void dispose() {
        state = PLAYER_STATE_NONE;
        dispose(cptr);
        cptr = 0;
    }

    protected native void dispose(long cptr);

    protected native void run(long cptr, String inputJson);

    /**
     * Clears any earlier cancellation and error trace so that a following waitForReadyState can
     * block again.
     */
    public synchronized void run(final String inputJson) {
        cancelled = false;
        pythonTraceError = null;
        this.inputJson = inputJson;
        run(cptr, inputJson);
    }
}
