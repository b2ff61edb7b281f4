package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * RenderThread with an EGL 10 context, for devices below API 17.
 */
class SXRenderThreadEGL10 extends SXRenderThread {
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
  private static final int EGL_OPENGL_ES2_BIT = 4;

  private EGL10 egl;
  private EGLDisplay eglDisplay;
  private EGLContext eglContext;
  private EGLSurface eglSurface;

  public SXRenderThreadEGL10(String json, double frameRate, double seek, SurfaceTexture st, int w, int h) {
    super(json, frameRate, seek, st, w, h);
  }

  @Override
  public String getEglVersion() {
    return "EGL v10";
  }

  @Override
  protected void glInit() {
    egl = (EGL10) EGLContext.getEGL();
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (!egl.eglInitialize(eglDisplay, new int[2])) {
      throw new RuntimeException("Unable to initialize EGL 1.0");
    }

    int[] configAttributes = {
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] configCount = new int[1];
    if (!egl.eglChooseConfig(eglDisplay, configAttributes, configs, 1, configCount) || configCount[0] == 0) {
      throw new RuntimeException("No EGL config for RGBA8888 and OpenGL ES 2");
    }

    int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
    eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, contextAttributes);
    eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, null);
  }

  @Override
  protected void glMakeCurrentContext() {
    if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
      throw new RuntimeException("eglMakeCurrent failed");
    }
  }

  @Override
  protected void glRelease() {
    // The surface is released before the context, as in SXRenderThreadEGL14.
    if (eglSurface != null) {
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      egl.eglDestroySurface(eglDisplay, eglSurface);
      eglSurface = null;
    }
    egl.eglDestroyContext(eglDisplay, eglContext);
    egl.eglTerminate(eglDisplay);
  }

  @Override
  protected void glSwapBuffers() {
    egl.eglSwapBuffers(eglDisplay, eglSurface);
  }
}
