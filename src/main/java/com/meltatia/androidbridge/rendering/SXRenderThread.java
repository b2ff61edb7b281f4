package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.SXPythonException;
import com.meltatia.androidbridge.SXPythonPlayer;

import timber.log.Timber;

import java.lang.ref.WeakReference;

/** Thread that handles OpenGL rendering.
 * <p>
 * Renders frames of the player to a surface and handles all OpenGL calls. Frames are requested
 * through the handler; a frame that arrives too late for the refresh period is dropped.
 */
public abstract class SXRenderThread extends Thread {
  /**
   * Whether the first frame has been drawn.
   */
  private boolean firstFrame;
  /**
   * Whether the renderer is paused.
   */
  private volatile boolean isPaused = false;
  /**
   * Handles messages sent to the render thread (frames, shutdown).
   */
  private volatile RenderHandler renderHandler;
  /**
   * Weak-ref to the listener receiving events.
   */
  private WeakReference<Listener> weakListener;
  /**
   * The SurfaceTexture rendered to; released along with this thread.
   */
  protected SurfaceTexture surfaceTexture;
  /**
   * Period of a frame, in nanoseconds.
   */
  private long refreshPeriodNanos;
  /**
   * Time to seek to at startup.
   */
  private double seekTime;
  /**
   * The python thing that plays the video.
   */
  private SXPythonPlayer player;
  /**
   * The json received to start producer and avstream.
   */
  private String inputJson;
  /**
   * Timestamp at which we should start counting the current fps.
   */
  private volatile long fpsCountStartNanos;
  /**
   * Number of frames since we last notified the application of the fps.
   */
  private int fpsCountFrame;
  /**
   * Number of frames that we have not displayed because were supposed to be played beforehand
   */
  private int droppedFrames;

  /**
   * Thread constructor.
   */
  protected SXRenderThread(String json, double frameRate, double seek, SurfaceTexture st, int w, int h) {
    super("SXRenderThread");
    // The bridge must be initialized before the Python player below is created.
    SXAndroidBridge.checkInitialization();

    surfaceTexture = st;
    inputJson = json;
    seekTime = seek;
    // Example: 30 fps gives 33,333,333 ns and 60 fps gives 16,666,667 ns. A frameRate of 0 rounds
    // to Long.MAX_VALUE, so no frame is ever dropped.
    refreshPeriodNanos = Math.round(1e9 / frameRate);

    player = new SXPythonPlayer("avrender_with_director", "renderer-picker");
    player.setupViewerAsEmbedded(0, 0, w, h);
    player.setViewport(0, 0, w, h);
    Timber.i(json);
    // The player starts on the constructing thread. run() later only waits for it to become ready.
    player.run(inputJson);
  }

  final void cancel() {
    player.cancel();
  }

  /**
   * Draws a frame.
   *
   * @param frameTimeNanos the timestamp added by Choreographer when this frame was submitted.
   */
  final void doFrame(long frameTimeNanos) {
    // A frame is dropped when it is late by more than the refresh period minus a 2 ms margin.
    // Example: at 60 fps the limit is 14,666,667 ns, so a frame handled 15 ms after its
    // Choreographer timestamp is counted and not drawn.
    if ((System.nanoTime() - frameTimeNanos) > refreshPeriodNanos - 2000000) {
      // Got a chance to draw a frame. If we already missed a frame, we'd better drop this frame.
      droppedFrames++;
    } else {
      player.drawFrame();
      glSwapBuffers();
      // Only drawn frames reach updateFPS, so dropped frames do not count toward the 120-frame
      // window.
      updateFPS(frameTimeNanos);
      // onFirstFrame fires at most once per thread.
      if (!firstFrame) {
        firstFrame = true;
        if (this.weakListener.get() != null) {
          this.weakListener.get().onFirstFrame();
        }
      }
    }
  }

