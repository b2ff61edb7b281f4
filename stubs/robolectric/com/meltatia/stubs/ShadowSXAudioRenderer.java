/*
 * Stand-in for the native renderer behind SXAudioRenderer: a Robolectric shadow of read, which
 * fills the buffer with silence.
 */
package com.meltatia.stubs;

import com.meltatia.androidbridge.SXAudioRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(value = SXAudioRenderer.class, isInAndroidSdk = false)
public class ShadowSXAudioRenderer {

    @Implementation
    protected static void read(long audioRendererPtr, float[] audioBuffer) {
        Arrays.fill(audioBuffer, 0f);
    }
}
