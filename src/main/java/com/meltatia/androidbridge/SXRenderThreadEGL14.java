/*
 * Supplies the base render thread's GL hooks using EglCore and a WindowSurface that wraps the base
 * class's SurfaceTexture. They run on the render thread in this order: create, make current, swap
 * once per drawn frame, and release at exit.
 */
package com.meltatia.androidbridge;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;

import com.meltatia.androidbridge.gles.EglCore;
import com.meltatia.androidbridge.gles.GlUtil;
import com.meltatia.androidbridge.gles.WindowSurface;

/**
 * The same API level at which the factory picks this class.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SXRenderThreadEGL14 extends SXRenderThread {
    private EglCore eglCore;
    private WindowSurface windowSurface;

    public SXRenderThreadEGL14(int number, String sxProjectModelJSON, double frameRate, double seekTime, SurfaceTexture surfaceTexture, int width, int height) {
        super(number, sxProjectModelJSON, frameRate, seekTime, surfaceTexture, width, height);
    }

    @Override
    public String getEglVersion() {
        // A fixed label, not a value queried from EGL.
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
        GlUtil.checkGlError("releaseGl start");

        // The window surface is released before the EGL core that created it, and GL errors are
        // checked before and after.
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        eglCore.release();
        GlUtil.checkGlError("releaseGl done");
    }

    @Override
    protected void glSwapBuffers() {
        windowSurface.swapBuffers();
    }
}
