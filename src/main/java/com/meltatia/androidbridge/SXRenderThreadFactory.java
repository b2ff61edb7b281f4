/*
 * Chooses the GL backend from the running API level: EGL14 from JELLY_BEAN_MR1 on, EGL10 below it.
 */
package com.meltatia.androidbridge;

import android.graphics.SurfaceTexture;
import android.os.Build;

public class SXRenderThreadFactory {
    public static SXRenderThread newSXRenderThead(int number, String sxProjectModelJSON, double frameRate, double render_seek_time, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Construction already creates the native renderer on the calling thread, and the
            // returned thread has not been started.
            return new SXRenderThreadEGL14(number, sxProjectModelJSON, frameRate, render_seek_time, surfaceTexture, surfaceWidth, surfaceHeight);
        }

        return new SXRenderThreadEGL10(number, sxProjectModelJSON, frameRate, render_seek_time, surfaceTexture, surfaceWidth, surfaceHeight);
    }
}
