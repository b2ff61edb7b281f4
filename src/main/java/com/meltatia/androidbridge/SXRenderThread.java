/*
 * Runs one native renderer on its own looper thread and draws into a SurfaceTexture through GL
 * hooks that subclasses supply. The constructor creates and configures the native object on the
 * calling thread. run() then sets up GL and blocks until native code calls nativeReady() or a
 * shutdown ends the wait, and after that it serves RenderHandler messages. Frame messages reach
 * doFrame, which drops late frames, draws, swaps and reports an FPS average. A shutdown message
 * quits the looper, so run() frees the native and GL resources. pause, play and seek may come from
 * other threads and share one lock with the readiness flags.
 */
package com.meltatia.androidbridge;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public abstract class SXRenderThread extends Thread {

    protected SurfaceTexture surfaceTexture;
    private String id;
    private String sxProjectModelJSON;
    private double seekTime;
    private long refreshPeriodNanos;
    private boolean firstFrame;
    /**
     * Volatile because run() assigns it on the render thread while other threads read it, and
     * getHandler() returns null until run() has begun.
     */
    private volatile RenderHandler renderHandler;
    private Callback callback;
    private volatile long fpsCountStartNanos;
    private int fpsCountFrame;
    private int droppedFrames;
    /**
     * Guards isPaused, isNativeReady and stopWaitForNativeReady, and is the monitor the render
     * thread waits on until native code is ready.
     */
    private final Object lock = new Object();

    /**
     * Handle returned by nativeCreate and passed to every native call; it is 0 once nativeDispose
     * has run.
     */
    private long _cptr; //c pointer
    private boolean isPaused = false;
    private volatile boolean isNativeReady = false;
    private volatile boolean stopWaitForNativeReady = false;

    public SXRenderThread(int number, String sxProjectModelJSON, double frameRate, double seekTime, SurfaceTexture surfaceTexture, int width, int height) {
        super("SXRenderThread n\u00b0" + String.valueOf(number));

        SXAndroidBridge.checkInitialization();

        id = String.valueOf(number);
        this.surfaceTexture = surfaceTexture;
        this.sxProjectModelJSON = sxProjectModelJSON;
        this.seekTime = seekTime;
        // Frame period in nanoseconds; a frameRate of 60 gives round(16666666.67) = 16666667.
        this.refreshPeriodNanos = Math.round(1000000000 / frameRate);

        // Runs on the constructing thread, not the render thread, so the native object exists
        // before start().
        _cptr = nativeCreate(this, "avrender_with_director", "renderer-picker", SXAndroidBridge.PYTHON_PATH);
        nativeSetUpViewerAsEmbedded(_cptr, 0, 0, width, height);
        nativeSetViewport(_cptr, 0, 0, width, height);

        logForThisThreadD("nativeRunFunction");
        nativeRunFunction(_cptr, sxProjectModelJSON);
    }

    protected abstract void glInit();

    protected abstract void glMakeCurrentContext();

    protected abstract void glSwapBuffers();

    protected abstract void glRelease();

    public abstract String getEglVersion();

    final void doFrame(long frameTimeNanos) {
        long diff = System.nanoTime() - frameTimeNanos;
        // A frame is skipped when its timestamp is more than one period minus 2 ms old; at 60 fps
        // the threshold is 14666667 ns, so a frame handled 15 ms late is dropped.
        if (diff > (refreshPeriodNanos - 2000000)) {
            // too much latency
            this.droppedFrames++;
            return;
        }

        nativeFrame(_cptr);
        glSwapBuffers();
        updateFPS(frameTimeNanos);

        // Fires once, on the first frame actually drawn, never on a dropped one.
        if (!firstFrame) {
            firstFrame = true;
            if (callback != null) callback.onFirstFrame();
        }
    }

    private void logForThisThreadD(String format, Object... params) {
        Timber.d("Renderer n\u00b0" + id + ": " + format, params);
    }

    private void logForThisThreadV(String format, Object... params) {
        Timber.v("Renderer n\u00b0" + id + ": " + format, params);
    }

    native protected long nativeCreate(SXRenderThread sxRenderThread, String process, String folder, String dataPath);

    native protected void nativeSetUpViewerAsEmbedded(long _cptr, int x, int y, int width, int height);

    native protected void nativeSetViewport(long _cptr, int x, int y, int width, int height);

    native protected void nativeFrame(long _cptr);

    native protected void nativePause(long _cptr);

    native protected void nativePlay(long _cptr);

    native protected void nativeRunFunction(long _cptr, String function);

    native protected void nativeSeek(long _cptr, double seekTime);

    native protected void nativeDispose(long _cptr);

    private void nativeDispose() {
        if (_cptr != 0) {
            logForThisThreadD("nativeDispose");
            nativeDispose(_cptr);
        }

        // Clearing the handle makes a second disposal a no-op.
        _cptr = 0;
    }

    /**
     * Quits the calling thread's looper, so it must run on the render thread; it is reached only
     * through MSG_SHUTDOWN.
     */
    final void shutdown() {
        logForThisThreadD("shutdown thread requested");
        Looper.myLooper().quit();
    }

    /**
     * Has effect only before readiness, because once native code has reported ready the wait is
     * already over.
     */
    final void stopWaitForNativeReady() {
        synchronized (this.lock) {
            if (!isNativeReady) {
                this.stopWaitForNativeReady = true;
                this.lock.notify();
            }
        }
    }

    private void updateFPS(long frameTimeNanos) {
        // A zero start marks a new averaging window, and the frame that opens it is not counted.
        if (fpsCountStartNanos == 0) {
            fpsCountStartNanos = frameTimeNanos;
            fpsCountFrame = 0;
        } else {
            fpsCountFrame++;
            int NUM_FRAMES = 120;
            if (fpsCountFrame == NUM_FRAMES) {
                // compute avg fps over 120 frames
                long diff = (frameTimeNanos - fpsCountStartNanos);
                if (callback != null) {
                    // Average in thousandths of a frame per second: 120 frames over 2000000000 ns
                    // give 120e12 / 2e9 = 60000, then 60.0, then 60 after the cast; droppedFrames
                    // is passed as the running total since construction.
                    long fps = (NUM_FRAMES * 1000000000000L) / diff;
                    float fpsFloat = (float) fps / 1000;
                    callback.fpsUpdate((int) fpsFloat, droppedFrames);
                }
                fpsCountStartNanos = frameTimeNanos;
                fpsCountFrame = 0;
            }
        }
    }

    /**
     * Interrupts do not end the wait; only nativeReady() or stopWaitForNativeReady() do, and a
     * stopped wait skips the seek, play and readyToDraw steps.
     */
    private void waitForNativeReady() {
        synchronized (lock) {
            while (!isNativeReady && !stopWaitForNativeReady) {
                try {
                    lock.wait();
                } catch (InterruptedException ignore) {
                }
            }
            if (stopWaitForNativeReady) {
                logForThisThreadD("Force quit native wait");
                return;
            }
        }

        // Called after the synchronized block, so the native calls and the callback run without
        // holding the lock.
        whenNativeReady();
    }

    /**
     * Applies the seek time and pause state recorded before readiness, since pause, play and seek
     * skip native calls until isNativeReady is set.
     */
    private void whenNativeReady() {
        logForThisThreadD("nativeSeek(%f)", this.seekTime);
        nativeSeek(_cptr, this.seekTime);
        if (!isPaused) {
            logForThisThreadD("nativePlay");
            nativePlay(_cptr);
        }
        if (callback != null) {
            callback.readyToDraw();
        }
    }

    public void nativeReady() {
        synchronized (lock) {
            logForThisThreadD("Native ready call from native");
            // After a stopped wait, a late notification leaves isNativeReady false, so pause, play
            // and seek keep skipping native calls.
            if (stopWaitForNativeReady) {
                logForThisThreadD("Native notify us but we already stopped the wait");
                return;
            }
            isNativeReady = true;
            lock.notify();
        }
    }

    public RenderHandler getHandler() {
        return renderHandler;
    }

    public void pause() {
        synchronized (lock) {
            if (!isPaused) {
                logForThisThreadD("Paused");
                isPaused = true;
                if (isNativeReady) {
                    logForThisThreadD("nativePause");
                    nativePause(_cptr);
                }
            }
        }
    }

    public void play() {
        synchronized (lock) {
            if (isPaused) {
                logForThisThreadD("Played");
                isPaused = false;
                // Starting a new FPS window keeps paused time out of the next average.
                fpsCountStartNanos = 0;
                if (isNativeReady) {
                    logForThisThreadD("nativePlay");
                    nativePlay(_cptr);
                }
            }
        }
    }

    public void seek(double time) {
        synchronized (lock) {
            // Stored even before readiness so that whenNativeReady can apply it.
            this.seekTime = time;
            logForThisThreadD("Seek to %s", time);
            if (isNativeReady) {
                logForThisThreadD("nativeSeek");
                nativeSeek(_cptr, time);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // We set the renderThread priority to a lower priority than the UI thread
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The no-argument Handler constructor binds to the current thread's looper, so prepare
        // must come first.
        Looper.prepare();
        renderHandler = new RenderHandler(this);

        logForThisThreadD("Thread started");

        logForThisThreadD("Initialize GL");
        glInit();
        glMakeCurrentContext();

        logForThisThreadD("Wait for native");
        waitForNativeReady();
        logForThisThreadD("Wait for native terminated");

        logForThisThreadD("Start looper");
        // Blocks until shutdown() quits the looper; messages sent earlier stay queued and are
        // handled once it starts.
        Looper.loop();
        logForThisThreadD("Looper quit");

        logForThisThreadD("Resources release");
        // The native object is disposed while the GL context from glInit still exists, and GL is
        // released after it.
        nativeDispose();
        glRelease();
        callback = null;
        surfaceTexture = null;

        logForThisThreadD("Stop thread");
    }

    /**
     * All three methods are called on the render thread.
     */
    public interface Callback {
        void fpsUpdate(int fps, int droppedFrames);

        void readyToDraw();

        void onFirstFrame();
    }

    public static class RenderHandler extends Handler {
        private static final int MSG_DO_FRAME = 1;
        private static final int MSG_SHUTDOWN = 4;

        /**
         * Weak, so queued messages do not keep the thread object reachable; once it is collected,
         * messages are dropped with a warning.
         */
        private WeakReference<SXRenderThread> weakRenderThread;

        public RenderHandler(SXRenderThread thread) {
            weakRenderThread = new WeakReference<>(thread);
        }

        public void sendDoFrame(long frameTimeNanos) {
            // the 64-bit timestamp is split across the two int arguments
            sendMessage(obtainMessage(MSG_DO_FRAME, (int) (frameTimeNanos >> 32),
                    (int) frameTimeNanos));
        }

        public void sendShutdown() {
            // The render thread may still be blocked in waitForNativeReady before Looper.loop, so
            // the wait is ended first or the shutdown message would never be handled.
            SXRenderThread thread = weakRenderThread.get();
            if (thread != null)
                thread.stopWaitForNativeReady();
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            SXRenderThread thread = weakRenderThread.get();
            if (thread == null) {
                Timber.w("weak ref is null");
                return;
            }

            switch (what) {
                case MSG_SHUTDOWN:
                    thread.shutdown();
                    break;
                case MSG_DO_FRAME:
                    // The mask stops sign extension of the low half: an arg2 of -1 must supply
                    // 0xffffffff, not set all 64 bits.
                    long timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    thread.doFrame(timestamp);
                    break;
                default:
                    throw new RuntimeException("unknown message " + what);
            }
        }
    }
}
