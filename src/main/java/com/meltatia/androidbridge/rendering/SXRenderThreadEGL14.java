/*
 * EGL 1.4 backend for the render thread. glInit builds an EglCore and a WindowSurface on the
 * inherited SurfaceTexture, and glMakeCurrentContext binds that surface. glSwapBuffers presents
 * each drawn frame, and glRelease frees the surface and then the core. The base run() calls init
 * and make-current before looping, and calls release from its finally block.
 */
package com.meltatia.androidbridge.rendering;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;

import com.meltatia.androidbridge.gles.EglCore;
import com.meltatia.androidbridge.gles.WindowSurface;

/**
 * RenderThread with an EGL 14 context.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SXRenderThreadEGL14 extends SXRenderThread {
  private EglCore eglCore;
  private WindowSurface windowSurface;

  public SXRenderThreadEGL14(String json, double frameRate, double seek, SurfaceTexture st, int w, int h) {
    super(json, frameRate, seek, st, w, h);
  }

  @Override
  public String getEglVersion() {
    return "EGL v14";
  }

  @Override
  protected void glInit() {
    eglCore = new EglCore();
    windowSurface = new WindowSurface(eglCore, surfaceTexture);
  }

  @Override
  protected void glMakeCurrentContext() {
    windowSurface.makeCurrent();
  }

  @Override
  protected void glRelease() {
    if (windowSurface != null) {
      // The surface is released before the EglCore it was created on.
      windowSurface.release();
      windowSurface = null;
    }
    eglCore.release();
  }

  @Override
  protected void glSwapBuffers() {
    windowSurface.swapBuffers();
  }
}
