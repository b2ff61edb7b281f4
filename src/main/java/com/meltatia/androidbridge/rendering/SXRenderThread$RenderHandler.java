package com.meltatia.androidbridge.rendering;

import android.os.Handler;
import android.os.Message;

import d.a.a_2;

import java.lang.ref.WeakReference;

/**
 * Handler for RenderThread. Used for messages sent to the RenderThread.
 */
public class SXRenderThread$RenderHandler extends Handler {
  private static final int MSG_DO_FRAME = 1;
  private static final int MSG_SHUTDOWN = 4;

  // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
  // but no real harm in it.
  private WeakReference<SXRenderThread> weakRenderThread;

  /**
   * Call from render thread
   */
  public SXRenderThread$RenderHandler(SXRenderThread rt) {
    weakRenderThread = new WeakReference<SXRenderThread>(rt);
  }

  @Override  // runs on RenderThread
  public void handleMessage(Message msg) {
    int what = msg.what;

    SXRenderThread renderThread = weakRenderThread.get();
    if (renderThread == null) {
      a_2.d("weak ref is null");
      return;
    }

    switch (what) {
      case MSG_DO_FRAME:
        // The 64-bit timestamp is rebuilt from two ints. arg2 is masked so its sign bit cannot set
        // the upper 32 bits: an arg2 of -1 would otherwise set all of them.
        long timestamp = ((long) msg.arg1 << 32) | (((long) msg.arg2) & 0xffffffffL);
        renderThread.doFrame(timestamp);
        break;
      case MSG_SHUTDOWN:
        renderThread.shutdown();
        break;
      default:
        // Unknown message codes fail loudly.
        throw new RuntimeException("unknown message " + what);
    }
  }

  //------------------------------
  //-- Internal calls
  //------------------------------

  /**
   * Sends the "do frame" message, forcing a new frame.
   */
  public void sendDoFrame(long frameTimeNanos) {
    // Message arguments are ints, so the long is split into high and low 32 bits.
    sendMessage(obtainMessage(MSG_DO_FRAME, (int) (frameTimeNanos >> 32), (int) frameTimeNanos));
  }

  /**
   * Sends the "shutdown" message.
   */
  public void sendShutdown() {
    // cancel runs right away on the calling thread, while the shutdown message waits behind frames
    // already queued.
    SXRenderThread render = weakRenderThread.get();
    if (render != null)
      render.cancel();

    sendMessage(obtainMessage(MSG_SHUTDOWN));
  }
}
