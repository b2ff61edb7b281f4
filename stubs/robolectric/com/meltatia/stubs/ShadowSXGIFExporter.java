/*
 * Stand-in for the native renderer behind SXGIFExporter: a Robolectric shadow of its native
 * methods. start writes, from a thread of its own as the renderer does, a real animated GIF of the
 * asked size at outputDir/basename.gif: frames in the legend's background colour with a band of
 * its font colour moving down, taking a little time for each as a renderer does. It reports
 * progress per frame, then onFinished with that path, or
 * onError with a Python-style traceback for a project it can't read. cancel and release stop it.
 */
package com.meltatia.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.models.SXLegendModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Implements(className = "com.meltatia.androidbridge.SXGIFExporter", isInAndroidSdk = false)
public class ShadowSXGIFExporter {
    static final int FRAMES = 8;

    @RealObject private Object exporter;
    private String path;
    private int width;
    private int height;
    private volatile boolean cancelled;

    @Implementation
    protected long create(String outputDir, String outBasename, int width, int height) {
        this.path = new File(outputDir, outBasename + ".gif").getPath();
        this.width = width;
        this.height = height;
        return 1;
    }

    @Implementation
    protected void start(long cptr, final String model) {
        OutputStream opened = null;
        IOException openError = null;
        try {
            opened = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            openError = e;
        }
        final OutputStream out = opened;
        final IOException failure = openError;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = failure != null ? failure.toString() : ShadowSXPythonPlayer.readProject(model);
                try {
                    if (error == null) {
                        writeGif(out, colors(model));
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                if (error != null) {
                    call("onError", ShadowSXPythonPlayer.traceback(error));
                } else if (!cancelled) {
                    call("onFinished", path);
                }
            }
        }, "SXGIFExporter").start();
    }

    private void call(String method, String argument) {
        ReflectionHelpers.callInstanceMethod(exporter, method, ClassParameter.from(String.class, argument));
    }

    @Implementation
    protected void cancel(long cptr) {
        cancelled = true;
    }

    @Implementation
    protected void release(long cptr) {
        cancelled = true;
    }

    /**
     * The legend's background and font colours, from the project's colour name.
     */
    static int[] colors(String model) {
        JsonElement name = JsonParser.parseString(model).getAsJsonObject().get("color");
        for (SXLegendModel.LegendColor color : SXLegendModel.COLORS) {
            if (name != null && color.name.equals(name.getAsString())) {
                return new int[] {color.bgColor, color.fontColor};
            }
        }
        return new int[] {0xFF000000, 0xFFFFFFFF};
    }

    private void writeGif(OutputStream out, int[] colors) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // A global colour table of four entries: background, font, then two unused.
        out.write(new byte[] {(byte) 0xF1, 0, 0});
        for (int i = 0; i < 4; i++) {
            int color = i < colors.length ? colors[i] : 0;
            out.write(new byte[] {(byte) (color >> 16), (byte) (color >> 8), (byte) color});
        }
        // Loops forever.
        out.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[] {0x03, 0x01, 0x00, 0x00, 0x00});

        for (int frame = 0; frame < FRAMES && !cancelled; frame++) {
            // 100 ms a frame.
            out.write(new byte[] {0x21, (byte) 0xF9, 0x04, 0x00, 10, 0x00, 0x00, 0x00});
            out.write(0x2C);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            out.write(0);
            int bandTop = frame * height / FRAMES;
            writeImageData(out, bandTop, bandTop + Math.max(1, height / FRAMES));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ReflectionHelpers.callInstanceMethod(exporter, "onProgress",
                    ClassParameter.from(double.class, (frame + 1) / (double) FRAMES));
        }
        out.write(0x3B);
    }

    /**
     * LZW data with a minimum code size of 2: a clear code before every two pixels keeps every code
     * 3 bits wide, so no code table is needed.
     */
    private void writeImageData(OutputStream out, int bandTop, int bandBottom) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int bits = 0;
        int bitCount = 0;
        int pixels = width * height;
        for (int i = 0; i <= pixels; i++) {
            int code;
            if (i == pixels) {
                code = 5;
            } else {
                int y = i / width;
                code = y >= bandTop && y < bandBottom ? 1 : 0;
            }
            if (i % 2 == 0) {
                bits |= 4 << bitCount;
                bitCount += 3;
            }
            bits |= code << bitCount;
            bitCount += 3;
            while (bitCount >= 8) {
                data.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            data.write(bits & 0xFF);
        }
        out.write(2);
        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
