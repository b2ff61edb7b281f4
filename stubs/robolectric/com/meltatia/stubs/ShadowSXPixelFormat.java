/*
 * Stand-in for the native renderer behind SXPixelFormat: a Robolectric shadow of getFrameSize,
 * which computes the byte size of one yuv420p or nv12 frame whose rows are padded to align bytes.
 */
package com.meltatia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meltatia.androidbridge.SXPixelFormat", isInAndroidSdk = false)
public class ShadowSXPixelFormat {

    static int alignedWidth(int width, int align) {
        return (width + align - 1) / align * align;
    }

    @Implementation
    protected static int getFrameSize(String pixelFormat, int width, int height, int align) {
        int lumaSize = alignedWidth(width, align) * height;
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        switch (pixelFormat) {
            case "yuv420p":
                // Two chroma planes, each a quarter of the picture.
                return lumaSize + 2 * alignedWidth(chromaWidth, align) * chromaHeight;
            case "nv12":
                // One plane of interleaved chroma pairs.
                return lumaSize + alignedWidth(2 * chromaWidth, align) * chromaHeight;
            default:
                throw new IllegalArgumentException("Unsupported pixel format " + pixelFormat);
        }
    }
}
