package com.meltatia.androidbridge.gles;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Build;

/**
 * The EGL window surface that draws into a TextureView's SurfaceTexture.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WindowSurface {
    private final EglCore eglCore;
    private EGLSurface eglSurface;

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
    }
}
