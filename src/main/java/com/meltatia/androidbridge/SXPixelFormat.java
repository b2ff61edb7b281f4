/*
 * Maps Android MediaCodec color format constants to pixel format names for native code. It also
 * exposes a native helper that computes the byte size of one frame from the format, dimensions and
 * row alignment.
 */
package com.meltatia.androidbridge;

import android.media.MediaCodecInfo;

import timber.log.Timber;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SXPixelFormat {
    private static final Map<Integer, String> colorFormatMap;

    static {
        // Both semi-planar variants map to nv12, so the lookup is many-to-one and cannot be
        // reversed.
        colorFormatMap = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
            put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, "yuv420p");
            put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, "nv12");
            put(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, "nv12");
        }});
    }

    // Returns pix_fmt, or null if unsupported
    public static String getPixelFormat(int colorFormat) {
        String res = colorFormatMap.get(colorFormat);
        if (res == null) {
            Timber.w("Unsupported color format %x", colorFormat);
        }
        return res;
    }

    public native static int getFrameSize(String pixelFormat, int width, int height, int align);
}
