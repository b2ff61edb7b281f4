package com.meltatia.androidbridge.rendering;

/**
 * Callbacks come from the render thread. droppedFrames is a running total.
 */
public interface SXRenderThread$Listener {
  void readyToDraw();
  void onFirstFrame();
  void fpsUpdate(int fps, int droppedFrames);
  void onError(String message);
}
