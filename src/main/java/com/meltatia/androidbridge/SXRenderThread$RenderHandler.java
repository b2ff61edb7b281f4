package com.meltatia.androidbridge;

import android.os.Handler;
import android.os.Message;

import timber.log.Timber;

import java.lang.ref.WeakReference;

/**
 * Holds the thread weakly, so a queued message does not keep it reachable. Messages that arrive
 * after it is collected are dropped.
 */
public class SXRenderThread$RenderHandler extends Handler {
        private static final int MSG_DO_FRAME = 1;
        private static final int MSG_SHUTDOWN = 4;

        private WeakReference<SXRenderThread> weakRenderThread;

        public SXRenderThread$RenderHandler(SXRenderThread thread) {
            weakRenderThread = new WeakReference<>(thread);
        }

        public void sendDoFrame(long frameTimeNanos) {
            // the 64-bit timestamp is split across the two int arguments
            sendMessage(obtainMessage(SXRenderThread$RenderHandler.MSG_DO_FRAME, (int) (frameTimeNanos >> 32),
                    (int) frameTimeNanos));
        }

        /**
         * The wait must be stopped first. The looper only starts after waitForNativeReady returns,
         * so otherwise MSG_SHUTDOWN would never be handled.
         */
        public void sendShutdown() {
            SXRenderThread thread = weakRenderThread.get();
            if (thread != null)
                thread.stopWaitForNativeReady();
            sendMessage(obtainMessage(SXRenderThread$RenderHandler.MSG_SHUTDOWN));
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
                    // The low half is masked to stop sign extension. An arg2 of -1 becomes
                    // 0xffffffff, not all ones across 64 bits.
                    long timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    thread.doFrame(timestamp);
                    break;
                default:
                    // Only MSG_DO_FRAME and MSG_SHUTDOWN are ever sent.
                    throw new RuntimeException("unknown message " + what);
            }
        }
    }
