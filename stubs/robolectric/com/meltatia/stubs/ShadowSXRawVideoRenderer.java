/*
 * Stand-in for the native renderer behind SXRawVideoRenderer: a Robolectric shadow of its native
 * methods. start renders, from a thread of its own, one second of frames of the asked size and
 * pixel format into the renderer's frame pool (getAvailableFrame, onWriteFrame), reporting
 * progress, then calls onFinished; for a project it can't read it calls onError with a
 * Python-style traceback. Like the renderer, it waits outside the renderer's lock for the consumer
 * to hand the next pool frame back. cancel and release stop it.
 */
package com.meltatia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

@Implements(className = "com.meltatia.androidbridge.SXRawVideoRenderer", isInAndroidSdk = false)
public class ShadowSXRawVideoRenderer {
    static final int FRAMES = 30;

    @RealObject private Object renderer;
    private String path;
    private int lumaSize;
    private volatile boolean cancelled;

    @Implementation
    protected long create(String exportPath, String exportName, int width, int height, String format, int align) {
        path = exportPath + exportName;
        lumaSize = ShadowSXPixelFormat.alignedWidth(width, align) * height;
        return 1;
    }

    @Implementation
    protected void start(long cptr, final String model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = ShadowSXPythonPlayer.readProject(model);
                if (error != null) {
                    call("onError", String.class, ShadowSXPythonPlayer.traceback(error));
                    return;
                }
                for (int i = 0; i < FRAMES; i++) {
                    if (!waitForNextFrame()) {
                        return;
                    }
                    Object frame = ReflectionHelpers.callInstanceMethod(renderer, "getAvailableFrame");
                    ByteBuffer buffer = ReflectionHelpers.callInstanceMethod(frame, "getBuffer");
                    buffer.clear();
                    for (int p = 0; p < buffer.capacity(); p++) {
                        // A grey that brightens over the second, with neutral chroma.
                        buffer.put((byte) (p < lumaSize ? 16 + i * 7 : 128));
                    }
                    buffer.rewind();
                    call("onProgress", double.class, (i + 1) / (double) FRAMES);
                    ReflectionHelpers.callInstanceMethod(renderer, "onWriteFrame",
                            ClassParameter.from(frame.getClass().getSuperclass(), frame));
                }
                call("onFinished", String.class, path);
            }
        }, "SXRawVideoRenderer").start();
    }

    /**
     * Waits until the pool frame that getAvailableFrame will pick next is free.
     *
     * @return false when the render was cancelled meanwhile
     */
    private boolean waitForNextFrame() {
        while (!cancelled && !(Boolean) ReflectionHelpers.getField(renderer, "cancelled")) {
            int index = (Integer) ReflectionHelpers.getField(renderer, "index") + 1;
            if (index >= (Integer) ReflectionHelpers.getField(renderer, "maxCachedFrames")) {
                index = 0;
            }
            Object[] frames = ReflectionHelpers.getField(renderer, "frames");
            if ((Boolean) ReflectionHelpers.getField(frames[index], "available")) {
                return true;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private <T> void call(String method, Class<T> type, T argument) {
        ReflectionHelpers.callInstanceMethod(renderer, method, ClassParameter.from(type, argument));
    }

    @Implementation
    protected void cancel(long cptr) {
        cancelled = true;
    }

    @Implementation
    protected void release(long cptr) {
        cancelled = true;
    }
}