  public static SXRenderThread newInstance(String json, double frameRate, double seek, SurfaceTexture st, int w, int h) {
    // The EGL14 classes need API 17.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Use EGL 1.4 to create surface.
      return new SXRenderThreadEGL14(json, frameRate, seek, st, w, h);
    } else {
      // Use EGL 1.0 to create surface.
      return new SXRenderThreadEGL10(json, frameRate, seek, st, w, h);
    }
  }

  //------------------------------
  //-- Android OpenGL calls
  //------------------------------

  /**
   * Creates OpenGL context.
   */
  protected abstract void glInit();

  /**
   * Binds the context to the window surface on the calling thread. run() does this before the
   * player issues any GL call.
   */
  protected abstract void glMakeCurrentContext();

  /**
   * Release OpenGL context.
   */
  protected abstract void glRelease();

  /**
   * Swaps buffers of the active surface/context.
   */
  protected abstract void glSwapBuffers();

  /**
   * Gets EGL version used.
   *
   * @return String representing EGL version.
   */
  public abstract String getEglVersion();

  /**
   * Get the handler that can be used to send messages to the render thread.
   */
  public RenderHandler getHandler() {
    return renderHandler;
  }

  /**
   * Pauses playing.
   */
  public void pause() {
    isPaused = true;
    player.pause();
  }

  /**
   * Starts playing and resets the fps counter.
   */
  public synchronized void play() {
    // Zero marks the window as not started, so the next drawn frame opens a new window instead of
    // averaging over the paused time.
    fpsCountStartNanos = 0;
    isPaused = false;
    player.play();
  }

  @Override
  public void run() {
    // The render thread runs below the UI thread's priority.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    // Prepare message Loop.
    Looper.prepare();
    // The handler is created after Looper.prepare so it binds to this thread's looper. getHandler
    // returns null until this point.
    renderHandler = new RenderHandler(this);
    Timber.d("Thread started");

    // Initialize GL and EGL contexts.
    Timber.d("Initialize GL");
    try {
      glInit();
      glMakeCurrentContext();

      // Player initialization.
      Timber.d("Wait for player to be ready");
      // If the player never gets ready, the loop is skipped and the finally block releases
      // everything.
      if (player.waitForReadyState()) {
        // Seek if necessary.
        Timber.d("Player is ready");
        // Seeking happens before play so that playback starts at seekTime. A pause asked for
        // before the player was ready is applied now.
        player.seek(seekTime);
        if (!isPaused) {
          player.play();
        } else {
          player.pause();
        }
        if (this.weakListener.get() != null) {
          this.weakListener.get().readyToDraw();
        }
        Timber.d("Start looper");
        // This blocks until shutdown() quits the looper.
        Looper.loop();
        Timber.d("Looper quit");
      }
    } catch (SXPythonException e) {
      complain(e, "Python execution stopped");
    } catch (Exception e) {
      complain(e, "RenderThread stopped");
    } finally {
      // Clean OpenGL context and release resources.
      Timber.d("Resources release");
      // This runs on every exit path, on the thread that created the GL context.
      player.dispose();
      glRelease();
      this.weakListener = null;
      this.surfaceTexture = null;
      Timber.d("Stop thread");
    }
  }

  /**
   * Seek to a specified time and continue current action.
   */
  public synchronized void seek(double seekTime) {
    this.seekTime = seekTime;
    Timber.d("Seek to %s", seekTime);
    player.seek(seekTime);
  }

  /**
   * Assign a listener to the render thread that will receive event callbacks.
   * <p>
   * The reference is weak, so make sure you keep a reference to it.
   *
   * @param listener A listener. Pass <code>null</code> to remove
   */
  public void setListener(Listener listener) {
    // A null listener is still wrapped, so callers check get() for null rather than the field.
    this.weakListener = new WeakReference<Listener>(listener);
  }

  /**
   * Asks the main loop to stop.
   */
  final void shutdown() {
    Timber.d("shutdown thread requested");
    // myLooper belongs to the calling thread, so this must run on the render thread, as the
    // handler ensures.
    Looper.myLooper().quit();
  }

  /**
   * Tells the listener that an error happened and log it.
   *
   * @param throwable the error
   * @param message   the error message
   */
  protected void complain(Throwable throwable, String message) {
    Timber.d(throwable, message);
    if (this.weakListener.get() != null) {
      this.weakListener.get().onError(message);
    }
  }

  /**
   * Called when a frame is drawn, to determine the current framerate.
   *
   * @param frameTimeNanos timestamp for the frame that was just drawn
   */
  private void updateFPS(long frameTimeNanos) {
    // The first drawn frame only opens the window.
    if (fpsCountStartNanos == 0) {
      fpsCountStartNanos = frameTimeNanos;
      fpsCountFrame = 0;
    } else {
      ++fpsCountFrame;
      if (fpsCountFrame == 120) {
        long elapsedNanos = frameTimeNanos - fpsCountStartNanos;
        if (this.weakListener.get() != null) {
          // Computed in long arithmetic as fps times 1000. Example: 120 frames in 2,000,000,000 ns
          // gives 60,000, which becomes 60.0 and is reported as 60.
          long fpsTimes1000 = 120 * 1000 * 1000000000L / elapsedNanos;
          float fps = fpsTimes1000 / 1000.0f;

          this.weakListener.get().fpsUpdate((int) fps, this.droppedFrames);
        }
        // time to compute a new average
        fpsCountStartNanos = frameTimeNanos;
        fpsCountFrame = 0;
      }
    }
  }

  /**
   * Callbacks come from the render thread. droppedFrames is a running total.
   */
  public interface Listener {
    void readyToDraw();
    void onFirstFrame();
    void fpsUpdate(int fps, int droppedFrames);
    void onError(String message);
  }

  /**
   * Handler for RenderThread. Used for messages sent to the RenderThread.
   */
  public static class RenderHandler extends Handler {
    private static final int MSG_DO_FRAME = 1;
    private static final int MSG_SHUTDOWN = 4;

    // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
    // but no real harm in it.
    private WeakReference<SXRenderThread> weakRenderThread;

    /**
     * Call from render thread
     */
    public RenderHandler(SXRenderThread rt) {
      weakRenderThread = new WeakReference<SXRenderThread>(rt);
    }

    @Override  // runs on RenderThread
    public void handleMessage(Message msg) {
      int what = msg.what;

      SXRenderThread renderThread = weakRenderThread.get();
      if (renderThread == null) {
        Timber.w("weak ref is null");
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
}
