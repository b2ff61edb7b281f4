package com.meltatia.androidbridge.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

/**
 * An EGL 1.4 display with one OpenGL ES 2 context, made and released on the render thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class EglCore {
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    public EglCore() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL 1.4");
        }

        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) {
            throw new RuntimeException("No EGL config for RGBA8888 and OpenGL ES 2");
        }
        config = configs[0];

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        GlUtil.checkEglError("eglCreateContext");
    }

    EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttributes = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttributes, 0);
        GlUtil.checkEglError("eglCreateWindowSurface");
        return eglSurface;
    }

    void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    /**
     * Unbinds and destroys the context, then lets the display go.
     */
    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
